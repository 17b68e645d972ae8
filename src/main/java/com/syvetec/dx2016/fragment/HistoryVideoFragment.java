/*
 * Shows the rows stored in the history_data table as a numbered video list and lets the user play,
 * delete, inspect or playlist each one. onCreateView reads every row into list, the TempModelVideo
 * collection that every adapter position and dialog indexes into. A play tap stops
 * StaticVariables.player if it is playing and opens VLActivity with the whole list. An option tap
 * opens a dialog whose delete path confirms, deletes the file and its database row, and then runs
 * DeleteTask. DeleteTask asks the media scanner to remove the path from the media store and then
 * removes the row from list and from the RecyclerView.
 */
package com.syvetec.dx2016.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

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

public class HistoryVideoFragment extends Fragment {
    RecyclerView rvVideo;
    /**
     * Shared by the adapter, both dialogs and DeleteTask; removing an entry shifts every later
     * position down by one.
     */
    ArrayList<TempModelVideo> list;
    VideoListNewAdapter videoListNewAdapter;
    SqlDatabase sqlDatabase;
    Activity context;

    /**
     * context is given here, or taken in onCreateView when the system has recreated the fragment
     * through the empty constructor. The adapter passes it to Glide.
     */
    @SuppressLint("ValidFragment")
    public HistoryVideoFragment(Activity context) {
        this.context = context;
    }

