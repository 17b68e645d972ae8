/*
 * Plays the songs of a list handed over in the launching intent, one at a time, through the shared
 * StaticVariables.player, and keeps the index being played in StaticVariables.songPosition.
 * onCreate reads the extras, binds the views, restores the shuffle and loop modes from PrefManager
 * and starts the song at the given index through positionedSongPlay. positionedSongPlay records
 * the song in SqlDatabase and hands a MediaStore content URI to playSong. Buttons, the completion
 * listener and both seek bars all go through that pair of methods, so songPosition and the saved
 * mode strings are the state they share. A Handler re-posts updateTime every second to refresh the
 * progress bar and the remaining-time label.
 */
package com.syvetec.dx2016;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syvetec.dx2016.model.AudioModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Serves as the click listener for every player button itself, and onClick dispatches on the view
 * id.
 */
public class AudioPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Progress is in whole seconds, not milliseconds: its max is the duration divided by 1000, and
     * a user drag is multiplied back by 1000 before seeking.
     */
    SeekBar seekBar;
    ImageView ivPrev,ivNext,ivForward, ivBackward, ivShuffle,ivLoop, ivAudioPlay;
    TextView tvTime, tvAudioDuration,tvCurrent,tvPrev,tvNext;

    /**
     * Mirrors the STREAM_MUSIC volume, and its range is that stream's own maximum, so each unit of
     * progress is one volume step.
     */
    CircularSeekBar seekVolume;

    /**
     * Created together with the activity on the main thread, so updateTime runs there and may
     * touch the views.
     */
    Handler handler = new Handler();

    /**
     * Flipped only by the play/pause button and set true again by Next and Previous; the
     * completion listener leaves it as it is.
     */
    private boolean isPlaying=true;

    private int seekForwardTime = 5000; // 5000 milliseconds
    private int seekBackwardTime = 5000;
    AudioManager audioManager;

    String path,title;
    String _id;

    /**
     * Passed as a serializable extra, and every index used here, songPosition included, has to
     * fall inside it.
     */
    ArrayList<AudioModel> list;
    int pos;

    Cursor cursor;

    SqlDatabase sqlDatabase;
    /**
     * Holds the modes as strings: shuffle is "0" or "1"; loop is "0" for off, "1" for repeat one,
     * and any other value, written as "2", for repeat all.
     */
    PrefManager prefManager;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor only takes effect when the window draws its system bar backgrounds and
        // the status bar is not translucent, hence the two flag changes first; the call exists
        // from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.activity_video_watch_toolbar));
        }
        setContentView(R.layout.activity_audio_player);

        prefManager = new PrefManager(this);
        sqlDatabase= new SqlDatabase(this);
        path = getIntent().getExtras().getString("path");
        title = getIntent().getExtras().getString("name");
        pos = getIntent().getExtras().getInt("position");
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Seeds the shared index from the extra, and from here on songPosition, not the pos field,
        // decides which song comes next.
        StaticVariables.songPosition = pos;

        _id = getIntent().getExtras().getString("id");

        list = (ArrayList<AudioModel>) getIntent().getSerializableExtra("AUDIO_LIST");

        ivNext=(ImageView)findViewById(R.id.ivNext);
        ivBackward = (ImageView)findViewById(R.id.ivBackward);
        ivForward = (ImageView)findViewById(R.id.ivForward);
        ivShuffle = (ImageView)findViewById(R.id.ivShuffle);
        ivLoop =(ImageView)findViewById(R.id.ivLoop);
        ivAudioPlay = (ImageView) findViewById(R.id.ivAudioPlay);
        tvTime = (TextView) findViewById(R.id.tvCurrentTime);
        tvAudioDuration = (TextView) findViewById(R.id.tvAudioDuration);
        tvCurrent=(TextView)findViewById(R.id.tvCurrent);
        tvNext=(TextView)findViewById(R.id.tvNext);
        tvPrev=(TextView)findViewById(R.id.tvPrev);

        ivNext.setOnClickListener(this);


        ivPrev=(ImageView)findViewById(R.id.ivPrev);

        ivBackward.setOnClickListener(this);
        ivForward.setOnClickListener(this);
        ivPrev.setOnClickListener(this);
        ivShuffle.setOnClickListener(this);
        ivLoop.setOnClickListener(this);
        ivAudioPlay.setOnClickListener(this);

       audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        seekVolume = (CircularSeekBar)findViewById(R.id.seekVolume);

        // Both values come from the music stream, so the dial opens at the device's current
        // volume.
        seekVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setPadding(0,0,0,0);
        // Restores the mode icons before the first song starts and writes "0" for any missing
        // mode, so later string comparisons in onClick and onCompletion find a value.
        setStartValues();
        showToolbar();


        positionedSongPlay(StaticVariables.songPosition);


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Only drags by the user seek, because setProgress calls from updateTime
                    // arrive here with fromUser false. Example: dragging to 75 seeks to 75000 ms.
                    if (fromUser && StaticVariables.player != null && StaticVariables.player.isPlaying()) {
                        StaticVariables.player.seekTo(progress * 1000);
                    }

                } catch (Exception e) {
                    Log.d("AudioTest ", "--------------Exception ---- 2 ------ " + e);
                }
            }
        });


        seekVolume.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {

                try {
                    if (fromUser && StaticVariables.player != null) {
                        // The float progress is truncated to a whole volume step, and flags 0
                        // changes the volume without showing the system volume panel.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)progress, 0);
                    }
                } catch (Exception e) {
                    Log.d("AudioTest ", "--------------Exception ---- 2 ------ " + e);
                }
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }
    }

    private void setStartValues() {

        // A missing shuffle value counts as off and is saved as "0".
        if (prefManager.getKeyShuffle() == null) {
            ivShuffle.setImageResource(R.drawable.shuffle);
            prefManager.setKeyShuffle("0");
            tvNext.setVisibility(View.VISIBLE);
            tvPrev.setVisibility(View.VISIBLE);
        }else{
            if (prefManager.getKeyShuffle().equals("1")) {
                ivShuffle.setImageResource(R.drawable.shuffle_on);
                tvNext.setVisibility(View.GONE);
                tvPrev.setVisibility(View.GONE);
            }else{
                ivShuffle.setImageResource(R.drawable.shuffle);
                tvNext.setVisibility(View.VISIBLE);
                tvPrev.setVisibility(View.VISIBLE);
            }
        }


        // The loop check runs after the shuffle one, so repeat-one ("1") hides the neighbour
        // labels even when the shuffle branch made them visible.
        if (prefManager.getKeyLoop() == null) {
            ivLoop.setImageResource(R.drawable.loop_off);
            prefManager.setKeyLoop("0");
        }else{
            if(prefManager.getKeyLoop().equals("0")){
                ivLoop.setImageResource(R.drawable.loop_off);
            }else if(prefManager.getKeyLoop().equals("1")){
                ivLoop.setImageResource(R.drawable.loop_2);
                tvNext.setVisibility(View.GONE);
                tvPrev.setVisibility(View.GONE);
            }else{
                ivLoop.setImageResource(R.drawable.loop_all);
            }
        }


    }

    /**
     * Makes pos the current song: shows its name, refreshes the neighbour labels, records a
     * history row tagged "A", then plays the song from its MediaStore id. The neighbour labels are
     * read from StaticVariables.songPosition rather than from pos, so they match only when the
     * caller sets the shared index first. The shuffle paths set it afterwards and hide the labels
     * instead.
     */
    private void positionedSongPlay(int pos) {


        Log.d("AudioTest ", " Position " + pos);

        // update UI
        tvCurrent.setText(list.get(pos).getName());
        getNextSong();
        getPrevSong();

        //add to db
        sqlDatabase.insertAudioHistoryData(list.get(pos).getData(), list.get(pos).getId(), String.valueOf(list.get(pos).getSize()),
                list.get(pos).getName(), list.get(pos).getDate(), String.valueOf(list.get(pos).getDuration()), "A");


        //build content uri from MediaStore id
        Uri playableUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                list.get(pos).getId());


        // StaticVariables.player must be non-null on entry. A playing instance is stopped,
        // released and replaced by a fresh one; an idle one is reused, and playSong resets it
        // either way.
        if (StaticVariables.player.isPlaying()) {
            StaticVariables.player.stop();
            StaticVariables.player.release();
            StaticVariables.player = null;
            StaticVariables.player = new MediaPlayer();

            playSong(playableUri);
        } else {
            playSong(playableUri);
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // The song goes on playing, but this screen's ticker stops with it.
        handler.removeCallbacks(updateTime);
        super.onDestroy();
    }

    /**
     * Prepares the player synchronously with prepare() on the calling thread and then starts it;
     * started becomes true only once all of those calls have got through.
     */
    private void playSong(Uri playableUri) {
        boolean started = false;
        try {

            StaticVariables.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            StaticVariables.player.reset();
            StaticVariables.player.setDataSource(this, playableUri);
            StaticVariables.player.prepare();
            StaticVariables.player.start();
            started = true;

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // Toasts when the song could not be opened and started. In that case the return skips
            // attaching listeners, and a return in finally also discards any uncaught exception
            // from the try.
            if (StaticVariables.player == null || !started) {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        StaticVariables.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {


                // Example: a duration of 215400 ms gives 215 s, so the bar's max is 215 and the
                // label reads " / 03:35".
                int duration = StaticVariables.player.getDuration();
                int dursec = duration / 1000;

                //set max value
                seekBar.setMax(dursec);

                //set total time on textview
                int sec = dursec % 60;
                int min = dursec / 60;
                tvAudioDuration.setText(" / "+convert(min) + ":" + convert(sec));


                // One ticker at a time: the previous song's is replaced.
                handler.removeCallbacks(updateTime);
                handler.post(updateTime);

            }
        });
        // Chooses what follows by loop mode. With "0", it shuffles or advances and stops after the
        // last track. With "1", it replays the same index with Next and Previous disabled. Any
        // other value shuffles or advances and wraps from the last track back to 0.
        StaticVariables.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                if (prefManager.getKeyLoop().equals("0")) {

                    tvNext.setVisibility(View.VISIBLE);
                    tvPrev.setVisibility(View.VISIBLE);

                    if (prefManager.getKeyShuffle().equals("1")) {

                        int randomPosition = genrateRandomNumber();
                        positionedSongPlay(randomPosition);
                        StaticVariables.songPosition = randomPosition;

                        tvNext.setVisibility(View.GONE);
                        tvPrev.setVisibility(View.GONE);

                    }else{

                        // At the last index nothing is started, so playback ends with the list.
                        if (StaticVariables.songPosition < list.size() - 1) {

                            StaticVariables.songPosition++;
                            positionedSongPlay(StaticVariables.songPosition);

                            tvNext.setVisibility(View.VISIBLE);
                            tvPrev.setVisibility(View.VISIBLE);
                        }
                    }

                }else if (prefManager.getKeyLoop().equals("1")) {

                    ivNext.setEnabled(false);
                    ivNext.setAlpha(0.5f);
                    ivPrev.setEnabled(false);
                    ivPrev.setAlpha(0.5f);

                    positionedSongPlay(StaticVariables.songPosition);

                    tvNext.setVisibility(View.GONE);
                    tvPrev.setVisibility(View.GONE);

                }else{

                    tvNext.setVisibility(View.VISIBLE);
                    tvPrev.setVisibility(View.VISIBLE);

                    if (prefManager.getKeyShuffle().equals("1")) {

                        int randomPosition = genrateRandomNumber();
                        positionedSongPlay(randomPosition);
                        StaticVariables.songPosition = randomPosition;

                        tvNext.setVisibility(View.GONE);
                        tvPrev.setVisibility(View.GONE);

                    }else{

                        if (StaticVariables.songPosition < list.size() - 1) {

                            StaticVariables.songPosition++;
                            positionedSongPlay(StaticVariables.songPosition);

                            tvNext.setVisibility(View.VISIBLE);
                            tvPrev.setVisibility(View.VISIBLE);
                        }else{
                            // Repeat-all wraps around: with 5 tracks, finishing index 4 restarts
                            // at index 0.
                            StaticVariables.songPosition = 0;
                            positionedSongPlay(StaticVariables.songPosition);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the remaining time, computed from whole seconds: a duration of 215400 ms and a
     * position of 62900 ms give 215 - 62 = 153 s, shown as 02:33. The runnable re-posts itself
     * every 1000 ms until it is removed, while an exception skips the re-post and stops the
     * ticker.
     */
    final Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            try {
                if (StaticVariables.player.getCurrentPosition() < StaticVariables.player.getDuration()) {

                    int time = StaticVariables.player.getDuration() / 1000 - StaticVariables.player.getCurrentPosition() / 1000;
                    int sec = time % 60;
                    int min = time / 60;

                    seekBar.setProgress(StaticVariables.player.getCurrentPosition() / 1000);

                    //set remaining time on textview
                    tvTime.setText(convert(min) + ":" + convert(sec));
                }
                handler.postDelayed(this, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Pads a value to two digits for the clock labels: 5 gives "05", and 12 stays "12".
     */
    public static String convert(int t) {
        return t < 10 ? "0" + t : "" + t;
    }


    @Override
    public void onBackPressed() {
        // Also reached from the toolbar's back arrow set up in showToolbar.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            //handle play pause event
            case R.id.ivAudioPlay:

                // Toggles on the local flag rather than asking the player, so the icon and the
                // flag stay paired.
                if (isPlaying) {
                    StaticVariables.player.pause();
                    ivAudioPlay.setImageResource(R.drawable.ic_video_play);
                    isPlaying = false;
                }else{
                    StaticVariables.player.start();
                    ivAudioPlay.setImageResource(R.drawable.ic_video_pause);
                    isPlaying=true;
                }
                break;


            //handle seek operation
            case R.id.ivForward:
                // Example: at 118000 ms of a 120000 ms song, 123000 would pass the end, so the
                // player seeks to 120000.
                int curForward = StaticVariables.player.getCurrentPosition();

                // check if seekForward time is lesser than song duration
                if (curForward + seekForwardTime <= StaticVariables.player.getDuration()) {
                    // forward song
                    StaticVariables.player.seekTo(curForward + seekForwardTime);
                } else {
                    StaticVariables.player.seekTo(StaticVariables.player.getDuration());
                }

                break;

            case R.id.ivBackward:

                int curBackward = StaticVariables.player.getCurrentPosition();
                // seek back if the result stays at or above 0, otherwise go to the start
                if (curBackward - seekBackwardTime >= 0) {
                    // backward song
                    StaticVariables.player.seekTo(curBackward - seekBackwardTime);
                } else {
                    // Example: at 3000 ms, 3000 - 5000 is negative, so playback restarts at 0.
                    StaticVariables.player.seekTo(0);
                }

                break;

            //handle Shuffle Operation
            case R.id.ivShuffle:

                // Turning shuffle on hides the neighbour labels, since the next song is then drawn
                // at random; a null value counts as off.
                if (prefManager.getKeyShuffle()==null || prefManager.getKeyShuffle().equals("0")) {

                    prefManager.setKeyShuffle("1");
                    ivShuffle.setImageResource(R.drawable.shuffle_on);

                    tvNext.setVisibility(View.GONE);
                    tvPrev.setVisibility(View.GONE);


                    // Shuffle and repeat-one are not kept together: turning shuffle on moves
                    // repeat-one to repeat-all ("2") and re-enables Next and Previous, which
                    // repeat-one had greyed out.
                    if (prefManager.getKeyLoop().equals("1")) {

                        prefManager.setKeyLoop("2");
                        ivLoop.setImageResource(R.drawable.loop_all);

                        ivNext.setEnabled(true);
                        ivNext.setAlpha(1f);
                        ivPrev.setEnabled(true);
                        ivPrev.setAlpha(1f);

                    }


                }else{

                    prefManager.setKeyShuffle("0");
                    ivShuffle.setImageResource(R.drawable.shuffle);

                    tvNext.setVisibility(View.VISIBLE);
                    tvPrev.setVisibility(View.VISIBLE);
                }
                break;

            //handle Loop Operation
            case R.id.ivLoop:

                // Cycles the loop mode from off to repeat one, then repeat all, then off again; a
                // null value counts as off.
                if (prefManager.getKeyLoop()==null || prefManager.getKeyLoop().equals("0")) {
                    prefManager.setKeyLoop("1");

                    ivLoop.setImageResource(R.drawable.loop_2);

                    ivNext.setEnabled(false);
                    ivNext.setAlpha(0.5f);
                    ivPrev.setEnabled(false);
                    ivPrev.setAlpha(0.5f);

                    tvNext.setVisibility(View.GONE);
                    tvPrev.setVisibility(View.GONE);

                    // Repeat-one switches shuffle off, the reverse of the rule in the shuffle
                    // case.
                    if (prefManager.getKeyShuffle().equals("1")) {
                        prefManager.setKeyShuffle("0");
                        ivShuffle.setImageResource(R.drawable.shuffle);

                    }

                }else{

                   if(prefManager.getKeyLoop().equals("1")) {

                       prefManager.setKeyLoop("2");
                       ivLoop.setImageResource(R.drawable.loop_all);

                       ivNext.setEnabled(true);
                       ivNext.setAlpha(1f);
                       ivPrev.setEnabled(true);
                       ivPrev.setAlpha(1f);

                       // Entering repeat-all also switches shuffle off, so the neighbour labels
                       // end up visible.
                       prefManager.setKeyShuffle("0");
                       ivShuffle.setImageResource(R.drawable.shuffle);


                       if (prefManager.getKeyShuffle().equals("1")) {
                           tvNext.setVisibility(View.GONE);
                           tvPrev.setVisibility(View.GONE);

                       } else {
                           tvNext.setVisibility(View.VISIBLE);
                           tvPrev.setVisibility(View.VISIBLE);
                       }


                   }else{


                       // Leaving repeat-all returns to off without touching shuffle.
                       prefManager.setKeyLoop("0");
                       ivLoop.setImageResource(R.drawable.loop_off);

                       ivNext.setEnabled(true);
                       ivNext.setAlpha(1f);
                       ivPrev.setEnabled(true);
                       ivPrev.setAlpha(1f);

                   }
                }

                break;

            //handle Next Operation
            case R.id.ivNext:

                // Does nothing at the last index. Otherwise the following song plays; example with
                // 5 tracks: from 3 the position becomes 4.
                if (StaticVariables.songPosition < list.size() - 1) {

                    ivAudioPlay.setImageResource(R.drawable.ic_video_pause);
                    isPlaying=true;

                    if (prefManager.getKeyShuffle().equals("0")) {

                        tvNext.setVisibility(View.VISIBLE);
                        tvPrev.setVisibility(View.VISIBLE);

                        StaticVariables.songPosition++;
                        positionedSongPlay(StaticVariables.songPosition);

                    }else {
                        ivAudioPlay.setImageResource(R.drawable.ic_video_pause);
                        isPlaying = true;

                        // In shuffle mode Next still needs songPosition below the last index
                        // before it draws a random one, and the draw may return the current index.
                        int randomPosition = genrateRandomNumber();
                        positionedSongPlay(randomPosition);
                        StaticVariables.songPosition = randomPosition;

                        tvNext.setVisibility(View.GONE);
                        tvPrev.setVisibility(View.GONE);

                    }
                }
                break;

            //handle Previous Operation
            case R.id.ivPrev:

                // Unlike Next, Previous wraps around: with 5 tracks, going back from index 0 lands
                // on index 4.
                if (prefManager.getKeyShuffle().equals("0")) {


                    ivAudioPlay.setImageResource(R.drawable.ic_video_pause);
                    isPlaying=true;

                    StaticVariables.songPosition--;

                    if (StaticVariables.songPosition < 0) {
                        StaticVariables.songPosition = list.size() - 1;
                        positionedSongPlay(StaticVariables.songPosition);

                    } else {
                        positionedSongPlay(StaticVariables.songPosition);
                    }

                }else {
                    ivAudioPlay.setImageResource(R.drawable.ic_video_pause);
                    isPlaying = true;

                    // In shuffle mode Previous draws a random index in the same way Next does,
                    // with no bound check first.
                    int randomPosition = genrateRandomNumber();
                    positionedSongPlay(randomPosition);
                    StaticVariables.songPosition = randomPosition;

                    tvNext.setVisibility(View.GONE);
                    tvPrev.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void showToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tbAudioPlayer);
        setSupportActionBar(toolbar);
        // Hides the title and replaces the navigation icon with a back arrow whose click runs
        // onBackPressed.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.angle_left));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns an index from 0 to list.size() - 1 inclusive, because nextInt(max - min + 1) + min
     * reduces to nextInt(size). Example: 5 tracks give 0 to 4. The list must not be empty, since
     * nextInt rejects a bound of 0.
     */
    private int genrateRandomNumber() {

        int min = 0;
        int max = list.size() - 1;

        Random r = new Random();
        int randomNumber = r.nextInt(((max) - min) + 1) + min;
        Log.d("AudioTest ", " Random Number " + randomNumber);

        return randomNumber;
    }

    /**
     * Names the song before songPosition; at index 0 the label is made INVISIBLE, which keeps its
     * space in the layout.
     */
    private void getPrevSong() {

        if (StaticVariables.songPosition > 0) {
            int pos = StaticVariables.songPosition - 1;
            tvPrev.setVisibility(View.VISIBLE);
            tvPrev.setText(getSongName(pos));
        }else {
            tvPrev.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Names the song after songPosition; at the last index the label keeps its old text and
     * visibility.
     */
    private void getNextSong() {

        if (StaticVariables.songPosition < list.size() - 1) {
            int pos = StaticVariables.songPosition + 1;
            tvNext.setText(getSongName(pos));
        }
    }

    /**
     * ArrayList.get throws for an index outside the list, so both callers check the bounds first.
     */
    private String getSongName(int pos) {

        return list.get(pos).getName();

    }
}
