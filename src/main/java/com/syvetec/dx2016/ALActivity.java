/*
 * Plays a single audio file whose path arrives in the launching intent's extras, and drives a
 * playback screen around it. onCreate binds the views, sizes the circular volume control to the
 * music stream, and then calls positionedSongPlay, which prepares the player synchronously and
 * starts it. The main seek bar works in whole seconds while the player works in milliseconds, so
 * values are multiplied or divided by 1000 wherever the two meet. The isPlaying flag and the play
 * button icon are kept in step by onClick, onPause and the completion listener, and onDestroy
 * stops the timer loop and releases the player.
 */
package com.syvetec.dx2016;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class ALActivity extends AppCompatActivity implements View.OnClickListener {
    MediaPlayer player;
    ImageView ivBackward, ivForward, ivAudioPlay;
    /**
     * Step size for the forward and backward buttons, in milliseconds.
     */
    private int seekForwardTime = 5000;
    private int seekBackwardTime = 5000;
    /**
     * Starts true because positionedSongPlay starts playback during onCreate; onClick reads it to
     * choose between pause and start.
     */
    private boolean isPlaying = true;
    SeekBar seekBar;
    CircularSeekBar seekVolume;
    TextView tvTime, tvCurrent ,tvAudioDuration;
    String path;
    AudioManager audioManager;
    /**
     * Created on the main thread, so updateTime runs on the UI thread, where it may touch views.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.activity_video_watch_toolbar));
        }
        setContentView(R.layout.activity_al);
        Bundle bundle = getIntent().getExtras();
        // The "path" extra serves both as the data source and, after its last slash, as the title
        // shown.
        path = bundle.getString("path");
        player = new MediaPlayer();
        Log.d("AudioTest ", " - - - - - Path - - - - - - " + path);
        //Media player initializes and ids initialization
        ivBackward = (ImageView) findViewById(R.id.ivBackward);
        ivForward = (ImageView) findViewById(R.id.ivForward);
        ivAudioPlay = (ImageView) findViewById(R.id.ivAudioPlay);
        tvTime = (TextView) findViewById(R.id.tvCurrentTime);
        tvAudioDuration = (TextView) findViewById(R.id.tvAudioDuration);
        tvCurrent = (TextView) findViewById(R.id.tvCurrent);

        //Set On click listener
        ivBackward.setOnClickListener(this);
        ivForward.setOnClickListener(this);
        ivAudioPlay.setOnClickListener(this);

        //Audio manager for volume seekBar
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        seekVolume = (CircularSeekBar) findViewById(R.id.seekVolume);
        // The volume control's range matches the device's music stream steps, and its starting
        // position matches the current volume.
        seekVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        seekBar = (SeekBar) findViewById(R.id.seekBar);

        seekBar.setPadding(0, 0, 0, 0);
        // Runs after every view is bound because positionedSongPlay and its listeners write to
        // tvCurrent, seekBar and the time labels.
        positionedSongPlay(path);

        //On Main Seekbar seek change listener
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    if (fromUser) {
                        if (player != null && player.isPlaying()) {
                            // Progress is in seconds, so dragging to 42 seeks to 42000 ms; drags
                            // while the player is paused are ignored by the isPlaying() check.
                            player.seekTo(progress * 1000);
                        }

                    }
                } catch (Exception e) {
                    Log.d("AudioTest ", "--------------Exception ---- 2 ------ " + e);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //On volume seek changes listener:
        seekVolume.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
                try {
                    if (fromUser) {
                        if (player != null) {
                            // Flags 0 changes the volume without showing the system volume panel;
                            // the float progress is truncated to a whole volume step.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) progress, 0);
                        }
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

    private void positionedSongPlay(final String pathTemp) {
        // The title is the text after the last slash, so "/sdcard/Music/song.mp3" shows
        // "song.mp3"; with no slash, lastIndexOf gives -1 and the whole path is shown.
        tvCurrent.setText(path.substring(path.lastIndexOf("/") + 1));
        // A path that can't be opened or prepared leaves nothing to play, so the screen says so
        // and closes instead of starting an unprepared player.
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        player.start();
        //set max duration of audio
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A duration of 125000 ms gives dursec 125, so the seek bar max becomes 125 and
                // the label reads " / 02:05".
                int dura = player.getDuration();
                int dursec = dura / 1000;
                seekBar.setMax(dursec);
                int min = dursec / 60;
                int sec = dursec % 60;
                tvAudioDuration.setText(" / " + convert(min) + ":" + convert(sec));
                // This is the only place that first posts updateTime.
                handler.post(updateTime);
            }
        });

        //on Audio completion
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // On completion the position returns to the start without restarting playback,
                // and the button offers play again.
                player.seekTo(0);
                ivAudioPlay.setImageResource(R.drawable.ic_video_play);
                isPlaying = false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Callbacks are removed before release so the loop cannot query the player after it is
        // released and nulled.
        handler.removeCallbacks(updateTime);
        if (player != null) {
            player.release();
            // Nulling the field makes the null checks in the seek listeners and onPause skip the
            // player.
            player = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
        // The isPlaying() check avoids pausing a player that is already paused or has completed.
        if (player != null && player.isPlaying() ) {
            // Playback pauses while the screen is away; the play button resumes it and onDestroy
            // releases the player.
            player.pause();
            ivAudioPlay.setImageResource(R.drawable.ic_video_play);
            isPlaying = false;
        }
    }

    //Duration Handling
    public static String convert(int n) {
        // Pads to two digits, so 7 gives "07" while 12 stays "12".
        return n < 10 ? "0" + n : "" + n;
    }

    @Override
    public void onBackPressed() {
        // Finishing leads to onDestroy, which stops the timer and releases the player.
        finish();
    }


    //On click operations on the buttons
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivAudioPlay:
                // The toggle uses the flag rather than player.isPlaying(), so after completion
                // sets the flag false, a tap calls start() again from position 0.
                if (isPlaying) {
                    player.pause();
                    ivAudioPlay.setImageResource(R.drawable.ic_video_play);
                    isPlaying = false;
                } else {
                    player.start();
                    ivAudioPlay.setImageResource(R.drawable.ic_video_pause);
                    isPlaying = true;
                }
                break;
            case R.id.ivForward:
                int curForward = player.getCurrentPosition();
                // At 58000 ms of a 60000 ms track, 58000 + 5000 exceeds the duration, so the seek
                // is clamped to 60000.
                if ((curForward + seekForwardTime) <= player.getDuration()) {
                    player.seekTo(curForward + seekForwardTime);
                } else {
                    player.seekTo(player.getDuration());
                }
                break;
            case R.id.ivBackward:
                int curBackward = player.getCurrentPosition();
                // At 3000 ms, 3000 - 5000 is negative, so the seek is clamped to the start.
                if ((curBackward - seekBackwardTime) >= 0) {
                    player.seekTo(curBackward - seekBackwardTime);
                } else {
                    player.seekTo(0);
                }
                break;
        }
    }

    //Updates the remaining time and the seek bar once a second
    final Runnable updateTime = new Runnable() {

        public void run() {
            try {
                // Labels update only before the end; once the position reaches the duration they
                // keep their last values while the loop keeps reposting.
                if (player.getCurrentPosition() < player.getDuration()) {
                    // Both values are truncated to seconds before subtracting: duration 125400 and
                    // position 30900 give 125 - 30 = 95, shown as "01:35", with the seek bar at
                    // 30.
                    int time = player.getDuration() / 1000 - player.getCurrentPosition() / 1000;
                    int min = time / 60;
                    int sec = time % 60;
                    seekBar.setProgress(player.getCurrentPosition() / 1000);
                    tvTime.setText(convert(min) + ":"
                            + convert(sec));
                }
                // The loop reposts itself every 1000 ms only when no call above throws, until
                // onDestroy removes it.
                handler.postDelayed(this, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