    public HistoryVideoFragment() {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_history_video, container, false);
        rvVideo = (RecyclerView) v.findViewById(R.id.rvVideo);
        context = getActivity();
        sqlDatabase = new SqlDatabase(getActivity());
        list = new ArrayList<>();
        videoListNewAdapter = new VideoListNewAdapter();
        // Each row gives name, file, duration, size, artist and date, all read as strings into one
        // TempModelVideo.
        String query = "Select * from history_data";
        Cursor cursor = sqlDatabase.readData(query);
        // The layout manager and adapter are attached only when the table has at least one row;
        // with an empty history the RecyclerView gets no adapter and shows nothing.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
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

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            rvVideo.setLayoutManager(mLayoutManager);
            rvVideo.setItemAnimator(new DefaultItemAnimator());
            rvVideo.setAdapter(videoListNewAdapter);

        }
        cursor.close();

        return v;
    }

    /**
     * Splits milliseconds into hours, remaining minutes and remaining seconds: 3725000 gives 1
     * hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, so "01:02:05".
     */
    private String timeFormat(long millis) {

        String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        return hms;
    }

    private void showOptionsDialog(final int pos) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_layout);
        TextView tvDelete = (TextView) dialog.findViewById(R.id.tvDelete);
        TextView tvPlayList = (TextView) dialog.findViewById(R.id.tvPlaylist);
        TextView tvInfo = (TextView) dialog.findViewById(R.id.tvInfo);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        // The path is quoted straight into the SQL string, so a path containing an apostrophe
        // skips the playlist lookup, shows a toast, and leaves the playlist label at its layout
        // default.
        if (list.get(pos).getData().contains("'")) {
            Toast.makeText(getActivity(), "Please Rename ", Toast.LENGTH_SHORT).show();
        } else {
            // A matching row in video_data means the video is already in the playlist, so the
            // label switches to the remove action.
            Cursor cursorFileCount = sqlDatabase.readData("Select * from video_data where file = '" + list.get(pos).getData() + "'");
            if (cursorFileCount.getCount() > 0) {
                tvPlayList.setText("Remove from playlist");
            }
            cursorFileCount.close();
        }

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWarning(pos);
                dialog.dismiss();
            }
        });

        tvPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current label text chooses the action, so it must match the text set above
                // exactly, apart from case.
                if (tvPlayList.getText().toString().equalsIgnoreCase("Remove from playlist")) {
                    sqlDatabase.deletePlaylist(list.get(pos).getData());
                } else {
                    // Copies the history row's own path, size, name, date, duration and artist
                    // into the playlist table, together with the literal "F".
                    sqlDatabase.insertData(list.get(pos).getData(), "F", list.get(pos).getSize(), list.get(pos).getName(), list.get(pos).getDate(), list.get(pos).getDuration(), list.get(pos).getArtist());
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
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    private void showInformation(int poss) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.layout_information);
        TextView tvPath = (TextView) dialog.findViewById(R.id.tvPath);
        tvPath.setText(list.get(poss).getData());
        TextView tvName = (TextView) dialog.findViewById(R.id.tvName);
        tvName.setText(list.get(poss).getName());
        TextView tvDate = (TextView) dialog.findViewById(R.id.tvDate);
        // The stored date is epoch milliseconds kept as a string; a video with none leaves the
        // date empty.
        if (list.get(poss).getDate() != null) {
            tvDate.setText(getDate(Long.parseLong(list.get(poss).getDate()), "dd/MM/yyyy hh:mm:ss.SSS"));
        }
        TextView tvArt = (TextView) dialog.findViewById(R.id.tvArt);
        tvArt.setText(list.get(poss).getArtist());
        TextView tvSize = (TextView) dialog.findViewById(R.id.tvSize);
        // Size is taken as bytes and divided by 1000000 with integer division: 2500000 shows as "2
        // Mb".
        tvSize.setText(String.valueOf(Long.parseLong(list.get(poss).getSize()) / 1000000) + " Mb");
        TextView tvDur = (TextView) dialog.findViewById(R.id.tvDur);
        tvDur.setText(timeFormat(Long.parseLong(list.get(poss).getDuration())));
        LinearLayout llCancel = (LinearLayout) dialog.findViewById(R.id.llCancel);
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * scanFile returns at once and calls the listener later, so doInBackground can end before the
     * media-store delete runs.
     */
    private void scanDeletedFile(String filePath, int posi) {
        // Scans the path and removes the resulting entry from the media store
        try {

            MediaScannerConnection.scanFile(getActivity(), new String[]{filePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                            // A file already gone from disk scans to no uri: nothing to delete.
                            if (uri != null) {
                                // The content resolver of the fragment's current activity removes
                                // the media-store entry that the scan reported.
                                getActivity().getContentResolver().delete(uri, null, null);
                            }
                        }
                    });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * A SqlDatabase local to this dialog that hides the field of the same name.
     */
    private void showWarning(final int pos) {
        final SqlDatabase sqlDatabase = new SqlDatabase(getActivity());
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Delete Video ");
        alertDialogBuilder.setMessage("This will delete your song permanently, If you want to clear from history clear history from Setting.Do You want to delete !")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Order on Yes: the file is deleted from disk, then its database row, then
                        // DeleteTask clears the media store and the on-screen list.
                        String filePath = list.get(pos).getData();
                        File file = new File(filePath);
                        file.delete();
                        sqlDatabase.deleteFromDatabase(filePath);
                        new DeleteTask(filePath, pos).execute();
                        dialog.cancel();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }


    /**
     * Holds the path and list position taken when Yes was pressed: the media-store scan runs in
     * the background, and onPostExecute removes that position from list on the UI thread.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        String pathTemp;
        int posTemp;

        public DeleteTask(String path, int pos) {
            pathTemp = path;
            posTemp = pos;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            scanDeletedFile(pathTemp, posTemp);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The item leaves list before the adapter is told, so getItemCount already matches
            // when the RecyclerView asks.
            list.remove(posTemp);
            videoListNewAdapter.notifyItemRemoved(posTemp);
            // Rows after the removed one rebind because their shown numbers, which are position +
            // 1, all drop by one.
            videoListNewAdapter.notifyItemRangeChanged(posTemp, list.size());

        }
    }

    private class VideoListNewAdapter extends RecyclerView.Adapter<VideoListNewAdapter.MyViewHolder> {


        /**
         * Caches the row's text fields, thumbnail and the play, option and share click areas, all
         * found once per inflated row.
         */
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
        public VideoListNewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_video_list, parent, false);

            return new VideoListNewAdapter.MyViewHolder(itemView);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onBindViewHolder(final VideoListNewAdapter.MyViewHolder holder, final int position) {
            System.gc();
            // The shown number counts from 1 while the list position counts from 0.
            int pos = position + 1;
            holder.tvNumber.setText(String.valueOf(pos));

            holder.tvVideoName.setText(list.get(position).getName());
            holder.tvArtName.setText(list.get(position).getArtist());


            holder.tvTime.setText(timeFormat(Long.parseLong(list.get(position).getDuration())));

            holder.tvSize.setText(String.valueOf(Long.parseLong(list.get(position).getSize()) / 1000000) + " Mb");


            holder.flPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any player that is currently playing is stopped before VLActivity opens.
                    if (StaticVariables.player != null) {
                        if (StaticVariables.player.isPlaying()) {
                            StaticVariables.player.stop();
                        }
                    }
                    Intent intent = new Intent(getActivity(), VLActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("path", list.get(position).getData());
                    intent.putExtra("name", list.get(position).getName());
                    Bundle informacion = new Bundle();

                    // VLActivity gets the whole list as "VIDEO_LIST", along with the tapped
                    // position, path and name.
                    informacion.putSerializable("VIDEO_LIST", list);
                    intent.putExtras(informacion);
                    startActivity(intent);
                }
            });

            holder.flOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog receives the bound position, which indexes list at the moment of
                    // the tap.
                    showOptionsDialog(position);
                }

            });

            // Glide loads the thumbnail from the video file on disk, tied to the activity held in
            // context.
            Glide.with(context)
                    .load(new File(list.get(position).getData()))
                    .into(holder.ivVideoThumbnail);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }


}
