/*
 * Lists the videos stored in the video_data table and lets the user play, remove or inspect each
 * one. onCreateView finds the RecyclerView and calls setData, which reads every row into list and
 * attaches VideoListNewAdapter. The list, the adapter and sqlDatabase are then shared by every
 * later click handler. A row's play button starts VLActivity with the whole list and records a
 * history row. Its option button opens showOptionsDialog, whose delete path runs DeleteTask to
 * clear the media store entry and drop the row.
 */
package com.syvetec.dx2016.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvetec.dx2016.R;
import com.syvetec.dx2016.SqlDatabase;
import com.syvetec.dx2016.StaticVariables;
import com.syvetec.dx2016.VLActivity;
import com.syvetec.dx2016.model.TempModelVideo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class PlayListVideoFragment extends Fragment {
    Activity activity;
    RecyclerView rvVideo;
    /**
     * Rows in the order the cursor returned them. Adapter positions index straight into this list,
     * so every removal must be followed by a notify call on the adapter.
     */
    ArrayList<TempModelVideo> list;
    VideoListNewAdapter videoListNewAdapter;
    /**
     * Created in setData, so the click handlers work only after onCreateView has run.
     */
    SqlDatabase sqlDatabase;

    /**
     * Every dialog, database and Glide call uses activity. It is given here, or taken in
     * onCreateView when the system has recreated the fragment through the empty constructor.
     */
    @SuppressLint("ValidFragment")
    public PlayListVideoFragment(Activity activity) {
        this.activity = activity;
    }

    public PlayListVideoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_play_list_video, container, false);
        rvVideo = (RecyclerView) view.findViewById(R.id.rvVideo);
        // Taken again here so that a fragment recreated through the empty constructor still has a
        // context before setData uses it.
        activity = getActivity();
        setData();
        return view;
    }

    /**
     * Only logs when the fragment becomes visible; the list is loaded once in onCreateView and is
     * not reloaded here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.d("DataTest", " Set Data -*-*-*-*-- 2 : ");
        }
    }

    /**
     * Splits a millisecond count into whole hours, then the minutes left over, then the seconds
     * left over, each padded to two digits. For 3,725,000 ms that is 1 hour, 62 − 60 = 2 minutes
     * and 3725 − 3720 = 5 seconds, giving "01:02:05". Hours are not capped, so 100 hours shows
     * "100:00:00".
     */
    private String timeFormat(long milliseconds) {
        String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(milliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
        return hms;
    }

    /**
     * Opens the row menu for list index pos. pos is the adapter position captured when the row was
     * bound, so it must still match list when a button is tapped.
     */
    private void showOptionsDialog(final int pos) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_layout);
        TextView tvDelete = (TextView) dialog.findViewById(R.id.tvDelete);
        final TextView tvPlayList = (TextView) dialog.findViewById(R.id.tvPlaylist);
        TextView tvInfo = (TextView) dialog.findViewById(R.id.tvInfo);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        // The shared dialog layout's playlist button is relabelled here, and the click handler
        // below acts only when the label matches this text.
        tvPlayList.setText("Remove from playlist");
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the file, then its history and playlist rows, then hands the media-store
                // cleanup and list removal to DeleteTask. The result of delete() is ignored, so the
                // row goes even if the file stays.
                String path = list.get(pos).getData();
                File fdelete = new File(path);
                fdelete.delete();
                sqlDatabase.deleteFromDatabase(path);
                sqlDatabase.deletePlaylist(path);
                new DeleteTask(path, pos).execute();
                dialog.dismiss();
            }
        });

        tvPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes only the playlist row and the list entry; the file and its media store
                // entry stay.
                if (tvPlayList.getText().toString().equalsIgnoreCase("Remove from playlist")) {
                    sqlDatabase.deletePlaylist(list.get(pos).getData());
                    list.remove(pos);
                    videoListNewAdapter.notifyItemRemoved(pos);
                    // Rebinding from pos to the end refreshes the shown numbers and the positions
                    // captured in later rows' click handlers, since all of them shift down by one.
                    videoListNewAdapter.notifyItemRangeChanged(pos, list.size());

                }


                dialog.dismiss();
            }
        });

        tvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInformation(pos);
                dialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Fills the information dialog from the row at pos. Size and duration are parsed with
     * Long.parseLong, so a null or non-numeric value throws NumberFormatException and the dialog
     * never shows.
     */
    private void showInformation(final int pos) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.layout_information);

        TextView tvPath = (TextView) dialog.findViewById(R.id.tvPath);
        tvPath.setText(list.get(pos).getData());

        TextView tvName = (TextView) dialog.findViewById(R.id.tvName);
        tvName.setText(list.get(pos).getName());

        TextView tvDate = (TextView) dialog.findViewById(R.id.tvDate);
        // The date column must hold epoch milliseconds as text; anything else makes Long.parseLong
        // throw NumberFormatException. A video with no date leaves it empty.
        if (list.get(pos).getDate() != null) {
            tvDate.setText(getDate(Long.parseLong(list.get(pos).getDate()), "dd/MM/yyyy hh:mm:ss.SSS"));
        }

        TextView tvArt = (TextView) dialog.findViewById(R.id.tvArt);
        tvArt.setText(list.get(pos).getArtist());

        TextView tvSize = (TextView) dialog.findViewById(R.id.tvSize);
        // Integer division by 1,000,000, so 2,500,000 bytes shows "2 Mb" and anything below
        // 1,000,000 shows "0 Mb".
        tvSize.setText(String.valueOf(Long.parseLong(list.get(pos).getSize()) / 1000000) + " Mb");

        TextView tvDur = (TextView) dialog.findViewById(R.id.tvDur);

        // The duration is read as milliseconds and shown as hh:mm:ss by timeFormat.
        tvDur.setText(timeFormat(Long.parseLong(list.get(pos).getDuration())));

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
     * Formats in the device's default time zone and locale. With the pattern used above, "hh"
     * gives 12-hour time with no AM/PM marker, shown to the millisecond.
     */
    public String getDate(long milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());

    }

    /**
     * Asks the media scanner to scan the path. The scan runs asynchronously, so this returns
     * before onScanCompleted, and the list update in DeleteTask does not wait for it.
     */
    private void scanDeletedFile(String filePath, final int posi) {
        try {
            MediaScannerConnection.scanFile(activity, new String[]{filePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                            // A file already gone from disk scans to no uri: nothing to delete.
                            if (uri != null) {
                                // Removes the media store entry that the scanner returned for the
                                // deleted file.
                                activity.getContentResolver().delete(uri, null, null);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new database helper, list and adapter each time it runs. It then copies the name,
     * file, duration, size, artist and date columns of each video_data row into a TempModelVideo.
     * The layout manager and adapter are attached only when the table has at least one row, so an
     * empty table leaves the RecyclerView without an adapter.
     */
    private void setData() {
        Log.d("DataTest", " Set Data 1 : ");
        sqlDatabase = new SqlDatabase(activity);
        list = new ArrayList<>();
        videoListNewAdapter = new VideoListNewAdapter();
        String queryData = "Select * from video_data";
        Cursor cursor = sqlDatabase.readData(queryData);


        // getColumnIndex returns -1 for a missing column, and getString then fails, so the table
        // must have all six columns read below.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    TempModelVideo tempModel = new TempModelVideo();
                    Log.d("DataTest", " Name : " + cursor.getString(cursor.getColumnIndex("name")));

                    tempModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                    tempModel.setData(cursor.getString(cursor.getColumnIndex("file")));
                    tempModel.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                    tempModel.setSize(cursor.getString(cursor.getColumnIndex("size")));
                    tempModel.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                    tempModel.setDate(cursor.getString(cursor.getColumnIndex("date")));

                    list.add(tempModel);
                } while (cursor.moveToNext());
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
                rvVideo.setLayoutManager(mLayoutManager);
                rvVideo.setItemAnimator(new DefaultItemAnimator());
                rvVideo.setAdapter(videoListNewAdapter);

            }
        }
        // Closed on both paths, including the empty-table case.
        cursor.close();

    }

    /**
     * Carries the deleted path and its list index to the background step, then removes that index
     * from list back on the main thread.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        String pathTemp;
        int posTemp;

        public DeleteTask(String pathh, int poss) {
            this.pathTemp = pathh;
            this.posTemp = poss;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Only starts the scan; the media store deletion happens later, in the scanner's
            // callback.
            scanDeletedFile(pathTemp, posTemp);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // posTemp is the index the options dialog was opened for. The removal runs on the main
            // thread, where the adapter reads the list.
            list.remove(posTemp);
            videoListNewAdapter.notifyItemRemoved(posTemp);
            videoListNewAdapter.notifyItemRangeChanged(posTemp, list.size());
        }
    }

    private class VideoListNewAdapter extends RecyclerView.Adapter<VideoListNewAdapter.MyViewHolder> {

        @Override
        public VideoListNewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_list, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onBindViewHolder(final VideoListNewAdapter.MyViewHolder holder, final int position) {
            System.gc();
            // Shown numbers start at 1, so position 0 displays "1".
            final int pos = position + 1;
            holder.tvNumber.setText(String.valueOf(pos));
            holder.tvVideoName.setText(list.get(position).getName());
            holder.tvArtName.setText(list.get(position).getArtist());
            // Same parsing as showInformation: duration and size must be numeric strings, or
            // binding throws.
            holder.tvTime.setText(timeFormat(Long.parseLong(list.get(position).getDuration())));
            holder.tvSize.setText(String.valueOf(Long.parseLong(list.get(position).getSize()) / 1000000) + " Mb");
            holder.flPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A playing StaticVariables.player is stopped before the video screen opens.
                    if (StaticVariables.player != null && StaticVariables.player.isPlaying()) {
                        StaticVariables.player.stop();
                    }
                    Intent videoPlay = new Intent(activity, VLActivity.class);
                    // VLActivity receives the bind-time index together with the whole list under
                    // "VIDEO_LIST". That list is put as Serializable, which needs TempModelVideo
                    // to be Serializable.
                    videoPlay.putExtra("position", position);
                    videoPlay.putExtra("path", list.get(position).getData());
                    videoPlay.putExtra("name", list.get(position).getName());
                    Bundle informacion = new Bundle();
                    informacion.putSerializable("VIDEO_LIST", list);
                    // Records a history row before starting playback, passing the literal flags
                    // "F" and "V" along with the row's fields.
                    sqlDatabase.insertHistoryData(list.get(position).getData(), "F", list.get(position).getSize(), list.get(position).getName(),
                            list.get(position).getDate(), list.get(position).getDuration(), list.get(position).getArtist(), "V");
                    videoPlay.putExtras(informacion);
                    startActivity(videoPlay);
                }
            });
            holder.flOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOptionsDialog(position);
                }
            });
            // Glide loads the thumbnail from the video file itself.
            Glide.with(activity).load(new File(list.get(position).getData())).into(holder.ivVideoThumbnail);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Holds the row's views, found once when the row is inflated.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView ivVideoThumbnail;
            FrameLayout flPlay, flOption, flShare;
            TextView tvVideoName, tvArtName, tvTime, tvSize, tvNumber;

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
    }
}
