/*
 * Lists the videos whose parent folder name matches the "name" extra, taken from the MediaStore
 * external video table, in a RecyclerView with a banner ad. onCreate queries every video once,
 * keeps the rows whose last folder segment equals that title (ignoring case), and stores them in
 * listSongs. The adapter, the options dialog, the info dialog and DeleteTask all index into
 * listSongs by adapter position. Tapping a row's play area writes a history row and opens
 * VLActivity with the whole list; the options area opens a dialog to delete the file, add it to or
 * remove it from the playlist table, or show its details. Deleting removes the file from disk,
 * then a background task has the media scanner drop its store entry and removes the row from the
 * list.
 */
package com.syvetec.dx2016;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syvetec.dx2016.model.TempModelVideo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SelectedVideoFolderFilesActivity extends AppCompatActivity{

    /**
     * Built before listSongs is filled. It reads the outer list at bind time, so rows added later
     * still show once it is attached.
     */
    VideoListNewAdapter videoListNewAdapter;
    private AdView mAdView;
    SqlDatabase sqlDatabase;
    /**
     * Backing list for the screen. The positions handed to the dialogs and to DeleteTask are
     * indexes into this list, so they only hold until a row is removed.
     */
    ArrayList<TempModelVideo> listSongs ;
    String title;
    private RecyclerView rvVideoSongs;
    private int checkData;
    /**
     * Column indexes are looked up again for each matching row and kept here, though they depend
     * only on the projection.
     */
    private int video_column_index;
    private int columm_size;
    private int columm_name;
    private int columm_date;
    private int columm_artist;
    private int album_columm_index;
    private int columm_duration;
    Cursor videocursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.activity_video_watch_toolbar));
        }
        setContentView(R.layout.activity_dir_song);
        showToolbar();
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        rvVideoSongs = (RecyclerView)findViewById(R.id.rvSpaces);
        tvTitle.setText(getIntent().getExtras().getString("name"));
        title = getIntent().getExtras().getString("name");

        videoListNewAdapter = new VideoListNewAdapter();
        sqlDatabase = new SqlDatabase(SelectedVideoFolderFilesActivity.this);
        listSongs = new ArrayList<>();
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        String[] proj = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME,MediaStore.Video.Media.ALBUM,MediaStore.Video.Media.ARTIST,MediaStore.Video.Media.DURATION,MediaStore.Video.Media.SIZE,MediaStore.Video.Media.DATE_TAKEN};

        // managedQuery ties the cursor to the activity lifecycle. With no selection and no sort
        // order, every external video comes back in the store's default order, and the folder
        // filter runs in Java below.
        videocursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null,
                null, null);

        Log.d("CursorTest", " Count : "+videocursor.getCount());

        for (int i = 0; i < videocursor.getCount(); i++) {
            TempModelVideo tempModel = new TempModelVideo();
            videocursor.moveToPosition(i);
            // Thumbnails.DATA and Media.DATA both name the "_data" column, so this reads the
            // video's file path.
            checkData = videocursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);
            String filename = videocursor.getString(checkData);

            // For "/storage/emulated/0/Movies/Trip/a.mp4", folderPath becomes
            // "/storage/emulated/0/Movies/Trip" and strFolder becomes "Trip". A path with no slash
            // makes lastIndexOf return -1, and substring(0, -1) throws.
            String folderPath= filename.substring(0,filename.lastIndexOf("/")); // remove file name from path
            String strFolder = folderPath.substring(folderPath.lastIndexOf("/")+1); // take out folder name from path

            // Only the last folder segment is compared, so same-named folders under different
            // parents are merged into one list.
            if (strFolder.equalsIgnoreCase(title)){
                //Fetching more details of videos
                video_column_index = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                columm_size = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                columm_name = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                columm_date = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
                columm_artist = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST);
                album_columm_index = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM);
                columm_duration = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);

                // Every value is stored as a string. Binding and the info dialog later parse size
                // and duration with Long.parseLong, so those columns must hold digits.
                tempModel.setData(videocursor.getString(video_column_index));
                tempModel.setSize(videocursor.getString(columm_size));
                tempModel.setName(videocursor.getString(columm_name));
                tempModel.setDuration(videocursor.getString(columm_duration));
                tempModel.setAlbum(videocursor.getString(album_columm_index));
                tempModel.setArtist(videocursor.getString(columm_artist));
                tempModel.setDate(videocursor.getString(columm_date));
                listSongs.add(tempModel);

            }

        }


        // The adapter is attached only after the loop, so the first layout already sees the full
        // list.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvVideoSongs.setLayoutManager(mLayoutManager);
        rvVideoSongs.setItemAnimator(new DefaultItemAnimator());
        rvVideoSongs.setAdapter(videoListNewAdapter);
    }
    private void showToolbar()
    {
        // The toolbar's own title is hidden because tvTitle already shows the folder name. The
        // navigation arrow just runs onBackPressed.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.angle_left));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }
    @Override
    protected void onResume() {
        // Resume the AdView.
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }
    @Override
    protected void onDestroy() {
        // Destroy the AdView.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    /**
     * Turns milliseconds into zero-padded hours, minutes and seconds. For 3,725,000 ms: hours 1,
     * minutes 62 − 60 = 2, seconds 3725 − 3720 = 5, giving "01:02:05". Hours do not wrap, so 100
     * hours prints as "100:…".
     */
    private String timeFormat(long times)
    {
        String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(times),
                TimeUnit.MILLISECONDS.toMinutes(times) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(times)),
                TimeUnit.MILLISECONDS.toSeconds(times) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(times)));
        return hms;
    }
    /**
     * pos is the adapter position captured when the row was bound. Every action in this dialog
     * reads listSongs at that index when it is clicked.
     */
    private void showOptionsDialog(final int pos) {
        final Dialog dialog = new Dialog(SelectedVideoFolderFilesActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_layout);
        TextView tvDelete = (TextView) dialog.findViewById(R.id.tvDelete);
        final TextView tvPlayList = (TextView) dialog.findViewById(R.id.tvPlaylist);
        TextView tvInfo = (TextView)dialog.findViewById(R.id.tvInfo);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);


        // Paths that contain a single quote only get a toast and no dialog. The lookup below
        // places the path inside a quoted SQL literal, which a quote would end early.
        if (listSongs.get(pos).getData().contains("'"))
        {
            Toast.makeText(SelectedVideoFolderFilesActivity.this, "Please Rename ", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Any row in video_data for this file means it is already in the playlist, so the
            // label changes. The playlist click reads that label back to choose between delete and
            // insert.
            Cursor cursorFileCount = sqlDatabase.readData("Select * from video_data where file = '" + listSongs.get(pos).getData() + "'");
            if (cursorFileCount.getCount() > 0) {
                tvPlayList.setText("Remove from playlist");
            }
            cursorFileCount.close();
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file is deleted on the UI thread first. DeleteTask then updates the
                    // media store and the list whether or not delete returned true.
                    String filePath = listSongs.get(pos).getData();
                    Log.d("FilePath :"," Path "+filePath);
                    File file = new File(filePath);
                    boolean deleted = file.delete();
                    Log.d("FilePath :"," Boolean "+deleted);


                    new DeleteTask(filePath,pos).execute();


                    dialog.dismiss();
                }
            });
            tvPlayList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label set when the dialog opened decides the action, so the choice
                    // reflects the table as it was at that moment.
                    if (tvPlayList.getText().toString().equalsIgnoreCase("Remove from playlist"))
                    {
                        sqlDatabase.deletePlaylist(listSongs.get(pos).getData());
                    }
                    else
                    {
                        sqlDatabase.insertData(listSongs.get(pos).getData(), "F", listSongs.get(pos).getSize(), listSongs.get(pos).getName(), listSongs.get(pos).getDate(), listSongs.get(pos).getDuration(), listSongs.get(pos).getArtist());
                    }

                    dialog.dismiss();
                }
            });
            tvInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The info dialog opens before this one is dismissed. It reads the row again
                    // from listSongs, so it shows the same position.
                    showInformation(pos);
                    dialog.dismiss();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("DialogTest", " Position "+pos);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Carries the deleted path and its list position to the background thread. The list is changed
     * only in onPostExecute, on the UI thread, where the adapter may be notified.
     */
    private class DeleteTask extends AsyncTask<Void,Void,Void>
    {

        String  pathTemp;
        int posTemp;
        public DeleteTask(String path, int pos)
        {
            pathTemp = path;
            posTemp = pos;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // This only starts the scan. scanFile returns at once and its callback runs later, so
            // the row can leave the list before the store entry is deleted.
            scanDeletedFile(pathTemp, posTemp);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // posTemp was captured when the dialog opened, so removing it shifts every later row
            // up by one. notifyItemRangeChanged rebinds those rows so their click listeners pick
            // up their new positions.
            listSongs.remove(posTemp);
            videoListNewAdapter.notifyItemRemoved(posTemp);
            videoListNewAdapter.notifyItemRangeChanged(posTemp, listSongs.size());

        }
    }

    /**
     * Errors from starting the scan are printed and swallowed, so a failure leaves the store entry
     * in place without telling the user.
     */
    private void scanDeletedFile(final String path, final int posi) {

        try {
            MediaScannerConnection.scanFile(SelectedVideoFolderFilesActivity.this,
                    new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            // The scan hands back the media store Uri for this path, and deleting
                            // through the content resolver removes that entry so the video stops
                            // showing in media queries. A file already gone from disk scans to
                            // no Uri, and there is nothing to delete.
                            if (uri != null) {
                                getContentResolver().delete(uri, null, null);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the outer listSongs directly instead of keeping its own copy. Its count and contents
     * follow the removals DeleteTask makes.
     */
    private class VideoListNewAdapter extends RecyclerView.Adapter<VideoListNewAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_video_list, parent, false);

            return new MyViewHolder(itemView);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            System.gc();
            // The number shown is 1-based, so position 0 reads "1".
            int pos = position+1;
            holder.tvNumber.setText(String.valueOf(pos));
            holder.tvVideoName.setText(listSongs.get(position).getName());
            holder.tvArtName.setText(listSongs.get(position).getArtist());
            // DURATION is in milliseconds and is shown through timeFormat, for example 3,725,000
            // becomes "01:02:05".
            holder.tvTime.setText(timeFormat(Long.parseLong(listSongs.get(position).getDuration())));
            // SIZE is in bytes. Integer division by 1,000,000 drops the remainder, so 2,500,000
            // shows "2 Mb" and anything under a million shows "0 Mb".
            holder.tvSize.setText(String.valueOf(Long.parseLong(listSongs.get(position).getSize()) / 1000000) + " Mb");

            // Listeners are reattached on every bind, so each one captures the position of the row
            // currently shown by this holder.
            holder.flPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any audio playing through the shared player is stopped before the video
                    // screen opens.
                    if (StaticVariables.player != null && StaticVariables.player.isPlaying()) {
                        StaticVariables.player.stop();
                    }
                    Intent intent = new Intent(SelectedVideoFolderFilesActivity.this, VLActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("path", listSongs.get(position).getData());
                    intent.putExtra("name", listSongs.get(position).getName());
                    Bundle informacion = new Bundle();
                    // The whole folder list travels in the intent along with the tapped position.
                    // This requires ArrayList and every TempModelVideo in it to be Serializable.
                    informacion.putSerializable("VIDEO_LIST", listSongs);
                    intent.putExtras(informacion);
                    // The history row is written before the activity starts, so it is recorded
                    // even if playback later fails.
                    sqlDatabase.insertHistoryData(listSongs.get(position).getData(), "F", listSongs.get(position).getSize(), listSongs.get(position).getName(), listSongs.get(position).getDate(), listSongs.get(position).getDuration(), listSongs.get(position).getArtist(), "V");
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
                public void onClick(View v) {
                }
            });
            // Glide decodes the thumbnail from the local video file itself rather than from a
            // MediaStore thumbnail.
            Glide.with(SelectedVideoFolderFilesActivity.this)
                    .load(new File(listSongs.get(position).getData()))
                    .into(holder.ivVideoThumbnail);
        }

        @Override
        public int getItemCount() {
            return listSongs.size();
        }

        /**
         * Looks up each child view once per inflated row, so binding only sets text and listeners.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvVideoName;
            TextView tvArtName;
            TextView tvTime;
            TextView tvSize;
            TextView tvNumber;
            ImageView ivVideoThumbnail;
            FrameLayout flPlay;
            FrameLayout flOption;
            FrameLayout flShare;

            public MyViewHolder(View view) {
                super(view);
                tvVideoName = (TextView) view.findViewById(R.id.tvVideoName);
                tvArtName = (TextView) view.findViewById(R.id.tvArtName);
                tvTime = (TextView) view.findViewById(R.id.tvTime);
                tvSize = (TextView) view.findViewById(R.id.tvSize);
                tvNumber = (TextView) view.findViewById(R.id.tvNumber);
                ivVideoThumbnail = (ImageView)view.findViewById(R.id.ivVideoThumbnail);
                flPlay = (FrameLayout)view.findViewById(R.id.flPlay);
                flOption = (FrameLayout) view.findViewById(R.id.flOption);
                flShare = (FrameLayout) view.findViewById(R.id.flShare);
            }
        }
    }
    /**
     * Fills a second dialog from the row at poss. The same parsing rules as binding apply, so size
     * and duration must be numeric strings.
     */
    private void showInformation(int poss)
    {
        final Dialog dialog = new Dialog(SelectedVideoFolderFilesActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.layout_information);

        TextView tvPath = (TextView) dialog.findViewById(R.id.tvPath);
        tvPath.setText(listSongs.get(poss).getData());

        TextView tvName =  (TextView) dialog.findViewById(R.id.tvName);
        tvName.setText(listSongs.get(poss).getName());

        TextView tvDate = (TextView) dialog.findViewById(R.id.tvDate);
        // DATE_TAKEN is treated as epoch milliseconds and shown on a 12-hour clock. A video with
        // none leaves the date empty.
        if (listSongs.get(poss).getDate() != null) {
            tvDate.setText(getDate(Long.parseLong(listSongs.get(poss).getDate()), "dd/MM/yyyy hh:mm:ss.SSS") );
        }

        TextView tvArt = (TextView) dialog.findViewById(R.id.tvArt);
        tvArt.setText(listSongs.get(poss).getArtist() );

        TextView tvSize = (TextView) dialog.findViewById(R.id.tvSize);
        // Same byte-to-megabyte integer division as in the list rows.
        tvSize.setText(String.valueOf(Long.parseLong(listSongs.get(poss).getSize()) / 1000000) + " Mb" );

        TextView tvDur = (TextView) dialog.findViewById(R.id.tvDur);
        tvDur.setText(timeFormat(Long.parseLong(listSongs.get(poss).getDuration())) );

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
     * Both SimpleDateFormat and Calendar use the device's default locale and time zone, so the
     * same timestamp prints differently across devices.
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

}
