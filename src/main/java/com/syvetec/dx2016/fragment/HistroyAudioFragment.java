/*
 * Shows a history of played audio read from the audio_history_data table as a RecyclerView list,
 * in the reverse of the order the cursor returns the rows. The fragment fills the shared list and
 * database helper in onCreateView, and the inner adapter, the dialogs and DeleteTask all read that
 * list by position. Tapping play opens AudioPlayerActivity with the chosen item and the whole
 * list. Tapping options opens a dialog for delete, playlist removal or details. Delete asks for
 * confirmation, removes the file and its history row, starts a media scan of the removed path, and
 * then drops the row from the list and adapter.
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
import android.os.Bundle;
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

import com.syvetec.dx2016.AudioPlayerActivity;
import com.syvetec.dx2016.R;
import com.syvetec.dx2016.SqlDatabase;
import com.syvetec.dx2016.model.AudioModel;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class HistroyAudioFragment extends Fragment {
    RecyclerView rvSongs;
    AudioListAdapter audioListAdapter;
    /**
     * Holds the rows shown by the adapter; every position passed to the dialogs and DeleteTask is
     * an index into this list, so removals must go through DeleteTask to keep the adapter in step.
     */
    ArrayList< AudioModel > list;
    SqlDatabase sqlDatabase;
    Activity activity;

    public HistroyAudioFragment() {

    }

    /**
     * The no-arg constructor, which the system uses to recreate the fragment, leaves activity
     * null; onCreateView then takes it from getActivity() for itself and the dialogs.
     */
    @SuppressLint( "ValidFragment" )
    public HistroyAudioFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_histroy_audio, container, false);
        // This replaces any activity given to the constructor, so the dialogs always use the host
        // of the current view.
        activity = getActivity();
        rvSongs = (RecyclerView) view.findViewById(R.id.rvSongs);
        sqlDatabase = new SqlDatabase(activity);
        list = new ArrayList<>();
        String query = "Select * from audio_history_data";
        Cursor cursor = sqlDatabase.readAudioHistory(query);
        Log.d("HistoryAudioTest : ", " Cursor Count " + cursor.getCount());
        // With no rows, no layout manager or adapter is set, so the list stays empty and
        // audioListAdapter stays null.
        if(cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    AudioModel audioModel = new AudioModel();
                    audioModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                    audioModel.setId(cursor.getString(cursor.getColumnIndex("audio_id")));
                    // Duration and size are stored as text, so a null or non-numeric value throws
                    // NumberFormatException here and view creation fails.
                    audioModel.setDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex("duration"))));
                    audioModel.setSize(Long.parseLong(cursor.getString(cursor.getColumnIndex("size"))));
                    audioModel.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    audioModel.setData(cursor.getString(cursor.getColumnIndex("file")));
                    list.add(audioModel);
                } while (cursor.moveToNext());
                // Reversing puts the last row returned by the cursor at position 0.
                Collections.reverse(list);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
                rvSongs.setLayoutManager(mLayoutManager);
                rvSongs.setItemAnimator(new DefaultItemAnimator());
                audioListAdapter = new AudioListAdapter();
                rvSongs.setAdapter(audioListAdapter);
            }
        }
        // The cursor is closed whether or not any rows were read.
        cursor.close();

        return view;
    }

    private class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.MyViewHolder> {

        public AudioListAdapter() {

        }

        @Override
        public AudioListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.audio_list_adapter, parent, false);

            return new AudioListAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            String size = String.valueOf(list.get(position).getSize());
            // Size is divided by 1,000,000 (decimal megabytes); for example, 3,456,789 bytes gives
            // 3.456789, which the "##.##" pattern formats as "3.46 Mb".
            double actualSize = Double.parseDouble(size) / 1000000;
            holder.tvAudioName.setText(list.get(position).getName());
            // This calls the adapter's own timeFormat, which shows minutes and seconds only, not
            // the fragment's hours version.
            holder.tvTime.setText(timeFormat(list.get(position).getDuration()));
            holder.tvSize.setText(new DecimalFormat("##.##").format(actualSize) + " Mb");
            // The shown number is 1-based, so position 0 appears as "1".
            holder.tvNumber.setText(String.valueOf(position + 1));
            // The position is captured when the row is bound. After a delete, DeleteTask's range
            // notification rebinds the later rows, so these listeners receive the shifted indexes.
            holder.flPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.gc();
                    Intent intent = new Intent(activity, AudioPlayerActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("path", list.get(position).getData());
                    intent.putExtra("id", list.get(position).getId());
                    intent.putExtra("name", list.get(position).getName());
                    Bundle informacion = new Bundle();
                    // The whole list is passed as a serializable extra so the player can move
                    // between items, with position marking the one to start with.
                    informacion.putSerializable("AUDIO_LIST", list);
                    intent.putExtras(informacion);
                    startActivity(intent);
                }
            });
            holder.flOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOptionsDialog(position);
                }
            });
        }

        /**
         * Whole minutes and the seconds left over, e.g. 3,725,000 ms gives 62 minutes and
         * 3725 - 3720 = 5 seconds, "62:05".
         */
        private String timeFormat(long millis) {
            String hms = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millis),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
            return hms;
        }


        @Override
        public int getItemCount() {
            return list.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvAudioName, tvTime, tvSize, tvNumber;
            ImageView ivVideoThumbnail;
            FrameLayout flPlay, flShare, flOption;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvAudioName = (TextView) itemView.findViewById(R.id.tvAudioName);
                tvTime = (TextView) itemView.findViewById(R.id.tvAudioTime);
                tvSize = (TextView) itemView.findViewById(R.id.tvAudioSize);
                tvNumber = (TextView) itemView.findViewById(R.id.tvAudioNumber);
                ivVideoThumbnail = (ImageView) itemView.findViewById(R.id.ivVideoThumbnail);
                flPlay = (FrameLayout) itemView.findViewById(R.id.flPlay);
                flShare = (FrameLayout) itemView.findViewById(R.id.flShare);
                flOption = (FrameLayout) itemView.findViewById(R.id.flOption);
            }
        }
    }

    /**
     * Builds the per-item options dialog. The playlist entry's label is set from a lookup in
     * audio_data and is then read back when it is tapped.
     */
    private void showOptionsDialog(final int pos) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//remove tittle from dailog box
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_layout);
        TextView tvDelete = (TextView) dialog.findViewById(R.id.tvDelete);
        final TextView tvPlayList = (TextView) dialog.findViewById(R.id.tvPlaylist);
        TextView tvInfo = (TextView) dialog.findViewById(R.id.tvInfo);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        // Quotes in the id are doubled so the literal cannot be broken out of
        Cursor cursorFileCount = sqlDatabase.readData("Select * from audio_data where audio_id = '"
                + String.valueOf(list.get(pos).getId()).replace("'", "''") + "'");
        // A matching audio_data row switches the label. Otherwise the layout's own text stays, and
        // tapping it only dismisses the dialog.
        if(cursorFileCount.getCount() > 0) {
            tvPlayList.setText("Remove from playlist");
        }
        cursorFileCount.close();
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is opened before this one is dismissed; deletion itself
                // happens only if the user confirms.
                showWarning(pos);
                dialog.dismiss();
            }
        });
        tvPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is the only record of whether the item was found in audio_data,
                // so changing that string would stop the removal.
                if(tvPlayList.getText().toString().equalsIgnoreCase("Remove from playlist")){
                    sqlDatabase.deleteAudioPlaylist(list.get(pos).getId());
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
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fills the details dialog from the item at pos. Fields with a null value keep whatever text
     * the layout defines.
     */
    private void showInformation(final int pos) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//remove tittle from dailog box
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.layout_information);
        TextView tvPath = (TextView)dialog.findViewById(R.id.tvPath);
        tvPath.setText(list.get(pos).getData());
        TextView tvName = (TextView)dialog.findViewById(R.id.tvName);
        tvName.setText(list.get(pos).getName());
        TextView tvDate = (TextView)dialog.findViewById(R.id.tvDate);
        // The date is stored as DATE_ADDED seconds in text, and getDate expects milliseconds. When
        // it is null, the field keeps the layout's own text.
        if(list.get(pos).getDate() != null) {
            tvDate.setText(getDate(Long.parseLong(list.get(pos).getDate()) * 1000L, "dd/MM/yyyy hh:mm:ss.SSS"));
        }
        TextView tvArt = (TextView)dialog.findViewById(R.id.tvArt);
        if(list.get(pos).getArtist() != null) {
            tvArt.setText(list.get(pos).getArtist());
        }
        TextView tvSize = (TextView)dialog.findViewById(R.id.tvSize);
        // This is integer division, unlike the list row; for example, 3,456,789 bytes shows as "3
        // Mb".
        tvSize.setText(String.valueOf(list.get(pos).getSize() / 1000000) + " Mb");
        TextView tvDur = (TextView)dialog.findViewById(R.id.tvDur);
        // This resolves to the fragment's hours version; for example, 3,725,000 ms shows as
        // "01:02:05".
        tvDur.setText(timeFormat(list.get(pos).getDuration()));
        LinearLayout llCancel = (LinearLayout)dialog.findViewById(R.id.llCancel);
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Formats with the device's default locale and time zone. The "hh" in the pattern used here is
     * a 12-hour clock.
     */
    public String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    private String timeFormat(long millis) {
        // Hours, then minutes and seconds left after whole units; for example, 3,725,000 ms is 1
        // hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, "01:02:05".
        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        return hms;
    }


    private void scanDeletedFile(String path,final int posi) {
        try {
            // scanFile only requests the scan and returns, so the callback may run after
            // DeleteTask has already removed the row from the list.
            MediaScannerConnection.scanFile(activity, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            // When the scan finishes, the path and any uri it returned are logged.
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);

                            // Runs once the scan of the already deleted path completes, removing
                            // the media store entry for the returned uri, if the scan gave one.
                            if (uri != null) {
                                activity.getContentResolver().delete(uri, null, null);
                            }

                        }
                    });
        } catch (Exception e) {
            // A failure to start the scan is only logged; the list removal in DeleteTask still
            // happens.
            e.printStackTrace();
        }

    }

    private void showWarning(final int pos) {
        // Uses a separate database helper from the fragment's field, built from the current host
        // activity.
        final SqlDatabase sqlDatabase = new SqlDatabase(getActivity());
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // set title
        alertDialogBuilder.setTitle("Delete Audio ");
        // set dialog message
        alertDialogBuilder.setMessage("This will delete your song permanently, If you want to clear from history then clear history from Setting.Do You want to delete !").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Order matters here: the file is removed before the scan, so the scanner finds no
                // file at the path and returns the entry to remove.
                String filePath = (list.get(pos).getData());
                File file = new File(filePath);
                // The boolean result of delete is ignored, so the history row and list entry are
                // removed even if the file could not be deleted.
                file.delete();
                sqlDatabase.deleteHistoryAudioFromDatabase(list.get(pos).getId());
                new DeleteTask(filePath,pos).execute();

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
     * Carries the deleted path and its list index, starts the media scan off the UI thread, and
     * then updates the list and adapter on the UI thread.
     */
    private class DeleteTask extends AsyncTask<Void,Void,Void>{
        String pathTemp;
        int posTemp;
        public DeleteTask(String path,int pos){
            pathTemp = path;
            posTemp = pos;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The scan is asynchronous, so this only starts it; the background step ends almost at
            // once.
            scanDeletedFile(pathTemp,posTemp);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the UI thread, so changing the list and the adapter together
            // here keeps them consistent.
            list.remove(posTemp);
            // notifyItemRemoved animates the row out. The range change then rebinds the following
            // rows, so their 1-based numbers and captured positions move down by one; for example,
            // deleting position 2 of 5 renumbers the former positions 3 and 4 as "3" and "4".
            audioListAdapter.notifyItemRemoved(posTemp);
            audioListAdapter.notifyItemRangeChanged(posTemp, list.size());
        }
    }
}
