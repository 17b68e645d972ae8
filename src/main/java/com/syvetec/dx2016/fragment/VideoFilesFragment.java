/*
 * Lists the device's videos from the media store in a RecyclerView and lets the user play, search,
 * inspect, add to or remove from a playlist, and delete them. onCreateView sets up the database
 * helper, the font and the two lists, then init_phone_video_grid copies every row of the video
 * query into list, mirrors it into filterList and attaches the inner adapter, which reads only
 * filterList. filterMethod rebuilds filterList from list on a worker thread and applies the result
 * on the UI thread. Deletion starts in showOptionsDialog, which drops the database record and the
 * file, and DeleteTask then has the media scanner remove the store entry and removes the row from
 * both lists. setUserVisibleHint publishes this page's visibility through shared static flags.
 */
package com.syvetec.dx2016.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.syvetec.dx2016.R;
import com.syvetec.dx2016.SqlDatabase;
import com.syvetec.dx2016.StaticVariables;
import com.syvetec.dx2016.VLActivity;
import com.syvetec.dx2016.adapter.VideoListAdapter;
import com.syvetec.dx2016.model.TempModelVideo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class VideoFilesFragment extends Fragment {
    /**
     * Obtained through managedQuery, so the hosting activity manages this cursor's lifecycle
     * instead of this fragment closing it.
     */
    private Cursor videocursor;
    private int video_column_index;
    private RecyclerView rvVideoSongs;
    String[] thumbColumns = {MediaStore.Video.Media.DATA,
            MediaStore.Video.Thumbnails.VIDEO_ID};
    int count;
    Typeface typeface;
    /**
     * Holds every video read from the media store, in cursor order. It is the source that
     * filterMethod searches and that DeleteTask also trims.
     */
    ArrayList<TempModelVideo> list;
    /**
     * Holds the rows currently shown. Every position passed to the adapter, the dialogs and
     * DeleteTask is an index into this list, not into list.
     */
    ArrayList<TempModelVideo> filterList;
    LinearLayoutManager mLayoutManager;
    SqlDatabase sqlDatabase;
    Activity context;
    private int columm_size;
    private int columm_name;
    private int columm_date;
    private int columm_artist;
    private int album_columm_index;
    private int columm_duration;
    VideoListAdapter videoListAdapter;
    VideoListNewAdapter videoListNewAdapter;


    public VideoFilesFragment() {
    }

    /**
     * The framework recreates fragments through the no-arg constructor, which leaves context
     * unset until onCreateView takes it; filterMethod needs context to post back to the UI thread.
     */
    @SuppressLint("ValidFragment")
    public VideoFilesFragment(Activity context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_songs, container, false);

        context = getActivity();
        sqlDatabase = new SqlDatabase(getActivity());
        rvVideoSongs = (RecyclerView) view.findViewById(R.id.rvSpaces);
        // The font is loaded once here and applied to each row's text views in onBindViewHolder.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "CaviarDreams.ttf");

        // Both lists must exist before init_phone_video_grid fills them and before the adapter or
        // filterMethod reads them.
        list = new ArrayList<>();
        filterList = new ArrayList<>();
        init_phone_video_grid();
        return view;
    }

    /**
     * Reads the whole query result into list, row by row on the calling thread, then wires up the
     * RecyclerView. The projection is fixed, so each getColumnIndexOrThrow call returns the same
     * index on every pass. Every value is stored as a string, and size, duration and date are
     * parsed back to numbers only when shown.
     */
    private void init_phone_video_grid() {
        System.gc();
        String[] proj = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_TAKEN};
        // No selection, arguments or sort order are given, so every external video comes back in
        // the provider's default order.
        videocursor = getActivity().managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null,
                null, null);
        // A count of zero skips the loop and leaves the list empty, and the adapter then shows no
        // rows.
        count = videocursor.getCount();
        list.clear();
        for (int i = 0; i < count; i++) {
            TempModelVideo tempModel = new TempModelVideo();
            videocursor.moveToPosition(i);
            video_column_index = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            columm_size = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            columm_name = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            columm_date = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
            columm_artist = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST);
            album_columm_index = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM);
            columm_duration = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            tempModel.setData(videocursor.getString(video_column_index));
            tempModel.setSize(videocursor.getString(columm_size));
            tempModel.setName(videocursor.getString(columm_name));
            tempModel.setDate(videocursor.getString(columm_date));
            tempModel.setArtist(videocursor.getString(columm_artist));
            tempModel.setAlbum(videocursor.getString(album_columm_index));
            tempModel.setDuration(videocursor.getString(columm_duration));
            list.add(tempModel);
        }
        mLayoutManager = new LinearLayoutManager(getActivity());
        rvVideoSongs.setLayoutManager(mLayoutManager);
        rvVideoSongs.setItemAnimator(new DefaultItemAnimator());
        // filterList starts as a full copy of list, so the first display shows every video before
        // any search is run.
        filterList.addAll(list);
        videoListNewAdapter = new VideoListNewAdapter();
        rvVideoSongs.setAdapter(videoListNewAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StaticVariables.videoFragVisible = true;
            StaticVariables.audioFragVisible = false;
        } else {
            StaticVariables.videoFragVisible = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Keeps rows whose name contains text, ignoring case on both sides. For example, "Cat" matches
     * "my_cat.mp4" because both strings are lowercased before the contains check. Null or empty
     * text restores every row. Each call starts its own thread, so when calls overlap, the last
     * thread to post its result decides what is shown.
     */
    public void filterMethod(final String text) {
        // The worker matches over a copy of list into a list of its own. filterList, which the
        // adapter reads, is refilled only on the UI thread, together with the notify.
        final ArrayList<TempModelVideo> all = new ArrayList<>(list);
        final ArrayList<TempModelVideo> found = new ArrayList<>();

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // TextUtils.isEmpty is true for both null and "", so either one selects the
                    // whole list.
                    if (TextUtils.isEmpty(text)) {
                        found.addAll(all);
                    } else {
                        for (TempModelVideo item : all) {
                            if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                                found.add(item);
                            }
                        }

                    }

                    // Needs context to be set, either through the constructor or by onCreateView.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            filterList.clear();
                            filterList.addAll(found);
                            videoListNewAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        } catch (Exception e) {

        }

    }

    /**
     * Binds filterList entries to rows of adapter_video_list. It reads filterList at bind time, so
     * any change to that list must be followed by a notify call on this adapter.
     */
    private class VideoListNewAdapter extends RecyclerView.Adapter<VideoListNewAdapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tvVideoName, tvArtName, tvTime, tvSize, tvNumber;
            ImageView ivVideoThumbnail;
            FrameLayout flPlay, flOption, flShare;

            public MyViewHolder(View view) {
                super(view);

                tvVideoName = (TextView) view.findViewById(R.id.tvVideoName);
                tvArtName = (TextView) view.findViewById(R.id.tvArtName);
                tvTime = (TextView) view.findViewById(R.id.tvTime);
                tvSize = (TextView) view.findViewById(R.id.tvSize);
                tvNumber = (TextView) view.findViewById(R.id.tvNumber);
                ivVideoThumbnail = (ImageView) view.findViewById(R.id.ivVideoThumbnail);
                flPlay = (FrameLayout) view.findViewById(R.id.flPlay);
                flOption = (FrameLayout) view.findViewById(R.id.flOption);
                flShare = (FrameLayout) view.findViewById(R.id.flShare);

            }
        }

        @Override
        public VideoListNewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_video_list, parent, false);

            return new VideoListNewAdapter.MyViewHolder(itemView);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onBindViewHolder(final VideoListNewAdapter.MyViewHolder holder, final int position) {
            holder.tvVideoName.setTypeface(typeface);
            holder.tvArtName.setTypeface(typeface);
            holder.tvTime.setTypeface(typeface);
            holder.tvSize.setTypeface(typeface);
            holder.tvNumber.setTypeface(typeface);

            // The visible number is the 1-based index within the filtered list, so rows are
            // renumbered after every search or deletion.
            int pos = position + 1;
            holder.tvNumber.setText(String.valueOf(pos));
            holder.tvVideoName.setText(filterList.get(position).getName());
            holder.tvArtName.setText(filterList.get(position).getArtist());

            // Duration is stored in milliseconds. For example, "3725000" is shown as 01:02:05.
            holder.tvTime.setText(timeFormat(Long.parseLong(filterList.get(position).getDuration())));
            // Size in bytes is divided by 1,000,000 with integer division. So 2,500,000 bytes
            // shows as "2 Mb", and any file under 1,000,000 bytes shows as "0 Mb".
            holder.tvSize.setText(String.valueOf(Long.parseLong(filterList.get(position).getSize()) / 1000000) + " Mb");

            // Glide is given the video file itself as the image source for the thumbnail.
            Glide
                    .with(getActivity())
                    .load(new File(filterList.get(position).getData()))
                    .into(holder.ivVideoThumbnail);

            holder.flPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Stops the shared player first so that it does not keep playing while the
                    // video screen opens.
                    if (StaticVariables.player != null && StaticVariables.player.isPlaying()) {
                        StaticVariables.player.stop();
                    }

                    Intent intent = new Intent(getActivity(), VLActivity.class);
                    // The position indexes into the VIDEO_LIST that is sent along with it, which
                    // is the filtered list and not the full one.
                    intent.putExtra("position", position);
                    intent.putExtra("path", filterList.get(position).getData());
                    intent.putExtra("name", filterList.get(position).getName());
                    Bundle informacion = new Bundle();
                    informacion.putSerializable("VIDEO_LIST", filterList);
                    intent.putExtras(informacion);

                    // The play is recorded in history before the player screen is started, using
                    // the literal "F" and "V" arguments as they stand.
                    sqlDatabase.insertHistoryData(filterList.get(position).getData(), "F", filterList.get(position).getSize(), filterList.get(position).getName(),
                            filterList.get(position).getDate(), filterList.get(position).getDuration(), filterList.get(position).getArtist(), "V");

                    startActivity(intent);
                }
            });

            holder.flOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOptionsDialog(position);
                }
            });

            holder.flShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

        @Override
        public int getItemCount() {
            return filterList.size();
        }
    }


    /**
     * Fills a title-less dialog with a transparent background with the path, name, date, artist,
     * size and duration of filterList entry poss.
     */
    private void showInformation(int poss) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.layout_information);

        TextView tvPath = (TextView) dialog.findViewById(R.id.tvPath);
        tvPath.setText(filterList.get(poss).getData());
        TextView tvName = (TextView) dialog.findViewById(R.id.tvName);
        tvName.setText(filterList.get(poss).getName());
        TextView tvDate = (TextView) dialog.findViewById(R.id.tvDate);
        // The value is epoch milliseconds. The pattern uses hh, a 12-hour clock with no AM/PM
        // marker. A video with no date taken leaves it empty.
        if (filterList.get(poss).getDate() != null) {
            tvDate.setText(getDate(Long.parseLong(filterList.get(poss).getDate()), "dd/MM/yyyy hh:mm:ss.SSS"));
        }
        TextView tvArt = (TextView) dialog.findViewById(R.id.tvArt);
        tvArt.setText(filterList.get(poss).getArtist());
        TextView tvSize = (TextView) dialog.findViewById(R.id.tvSize);
        // This uses the same integer division by 1,000,000 as the list rows, so results are
        // rounded down to whole units.
        tvSize.setText(String.valueOf(Long.parseLong(filterList.get(poss).getSize()) / 1000000) + " Mb");
        TextView tvDur = (TextView) dialog.findViewById(R.id.tvDur);
        tvDur.setText(timeFormat(Long.parseLong(filterList.get(poss).getDuration())));

        LinearLayout llCancel = (LinearLayout) dialog.findViewById(R.id.llCancel);
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * SimpleDateFormat uses the device's default time zone and locale, so the same instant can
     * show differently on another device.
     */
    public String getDate(long milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Hours are not capped, and minutes and seconds are remainders. For 3725000 ms, toHours gives
     * 1, minutes are 62 - 60 = 2 and seconds are 3725 - 3720 = 5, giving "01:02:05". Milliseconds
     * below a whole second are dropped, and 25 hours shows as "25:00:00".
     */
    private String timeFormat(long millis) {
        String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.
                        toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.
                        MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        return hms;
    }

    /**
     * Shows the options for filterList entry pos. When the path contains a quote, only a toast
     * appears, and no dialog or listener is set up.
     */
    private void showOptionsDialog(final int pos) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_layout);

        TextView tvDelete = (TextView) dialog.findViewById(R.id.tvDelete);
        final TextView tvPlayList = (TextView) dialog.findViewById(R.id.tvPlaylist);
        TextView tvInfo = (TextView) dialog.findViewById(R.id.tvInfo);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);

        // Paths with a quote would break the query below
        if (filterList.get(pos).getData().contains("'")) {
            Toast.makeText(getActivity(), "Please Rename ", Toast.LENGTH_SHORT).show();
        } else {
            Cursor cursorFileCount = sqlDatabase.readData("Select * from video_data where file = '" + filterList.get(pos).getData() + "'");
            // A non-empty result means the file is already in the video_data table. The label then
            // changes, and it doubles as the state read by the playlist click handler.
            if (cursorFileCount.getCount() > 0) {
                tvPlayList.setText("Remove from playlist");
            }
            // The cursor is needed only for its count, so it is closed straight away.
            cursorFileCount.close();
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order of steps: remove the database record, delete the file on disk, then
                    // let DeleteTask clear the media store entry and the on-screen row.
                    String filePath = filterList.get(pos).getData();
                    File file = new File(filePath);
                    sqlDatabase.deleteFromDatabase(filePath);
                    file.delete();
                    // pos is the index captured when the dialog opened, and DeleteTask removes
                    // exactly that filterList slot.
                    new DeleteTask(filePath, pos).execute();
                    dialog.dismiss();
                }
            });

            tvPlayList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label set when the dialog opened decides the action: "Remove from
                    // playlist" deletes the playlist record, and any other label inserts one.
                    if (tvPlayList.getText().toString().equalsIgnoreCase("Remove from playlist")) {
                        sqlDatabase.deletePlaylist(filterList.get(pos).getData());
                    } else {
                        sqlDatabase.insertData(filterList.get(pos).getData(), "F", filterList.get(pos).getSize(), filterList.get(pos).getName(), filterList.get(pos).getDate(),
                                filterList.get(pos).getDuration(), filterList.get(pos).getArtist());
                    }
                    dialog.dismiss();
                }
            });

            tvInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInformation(pos);
                    dialog.dismiss();
                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("DialogTest", " Position " + pos);
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Splits deletion into a background step that requests a media scan and a UI-thread step in
     * onPostExecute that updates the lists and the adapter.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        String pathTemp;
        int posTemp;

        public DeleteTask(String path, int pos) {
            super();
            pathTemp = path;
            posTemp = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // scanFile only queues the scan and returns. The media store entry may still exist
            // when this step finishes, because its removal happens later in the scan callback.
            scanDeletedFile(pathTemp, posTemp);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The entry leaves list too, so that no later filter brings it back.
            list.remove(filterList.remove(posTemp));
            // notifyItemRemoved animates the row out. The following range change rebinds the later
            // rows so their numbers and captured click positions move down by one, for example
            // rows 2 to 4 after deleting index 1 of five.
            videoListNewAdapter.notifyItemRemoved(posTemp);
            videoListNewAdapter.notifyItemRangeChanged(posTemp, filterList.size());
        }
    }

    // Scans the deleted path and removes its entry from the media store
    private void scanDeletedFile(final String path, int pos) {
        try {
            // Passing null for the MIME types lets the scanner work out the type from the path.
            MediaScannerConnection.scanFile(getActivity(),
                    new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                            // The callback resolves getActivity() at the moment it runs, not when
                            // the scan was requested. A file already gone from disk scans to no
                            // uri, and there is nothing to delete.
                            if (uri != null) {
                                getActivity().getContentResolver().delete(uri, null, null);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
