/*
 * Lists the audio files of one folder, named by the launching intent's "name" extra, and lets the
 * user play, delete, inspect or add each file to a playlist, or remove it from one. onCreate
 * queries all external MediaStore audio, keeps the rows whose parent folder name matches that
 * title ignoring case, and stores them as AudioModel objects in listSongs. The nested adapter
 * shows that list, and each row's buttons use the adapter position to index back into it, either
 * to open AudioPlayerActivity or to show an options dialog. The dialog looks up the SqlDatabase
 * playlist table to choose between add and remove. Delete removes the file, has the media scanner
 * drop its MediaStore entry, and takes the row out of the list and the adapter.
 */
package com.syvetec.dx2016;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syvetec.dx2016.model.AudioModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SelectedAudioSongActivity extends AppCompatActivity
{
    RecyclerView rvSongs;
    MediaPlayer myMediaPlayer;
    Cursor cursor;
    ListAdapter adapter;
    private int video_column_index;
    private int columm_size;
    private int columm_name;
    private int columm_date;
    private int columm_duration;
    private int columm_artist;
    private int album_columm_index;
    private int checkData;
    /**
     * Songs of the chosen folder, in cursor order. The adapter, both dialogs and DeleteTask all
     * read it by adapter position, so each removal must be followed by a notify call on
     * audioListAdapter.
     */
    ArrayList<AudioModel> listSongs;
    AudioListAdapter audioListAdapter;
    /**
     * Folder name from the "name" extra, used both as the heading and as the filter in onCreate.
     */
    String title;

    SqlDatabase sqlDatabase;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setStatusBarColor only exists from Lollipop on. The color shows only when system bar
        // backgrounds are drawn and the translucent status flag is cleared, which is why both
        // flags change first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.activity_video_watch_toolbar));
        }
        setContentView(R.layout.activity_selected_audio_song);
        rvSongs = (RecyclerView) findViewById(R.id.rvSongs);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The launching intent must carry extras with "name": getExtras returns null when there
        // are none, and this line would then throw.
        tvTitle.setText(getIntent().getExtras().getString("name"));
        title = getIntent().getExtras().getString("name");
        listSongs = new ArrayList<AudioModel>();
        sqlDatabase = new SqlDatabase(SelectedAudioSongActivity.this);
        showToolbar();

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        final String[] proj = {MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_ADDED};
        // There is no selection, so every external audio file comes back and the folder filter
        // runs in the loop below. A null sort order leaves the row order to the provider.
        cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        for (int i = 0; i < cursor.getCount();i++)
        {
            AudioModel tempModel = new AudioModel();
            cursor.moveToPosition(i);
            checkData = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            String filename = cursor.getString(checkData);
            // Takes the segment between the last two slashes. For example,
            // "/storage/emulated/0/Music/Rock/a.mp3" gives folderPath
            // "/storage/emulated/0/Music/Rock" and strFolder "Rock". Only the immediate parent is
            // compared, so files in subfolders are left out, and same-named folders in different
            // places all match.
            String folderPath = filename.substring(0, filename.lastIndexOf("/"));
            String strFolder = folderPath.substring(folderPath.lastIndexOf("/") + 1);
            if (strFolder.equalsIgnoreCase(title))
            {
                // Column indexes are looked up again for each matching row. getColumnIndexOrThrow
                // finds them because every column is in proj.
                video_column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                columm_size = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
                columm_name = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                columm_date = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED);
                columm_artist = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                album_columm_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
                columm_duration = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                String _id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                tempModel.setId(_id);
                tempModel.setData(cursor.getString(video_column_index));
                // Size and duration are read as text and parsed, so a null or non-numeric value in
                // either column ends onCreate with NumberFormatException.
                tempModel.setSize(Long.parseLong(cursor.getString(columm_size)));
                tempModel.setName(cursor.getString(columm_name));
                tempModel.setDuration(Integer.parseInt(cursor.getString(columm_duration)));
                tempModel.setArtist(cursor.getString(columm_artist));
                // DATE_ADDED is kept as raw text in seconds. showInformation parses and scales it.
                tempModel.setDate(cursor.getString(columm_date));
                listSongs.add(tempModel);
            }
        }

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(SelectedAudioSongActivity.this);
        rvSongs.setLayoutManager(mLayoutManager);
        rvSongs.setItemAnimator(new DefaultItemAnimator());
        // The adapter is created only after listSongs is filled, so the first layout already has
        // every row.
        audioListAdapter = new AudioListAdapter();
        rvSongs.setAdapter(audioListAdapter);


    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (mAdView != null)
        {
            // The ad view follows the activity lifecycle: it resumes here and is destroyed before
            // super.onDestroy releases the activity.
            mAdView.resume();
        }
    }

    @Override
    protected void onDestroy()
    {
        if (mAdView != null)
        {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context lets Calligraphy apply its configured fonts to every view
        // inflated in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Holds no data of its own. It renders the outer listSongs directly.
     */
    private class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.MyViewHolder>
    {
        public AudioListAdapter()
        {

        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_adapter, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position)
        {
            // Bytes divided by one million, so the label is in decimal megabytes.
            double actualSize = listSongs.get(position).getSize() / 1000000L;
            holder.tvAudioName.setText(listSongs.get(position).getName());
            // This calls the adapter's own minutes:seconds timeFormat, not the outer
            // hours:minutes:seconds one, so list rows and the info dialog format the same duration
            // differently.
            holder.tvTime.setText(timeFormat(listSongs.get(position).getDuration()));
            holder.tvSize.setText(String.valueOf(actualSize) + " Mb");
            // Row numbers are one-based.
            holder.tvNumber.setText(String.valueOf(position + 1));
            // The listener keeps the position it had at bind time. DeleteTask rebinds the rows
            // below a removal so these captured positions stay current.
            holder.flPlay.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    System.gc();
                    Intent intent = new Intent(SelectedAudioSongActivity.this, AudioPlayerActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("path", listSongs.get(position).getData());
                    intent.putExtra("id", listSongs.get(position).getId());
                    intent.putExtra("name", listSongs.get(position).getName());
                    Bundle informacion = new Bundle();
                    // The whole list goes along with the tapped position, so the player can index
                    // into the same order the user sees.
                    informacion.putSerializable("AUDIO_LIST", listSongs);
                    intent.putExtras(informacion);
                    startActivity(intent);
                }
            });

            holder.flOption.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    showOptionsDialog(position);
                }
            });

        }

        /**
         * Whole minutes and the seconds left over, so 3,725,000 ms gives "62:05".
         */
        private String timeFormat(long millis)
        {
            String hms = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millis),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
            return hms;
        }

        @Override
        public int getItemCount()
        {
            return listSongs.size();
        }

        /**
         * Finds a row's views once when it is inflated, so binding only sets text and listeners.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder
        {
            TextView tvAudioName;
            ImageView ivVideoThumbnail;
            TextView tvTime, tvSize, tvNumber;
            FrameLayout flPlay,flShare,flOption;

            public MyViewHolder(View itemView)
            {
                super(itemView);
                tvAudioName = (TextView) itemView.findViewById(R.id.tvAudioName);
                tvTime = (TextView) itemView.findViewById(R.id.tvAudioTime);
                tvSize = (TextView) itemView.findViewById(R.id.tvAudioSize);
                tvNumber = (TextView) itemView.findViewById(R.id.tvAudioNumber);
                ivVideoThumbnail = (ImageView) itemView.findViewById(R.id.ivVideoThumbnail);
                flPlay = (FrameLayout)itemView.findViewById(R.id.flPlay);
                flShare = (FrameLayout)itemView.findViewById(R.id.flShare);
                flOption = (FrameLayout)itemView.findViewById(R.id.flOption);

            }
        }
    }

    /**
     * Builds the per-song menu for the song at pos. Its four actions are delete, playlist toggle,
     * information and cancel.
     */
    private void showOptionsDialog(final int pos)
    {
        final Dialog dialog = new Dialog(SelectedAudioSongActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_layout);

        TextView tvDelete = (TextView) dialog.findViewById(R.id.tvDelete);
        final TextView tvPlayList = (TextView) dialog.findViewById(R.id.tvPlaylist);
        TextView tvInfo = (TextView) dialog.findViewById(R.id.tvInfo);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);

        // Any audio_data row carrying this song's MediaStore id means the song is already in the
        // playlist. The cursor is only counted, and closed right away.
        Cursor cursorFileCount = sqlDatabase.readData("Select * from audio_data where audio_id = '" + listSongs.get(pos).getId() + "'");
        if (cursorFileCount.getCount() > 0)
        {
            // The label doubles as the dialog's state: the playlist click compares this exact
            // text, so both strings must change together.
            tvPlayList.setText("Remove from playlist");
        }
        cursorFileCount.close();
        tvDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String filePath = listSongs.get(pos).getData();
                File file = new File(filePath);
                // The file is deleted before the background task asks the media scanner about the
                // same path.
                file.delete();

                // pos is handed over so DeleteTask removes the same index from listSongs after the
                // background step.
                new DeleteTask(filePath, pos).execute();
                dialog.dismiss();
            }
        });

        tvPlayList.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (tvPlayList.getText().toString().equalsIgnoreCase("Remove from playlist"))
                {
                    sqlDatabase.deleteAudioPlaylist(listSongs.get(pos).getId());
                } else
                {
                    Log.e("AudioListTest : ", " Audio Size" + listSongs.get(pos).getSize());
                    // Stores path, id, size, name, raw date and duration, with size and duration
                    // as text, and the literal "A" as the last argument.
                    sqlDatabase.insertAudioData(listSongs.get(pos).getData(), listSongs.get(pos).getId(), String.valueOf(listSongs.get(pos).getSize()), listSongs.get(pos).getName(), listSongs.get(pos).getDate(), String.valueOf(listSongs.get(pos).getDuration()), "A");
                }
                dialog.dismiss();
            }
        });

        tvInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showInformation(pos);
                dialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.d("DialogTest", " Position " + pos);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Carries one deletion's path and list position from the options dialog to the background scan
     * and then to the list update.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void>
    {

        String pathTemp;
        int posTemp;

        public DeleteTask(String path, int pos)
        {
            pathTemp = path;
            posTemp = pos;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {

            // scanFile returns before the scan finishes. The MediaStore delete in its callback can
            // therefore happen after onPostExecute has already updated the list.
            scanDeletedFile(pathTemp, posTemp);

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            // Removal is by index, so posTemp must still point at the deleted song when this runs.
            listSongs.remove(posTemp);
            audioListAdapter.notifyItemRemoved(posTemp);
            // notifyItemRemoved alone does not rebind the rows below, whose click listeners
            // captured their old position and whose number label shows position + 1. Rebinding
            // from posTemp onward shifts them all down by one.
            audioListAdapter.notifyItemRangeChanged(posTemp, listSongs.size());
        }
    }

    /**
     * Rescans the path and, once the scan is done, deletes the returned content uri from
     * MediaStore, so later queries no longer list the removed file.
     */
    private void scanDeletedFile(String path, int posi)
    {
        try
        {
            // With a null mime type array, the scanner infers each file's type from its extension.
            MediaScannerConnection.scanFile(SelectedAudioSongActivity.this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener()
            {
                @Override
                public void onScanCompleted(String path, Uri uri)
                {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                    // A file already gone from disk scans to no uri; there is then nothing to
                    // delete.
                    if (uri != null)
                    {
                        getContentResolver().delete(uri, null, null);
                    }


                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fills the information dialog from the song at poss.
     */
    private void showInformation(int poss)
    {
        final Dialog dialog = new Dialog(SelectedAudioSongActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.layout_information);

        TextView tvPath = (TextView) dialog.findViewById(R.id.tvPath);
        tvPath.setText(listSongs.get(poss).getData());

        TextView tvName = (TextView) dialog.findViewById(R.id.tvName);
        tvName.setText(listSongs.get(poss).getName());

        // date_added is stored in seconds; getDate expects milliseconds
        TextView tvDate = (TextView) dialog.findViewById(R.id.tvDate);
        // A non-numeric stored date would make Long.parseLong throw here before the dialog shows.
        tvDate.setText(getDate(Long.parseLong(listSongs.get(poss).getDate()) * 1000L, "dd/MM/yyyy hh:mm:ss.SSS"));

        TextView tvArt = (TextView) dialog.findViewById(R.id.tvArt);
        tvArt.setText(listSongs.get(poss).getArtist());

        TextView tvSize = (TextView) dialog.findViewById(R.id.tvSize);
        tvSize.setText(String.valueOf(listSongs.get(poss).getSize() / 1000000) + " Mb");

        TextView tvDur = (TextView) dialog.findViewById(R.id.tvDur);
        // This calls the outer three-field timeFormat, so a 3,725,000 ms song shows "01:02:05"
        // here but "62:05" in the list.
        tvDur.setText(timeFormat(listSongs.get(poss).getDuration()));

        LinearLayout llCancel = (LinearLayout) dialog.findViewById(R.id.llCancel);
        llCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Formats in the device's default time zone and locale, since both Calendar.getInstance and
     * this SimpleDateFormat constructor use them.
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

    /**
     * Shows whole hours, the minutes left over, then the seconds left over. For 3,725,000 ms:
     * hours 1, minutes 62 - 60 = 2, seconds 3725 - 3720 = 5, giving "01:02:05". %02d only sets a
     * minimum width, so 100 hours or more widens the first field.
     */
    private String timeFormat(long millis)
    {
        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        return hms;
    }

    /**
     * The action bar title is hidden because tvTitle in the layout already shows the folder name.
     * The back arrow behaves like the system back button.
     */
    private void showToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.angle_left));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }
}
