/*
 * Lists the rows of the app's audio_data table as a numbered RecyclerView and lets the user play,
 * inspect, unlist or delete each one. onCreateView reads every row into the shared list, last row
 * first, and attaches the adapter. The adapter, the option dialogs and DeleteTask all read and
 * shrink that same list by position. Playing hands the whole list to AudioPlayerActivity. Deleting
 * removes the file and its row, then requests a media scan in the background before the entry
 * leaves the list.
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

/**
 * Lint's ValidFragment check is silenced for this class, which declares a constructor taking an
 * Activity beside the empty one.
 */
@SuppressLint("ValidFragment")
public class PlayListAudioFragment extends Fragment {
    RecyclerView rvSongs;
    Activity activity;
    SqlDatabase sqlDatabase;
    /**
     * Shared by position among the adapter, both dialogs and DeleteTask, so each removal must
     * update this list and notify the adapter together to keep rows and indexes aligned.
     */
    ArrayList<AudioModel> list;
    /**
     * Created only when the table has at least one row; otherwise the RecyclerView gets no adapter
     * and the screen stays empty.
     */
    AudioListAdapter audioListAdapter;

    /**
     * activity, which the database, dialogs, intents and scanner all use, is given here, or taken
     * in onCreateView when the system has recreated the fragment through the empty constructor.
     */
    public PlayListAudioFragment(Activity activity) {
        this.activity = activity;
    }

