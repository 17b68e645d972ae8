/*
 * Plays one video file full screen: the path comes from the launching intent, and a MediaPlayer
 * draws it on a SurfaceView under a seek bar, a remaining-time text and a volume bar. Nothing
 * plays until the surface exists. surfaceCreated calls playVideo, which sets the source and
 * prepares asynchronously; onPrepared then starts playback, sizes the seek bar in seconds, starts
 * the once-a-second updateTime loop and fits the surface to the screen. Tapping the surface
 * toggles the control panels, the arrow buttons seek by the stored steps, and Sensey scroll
 * gestures change the music volume or jump 5 seconds. When the video ends it is prepared and
 * played again from the start.
 */
package com.syvetec.dx2016;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.nisrulz.sensey.Sensey;
import com.github.nisrulz.sensey.TouchTypeDetector;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class VLActivity extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback {
    SurfaceView svMain;
    ImageView ivPlay, ivFull, ivPlayerBack, ivPlayerFor;
    TextView tvCurrent, tvDuration, tvVideoName, tvVolume;
    /**
     * A screen-dim wake lock, acquired in onCreate with no timeout and released in onDestroy, so
     * the screen stays on for as long as this activity exists.
     */
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Created during construction on the main thread, so updateTime runs there and may touch
     * views.
     */
    Handler handler = new Handler();
    /**
     * While false, the play button pauses a playing video; while true, the next tap resumes it.
     * onAdOpened also sets it, so after an ad opens the button resumes playback.
     */
    boolean playPause = false;
    MediaPlayer player;
    /**
     * Replaced in onCreate from the stored seconds. Both steps are millisecond offsets that the
     * arrow buttons add to or subtract from getCurrentPosition.
     */
    private int seekForwardTime = 5000; // 5000 milliseconds
    private int seekBackwardTime = 5000; // 5000 milliseconds
    SeekBar seeker;
    RelativeLayout rlBottom, rlLeft, rlRight;
    int seekPosition = 0;
    AudioManager audioManager;
    VerticalSeekBar skVolume;
    String path;
    PrefManager prefManager;
    Context context;
    /**
     * Set when the video was paused here, either by the button or by an opening ad. onBackPressed
     * treats a paused player like a playing one and stops it.
     */
    boolean playerPaused = false;
    AdView mAdView;


    /**
     * Every touch reaches Sensey before normal dispatch, which is how its scroll gestures are seen
     * over the surface and the controls.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Sensey.getInstance().setupDispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vl);
        // Runs first because it creates the MediaPlayer and finds every view used below. The
        // surface callback it registers is what later starts playback.
        findViewByIds();

        // Sensey must be initialised before touch detection starts in the next call.
        Sensey.getInstance().init(this);

        startTouchTypeDetection();

        prefManager = new PrefManager(VLActivity.this);


        // A key still null keeps its 5000 ms default. Stored values are seconds, so "10" becomes
        // 10000 ms.
        if (prefManager.getKeyForward() != null) {
            seekForwardTime = Integer.parseInt(prefManager.getKeyForward()) * 1000;
        }
        if (prefManager.getKeyBackward() != null) {
            seekBackwardTime = Integer.parseInt(prefManager.getKeyBackward()) * 1000;
        }
        // With the orientation setting "on" the player holds landscape; otherwise it follows the
        // phone.
        if ("on".equals(prefManager.getKeyOrientation())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The launching intent must carry a "path" extra. getExtras returns null for an intent
        // with no extras, so this call would throw.
        path = getIntent().getExtras().getString("path");

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The volume bar uses the music stream's own index range, so its progress and the number
        // in tvVolume can be passed straight to setStreamVolume.
        skVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        skVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        tvVolume.setText(String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Of the ad callbacks only onAdOpened acts: it pauses a playing video and sets both flags,
        // so the play button resumes it.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdOpened() {

                if (player.isPlaying()) {
                    player.pause();
                    ivPlay.setImageResource(R.drawable.ic_video_play);
                    playPause = true;
                    playerPaused = true;
                }
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });


        PowerManager pm = (PowerManager) VLActivity.this.getSystemService(Context.POWER_SERVICE);

        this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        mWakeLock.acquire();
        // Seek bar units are whole seconds, because onPrepared sets its max to duration/1000, and
        // progress*1000 turns a drag back into milliseconds. The fromUser check keeps updateTime's
        // own setProgress calls from seeking.
        seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    player.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });
        // Tapping the time text acts as a tap on the play button.
        tvCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivPlay.performClick();
            }
        });

    }


    @Override
    protected void onPause() {
        super.onPause();

    }


    /**
     * Stops and releases only a player that is playing or paused here, and setting it to null
     * makes onDestroy skip a second release. A player in neither state is released in onDestroy
     * instead.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (player.isPlaying() || playerPaused) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Pads to two digits: 7 becomes "07", and 12 stays "12".
     */
    public static String convert(int n) {
        if (n < 10) {
            return "0" + n;
        } else return "" + n;
    }

    /**
     * Posted by onPrepared and reposted every 1000 ms on handler, it shows the time remaining, not
     * the time elapsed. With a duration of 3725000 ms and a position of 5000 ms, time is 3720 s,
     * which is 62 minutes: 1 hour, 2 minutes and 0 seconds, shown as "01:02:00/".
     */
    private final Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            try {
                // Once the position reaches the duration, the text and the bar stop changing but
                // the loop keeps running.
                if (player.getCurrentPosition() < player.getDuration()) {
                    int time = (player.getDuration() / 1000) - (player.getCurrentPosition() / 1000);
                    int totalMinutes = time / 60;
                    int hours = totalMinutes / 60;
                    int minutes = totalMinutes % 60;
                    int seconds = time % 60;
                    seeker.setProgress(player.getCurrentPosition() / 1000);
                    tvCurrent.setText(VLActivity.convert(hours) + ":" + VLActivity.convert(minutes) + ":" + VLActivity.convert(seconds) + "/");
                }
                // Reposting is the last step in the try, so a call that throws skips it and the
                // loop ends. One example is when player is null after a back press.
                handler.postDelayed(this, 1000);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Registers this activity as the click listener of the surface and the three buttons, and as
     * the surface callback. It also makes the activity's own MediaPlayer, separate from
     * StaticVariables.player.
     */
    private void findViewByIds() {
        tvVolume = (TextView) findViewById(R.id.tvVolume);
        ivPlayerBack = (ImageView) findViewById(R.id.ivPlayerBack);
        ivPlayerBack.setOnClickListener(this);
        ivPlayerFor = (ImageView) findViewById(R.id.ivPlayerFor);
        ivPlayerFor.setOnClickListener(this);
        tvVideoName = (TextView) findViewById(R.id.tvVideoName);
        skVolume = (VerticalSeekBar) findViewById(R.id.skVolume);
        rlLeft = (RelativeLayout) findViewById(R.id.rlLeft);
        rlRight = (RelativeLayout) findViewById(R.id.rlRight);
        rlBottom = (RelativeLayout) findViewById(R.id.rlBottom);
        context = VLActivity.this;
        ivPlay = (ImageView) findViewById(R.id.ivPlayerPlay);
        ivPlay.setOnClickListener(this);
        tvCurrent = (TextView) findViewById(R.id.tvCurrent);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        svMain = (SurfaceView) findViewById(R.id.svMain);
        svMain.setOnClickListener(this);
        svMain.getHolder().addCallback(this);
        svMain.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        seeker = (SeekBar) findViewById(R.id.seeker);
        player = new MediaPlayer();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.svMain:
                // The visibility of rlBottom alone decides the direction, and the four control
                // views switch together here; tvVolume is left as it is.
                if (rlBottom.getVisibility() == View.GONE) {
                    rlBottom.setVisibility(View.VISIBLE);
                    rlLeft.setVisibility(View.VISIBLE);
                    rlRight.setVisibility(View.VISIBLE);
                    skVolume.setVisibility(View.VISIBLE);
                } else {
                    rlBottom.setVisibility(View.GONE);
                    rlLeft.setVisibility(View.GONE);
                    rlRight.setVisibility(View.GONE);
                    skVolume.setVisibility(View.GONE);
                }
                break;
            case R.id.ivPlayerBack:
                // get current song position
                int currentPosition = player.getCurrentPosition();
                // check if seeking backward stays at or after the start
                if (currentPosition - seekBackwardTime >= 0) {
                    // rewind song
                    player.seekTo(currentPosition - seekBackwardTime);
                } else {
                    // backward to starting position
                    player.seekTo(0);
                }

                break;
            // Forward seeks are clamped to the end. With a duration of 60000 ms, a position of
            // 57000 ms and a 5000 ms step, 62000 is too far, so it seeks to 60000.
            case R.id.ivPlayerFor:
                // get current song position
                int currentPosition1 = player.getCurrentPosition();
                // check if seekForward time is lesser than song duration
                if (currentPosition1 + seekForwardTime <= player.getDuration()) {
                    // forward song
                    player.seekTo(currentPosition1 + seekForwardTime);
                } else {
                    // forward to end position
                    player.seekTo(player.getDuration());
                }
                break;
            case R.id.ivPlayerPlay:

                // While playPause is false, a tap pauses only a video that is playing, so a tap
                // before playback begins does nothing.
                if (!playPause) {

                    if (player.isPlaying()) {
                        player.pause();
                        ivPlay.setImageResource(R.drawable.ic_video_play);
                        playerPaused = true;
                        playPause = true;
                    }
                } else {
                    player.start();
                    playerPaused = false;
                    ivPlay.setImageResource(R.drawable.ic_video_pause);
                    playPause = false;


                }
                break;
            default:
                break;
        }
    }

    /**
     * Called from onPrepared, when the video size is known. The surface is fitted inside the
     * screen and keeps the video's shape. A 1920x1080 video (1.78) on a 1280x800 screen (1.6) is
     * wider, so it gets 1280 by 720; a 640x480 video (1.33) on the same screen gets 1066 by 800.
     */
    private void setLandscape() {
        FrameLayout flVideoDetail = (FrameLayout) findViewById(R.id.flPlayer);
        ViewGroup.LayoutParams lpMain = flVideoDetail.getLayoutParams();
        lpMain.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        // With a height of 0 the float ratio is infinite, or NaN if the width is 0 too, so one
        // side of the surface comes out as 0.
        float videoProportion = (float) videoWidth / (float) videoHeight;
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        float screenProportion = (float) screenWidth / (float) screenHeight;
        android.view.ViewGroup.LayoutParams lp = svMain.getLayoutParams();
        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) ((float) screenWidth / videoProportion);
        } else {
            int vWidth = (int) ((float) screenHeight * videoProportion);
            lp.width = vWidth;
            lp.height = screenHeight;
        }
        svMain.setLayoutParams(lp);
    }

    /**
     * Playback starts only from here. Each new surface, such as one made on returning to the
     * activity, therefore resets the player and plays the file from the start.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        player.setDisplay(surfaceHolder);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        });

    }

    /**
     * reset returns the player to the idle state, where setDataSource is allowed, so this method
     * can run again for each new surface and after each completion.
     */
    private void playVideo() {
        boolean opened = false;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.reset();
            player.setDataSource(path);
            opened = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A file that can't be opened gets a toast, and nothing is prepared.
            if (player == null || !opened) {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                return;
            }

        }
        player.setDisplay(svMain.getHolder());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player.start();
                final int duration = player.getDuration();
                // The seek bar max is in whole seconds: a duration of 95500 ms gives 95.
                seeker.setMax(duration / 1000);
                tvDuration.setText(timeFormat(duration));
                handler.post(updateTime);
                setLandscape();
            }

        });
        try {
            // The prepared callback arrives later, so the video is not yet playing when this
            // returns. A failure to start preparing is only logged.
            player.prepareAsync();
        } catch (Exception e) {
            Log.d("AudioTest ", "--------------Exception ---- 12 ------ " + e);
        }
        // On completion the file is reset and prepared again, so the video repeats until the
        // activity closes.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                player.seekTo(0);
                playVideo();
            }
        });

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * The wake lock acquired in onCreate is released here, and videoClicked goes back to "0". A
     * player that back press has not already released is released here too.
     */
    @Override
    protected void onDestroy() {
        Log.d("VideoCrash ", " on Destroy");
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        StaticVariables.videoClicked = "0";
        mWakeLock.release();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Splits milliseconds into hours, then the minutes and seconds left over. 3725000 ms is 1 h,
     * 62-60 = 2 min and 3725-3720 = 5 s, so the result is "01:02:05". Hours are not wrapped at 24.
     */
    private String timeFormat(long millis) {
        String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        return hms;
    }

    /**
     * Of the listener callbacks only onScroll changes anything; the taps and swipes are empty or
     * only logged.
     */
    private void startTouchTypeDetection() {
        Sensey.getInstance()
                .startTouchTypeDetection(new TouchTypeDetector.TouchTypListener() {

                    @Override
                    public void onTwoFingerSingleTap() {
                    }

                    @Override
                    public void onThreeFingerSingleTap() {
                    }

                    @Override
                    public void onDoubleTap() {
                    }

                    @Override
                    public void onScroll(int scrollDirection) {
                        int volume_level;

                        switch (scrollDirection) {
                            // Scrolling up raises the music volume by one step, capped at the
                            // stream maximum. Flag 0 sets the volume without the system volume
                            // panel, and the controls hide again after 4 s.
                            case TouchTypeDetector.SCROLL_DIR_UP:
                                tvVolume.setVisibility(View.VISIBLE);
                                skVolume.setVisibility(View.VISIBLE);
                                volume_level = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                if (volume_level < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                                    volume_level++;
                                }
                                skVolume.setProgress(volume_level);
                                audioManager.setStreamVolume(audioManager.STREAM_MUSIC, volume_level, 0);
                                tvVolume.setText(String.valueOf(volume_level));
                                hideControl(4000);
                                break;
                            // Jumps 5 s only while more than 10 s remain. At 52000 ms of a 60000
                            // ms video, 52000 is not below 50000, so nothing happens.
                            case TouchTypeDetector.SCROLL_DIR_RIGHT:
                                if (player != null) {
                                    if (player.getCurrentPosition() < player.getDuration() - 10000) {
                                        seekPosition = player.getCurrentPosition();
                                        seekPosition = seekPosition + 5000; // 5sec
                                        player.seekTo(seekPosition);
                                    }
                                }
                                break;
                            // Lowers the volume one step. At 0 the controls still show, but the
                            // volume stays as it is.
                            case TouchTypeDetector.SCROLL_DIR_DOWN:
                                tvVolume.setVisibility(View.VISIBLE);
                                skVolume.setVisibility(View.VISIBLE);
                                hideControl(4000);
                                volume_level = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                if (volume_level > 0) {
                                    volume_level--;
                                    audioManager.setStreamVolume(audioManager.STREAM_MUSIC, volume_level, 0);
                                    skVolume.setProgress(volume_level);
                                    tvVolume.setText(String.valueOf(volume_level));
                                }
                                break;
                            // Moves back 5000 ms from the current position whenever that position
                            // is past 0.
                            case TouchTypeDetector.SCROLL_DIR_LEFT:
                                if (player.getCurrentPosition() > 0) {
                                    seekPosition = player.getCurrentPosition();
                                    seekPosition = seekPosition - 5000;
                                    player.seekTo(seekPosition);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onSingleTap() {

                        Log.d("TestTest ", " Single Tap ");
                    }

                    @Override
                    public void onLongPress() {
                    }


                    @Override
                    public void onSwipe(int swipeDirection) {
                        switch (swipeDirection) {


                            case TouchTypeDetector.SWIPE_DIR_RIGHT:
                                Log.d("TestTest ", " Right ");
                                break;


                            case TouchTypeDetector.SWIPE_DIR_DOWN:
                                Log.d("TestTest ", " Down ");

                                break;


                            case TouchTypeDetector.SWIPE_DIR_LEFT:
                                Log.d("TestTest ", " Left ");
                                break;


                            default:
                                break;
                        }
                    }


                });
    }

    /**
     * Shows the volume bar and all three panels, then starts the usual 4 s hide.
     */
    private void showControl() {
        skVolume.setVisibility(View.VISIBLE);
        tvVolume.setVisibility(View.VISIBLE);
        rlBottom.setVisibility(View.VISIBLE);
        rlLeft.setVisibility(View.VISIBLE);
        rlRight.setVisibility(View.VISIBLE);
        hideControl(4000);
    }

    /**
     * Each call starts its own thread, which sleeps and then hides the controls on the UI thread.
     * An older call can therefore hide controls that a newer gesture showed less than 4 s ago.
     */
    private void hideControl(final int time) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            skVolume.setVisibility(View.GONE);
                            tvVolume.setVisibility(View.GONE);
                            rlBottom.setVisibility(View.GONE);
                            rlLeft.setVisibility(View.GONE);
                            rlRight.setVisibility(View.GONE);
                        }
                    });


                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

}