    public PlayListAudioFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_play_list_audio, container, false);
        // Replaces any activity passed to the constructor, so the attached host is used from here
        // on.
        activity = getActivity();

        rvSongs = (RecyclerView) view.findViewById(R.id.rvSongs);

        sqlDatabase = new SqlDatabase(activity);

        list = new ArrayList<>();
        String query = "Select * from audio_data";
        Cursor cursor = sqlDatabase.readAudioData(query);
        Log.e("AudioListTest : ", " Cursor Count " + cursor.getCount());
        // With zero rows the list stays empty and no layout manager or adapter is set.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    AudioModel audioModel = new AudioModel();
                    audioModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                    audioModel.setId(cursor.getString(cursor.getColumnIndex("audio_id")));
                    // Duration and size are stored as text and parsed here; a null or non-numeric
                    // value throws NumberFormatException and the view is never returned.
                    audioModel.setDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex("duration"))));
                    audioModel.setSize(Long.parseLong(cursor.getString(cursor.getColumnIndex("size"))));
                    audioModel.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    audioModel.setData(cursor.getString(cursor.getColumnIndex("file")));
                    list.add(audioModel);
                } while (cursor.moveToNext());
                // Reverses the cursor's order so its last row is shown first; every position used
                // below refers to this reversed order.
                Collections.reverse(list);

                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
                rvSongs.setLayoutManager(mLayoutManager);
                rvSongs.setItemAnimator(new DefaultItemAnimator());

                audioListAdapter = new AudioListAdapter();

                rvSongs.setAdapter(audioListAdapter);

            }
        }
        // Closed on both the empty and the filled path, after all values have been copied into
        // models.
        cursor.close();
        return view;
    }

    private class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.MyViewHolder> {

        public AudioListAdapter() {
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.audio_list_adapter, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            String size = String.valueOf(list.get(position).getSize());
            // Converts bytes to decimal megabytes. For example, 3,456,789 bytes gives 3.456789,
            // which the "##.##" pattern shows as "3.46 Mb".
            double actualSize = Double.parseDouble(size) / 1000000;

            holder.tvAudioName.setText(list.get(position).getName());
            // Resolves to the adapter's own timeFormat, which shadows the fragment's and shows
            // minutes and seconds only.
            holder.tvTime.setText(timeFormat(list.get(position).getDuration()));
            holder.tvSize.setText(new DecimalFormat("##.##").format(actualSize) + " Mb");
            // Numbers rows from 1 for display, while position itself stays zero-based.
            holder.tvNumber.setText(String.valueOf(position + 1));

            // The listeners capture position at bind time; the notifyItemRangeChanged calls after
            // a removal rebind the later rows so their listeners get the shifted index.
            holder.flPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.gc();
                    Intent intent = new Intent(activity, AudioPlayerActivity.class);
                    // The player receives the chosen index along with the whole list under
                    // "AUDIO_LIST", so that index must match the list's current order.
                    intent.putExtra("position", position);
                    intent.putExtra("path", list.get(position).getData());
                    intent.putExtra("id", list.get(position).getId());
                    intent.putExtra("name", list.get(position).getName());
                    Bundle informacion = new Bundle();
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
         * Shows whole minutes and the seconds left over. For example, 3,725,000 ms gives "62:05".
         */
        private String timeFormat(long millis) {
            String hms = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millis),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
            return hms;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            /**
             * Views are looked up once per holder and reused whenever RecyclerView rebinds it to
             * another position.
             */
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
     * Builds a title-less dialog with a transparent background over the row at pos and wires its
     * four actions to that same index.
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

        // Single quotes are doubled so the id stays inside the SQL string literal
        String escapedId = String.valueOf(list.get(pos).getId()).replace("'", "''");
        // Checks whether the id still has a row in audio_data; if it does, the playlist label
        // switches to its remove wording.
        Cursor cursorFileCount = sqlDatabase.readData("Select * from audio_data where audio_id = '" + escapedId + "'");
        if (cursorFileCount.getCount() > 0) {
            // The label doubles as state: the playlist click below acts only when it reads "Remove
            // from playlist".
            tvPlayList.setText("Remove from playlist");
        }
        cursorFileCount.close();

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String filePath = list.get(pos).getData();
                File file = new File(filePath);
                // The file and its playlist row are removed first. DeleteTask then scans the path
                // and deletes the reported uri through the content resolver.
                file.delete();
                sqlDatabase.deleteAudioPlaylist(list.get(pos).getId());
                new DeleteTask(filePath, pos).execute();
                dialog.dismiss();
            }
        });

        tvPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes only the database row and list entry; the audio file on storage is
                // untouched.
                if (tvPlayList.getText().toString().equalsIgnoreCase("Remove from playlist")) {
                    sqlDatabase.deleteAudioPlaylist(list.get(pos).getId());
                    list.remove(pos);
                    audioListAdapter.notifyItemRemoved(pos);
                    // Rebinds every row from pos to the end so their numbers and captured
                    // positions follow the shift.
                    audioListAdapter.notifyItemRangeChanged(pos, list.size());
                    dialog.dismiss();
                }
                dialog.dismiss();
            }
        });

        tvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened before this dialog is dismissed, using the same list index.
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
     * Fills a second dialog with the stored fields of the row at poss; llCancel only closes it.
     */
    private void showInformation(int poss) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.layout_information);

        TextView tvPath = (TextView) dialog.findViewById(R.id.tvPath);
        tvPath.setText(list.get(poss).getData());

        TextView tvName = (TextView) dialog.findViewById(R.id.tvName);
        tvName.setText(list.get(poss).getName());

        TextView tvDate = (TextView) dialog.findViewById(R.id.tvDate);
        // date_added is stored in seconds; getDate expects milliseconds
        tvDate.setText(getDate(Long.parseLong(list.get(poss).getDate()) * 1000L, "dd/MM/yyyy hh:mm:ss.SSS"));

        TextView tvArt = (TextView) dialog.findViewById(R.id.tvArt);
        // Shows the model's artist value, which onCreateView never sets from the cursor.
        tvArt.setText(list.get(poss).getArtist());

        TextView tvSize = (TextView) dialog.findViewById(R.id.tvSize);
        // Integer division drops the fraction, so 3,456,789 bytes shows "3 Mb".
        tvSize.setText(String.valueOf(list.get(poss).getSize() / 1000000) + " Mb");

        TextView tvDur = (TextView) dialog.findViewById(R.id.tvDur);
        // Outside the adapter this resolves to the fragment's hours:minutes:seconds timeFormat.
        tvDur.setText(timeFormat(list.get(poss).getDuration()));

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
     * Formats an epoch time in milliseconds with the device's default time zone and locale,
     * through SimpleDateFormat and Calendar.getInstance.
     */
    public String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Splits the duration into hours, minutes left after whole hours, and seconds left after whole
     * minutes. For example, 3,725,000 ms gives 1, 62 - 60 = 2 and 3,725 - 3,720 = 5, so
     * "01:02:05".
     */
    private String timeFormat(long millis) {
        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        return hms;
    }

    /**
     * Runs the media scan off the UI thread and then removes the deleted row from the list on the
     * UI thread.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        /**
         * Path and index are copied at creation, so the task removes the index chosen when delete
         * was pressed.
         */
        String pathTemp;
        int posTemp;

        public DeleteTask(String path, int pos) {
            this.pathTemp = path;
            this.posTemp = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // scanFile only starts the scan and returns, so onPostExecute can run before the scan
            // callback.
            scanDeletedFile(pathTemp, posTemp);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread, where the list and adapter may be changed safely with respect
            // to RecyclerView layout.
            list.remove(posTemp);
            audioListAdapter.notifyItemRemoved(posTemp);
            audioListAdapter.notifyItemRangeChanged(posTemp, list.size());

        }
    }

    /**
     * Asks the system media scanner to rescan the deleted path, so its media entry can be deleted
     * when the scan finishes.
     */
    private void scanDeletedFile(String path, final int posi) {
        try {
            // The scan is asynchronous: the listener fires later on a scanner thread, not before
            // this call returns.
            MediaScannerConnection.scanFile(activity, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String allpath, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + allpath + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                            // Deletes the scanner's entry for the path from the content resolver;
                            // a file already gone scans to no uri and no entry.
                            if (uri != null) {
                                activity.getContentResolver().delete(uri, null, null);
                            }
                        }
                    });

        } catch (Exception e) {
            // Any exception while requesting the scan is only printed, and DeleteTask still
            // removes the list entry afterwards.
            e.printStackTrace();
        }
    }
}
