/*
 * Drives the video player activity under Robolectric and checks its controls against the shadowed
 * MediaPlayer. play() builds the activity with an intent whose "path" extra names a test video,
 * hands the fake surface to the activity's surface callbacks and idles the main looper, and only
 * then do the tests tap views. Tests that store seek steps or orientation write them through
 * PrefManager before play(). The controller field keeps the last activity built, so the release
 * test can take it through pause, stop and destroy.
 */
package com.syvetec.dx2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.time.Duration;

/**
 * The video player, VLActivity, as the list's play tap starts it.
 */
public class VideoPlayerTest extends AppSupport {

    ActivityController<VLActivity> controller;

    VLActivity play(long durationMs) throws Exception {
        File file = video("Movies", "holiday.mp4", "Ann", durationMs, 1000);
        controller = Robolectric.buildActivity(VLActivity.class, new Intent().putExtra("path", file.getPath())).setup();
        VLActivity player = controller.get();
        // Robolectric's fake holder never reports a surface on its own, so each registered
        // callback is told here, and idle() runs whatever that posted.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(player.svMain).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle();
        return player;
    }

    /**
     * The idle() lets the shadow player finish the seek on the main looper before a test reads the
     * position.
     */
    static void seek(VLActivity activity, int ms) {
        activity.player.seekTo(ms);
        idle();
    }

    PrefManager prefs() {
        return new PrefManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void playPausesAndSeeksByTheStoredSeconds() throws Exception {
        // Steps are stored as seconds in strings: from 20000 ms forward gives 30000 and back
        // 27000; from 2000, back would reach -1000, and the test expects 0; from 55000, forward
        // would reach 65000, past the 60000 duration.
        prefs().setKeyForward("10");
        prefs().setKeyBackward("3");
        VLActivity activity = play(60000);
        assertTrue(activity.player.isPlaying());

        activity.ivPlay.performClick();
        assertFalse(activity.player.isPlaying());
        activity.ivPlay.performClick();
        assertTrue(activity.player.isPlaying());

        seek(activity, 20000);
        activity.ivPlayerFor.performClick();
        idle();
        assertEquals(30000, activity.player.getCurrentPosition());
        activity.ivPlayerBack.performClick();
        idle();
        assertEquals(27000, activity.player.getCurrentPosition());
        seek(activity, 2000);
        activity.ivPlayerBack.performClick();
        idle();
        assertEquals(0, activity.player.getCurrentPosition());
        seek(activity, 55000);
        // No idle() follows, so the seek to the end is still pending when the shadow is read.
        activity.ivPlayerFor.performClick();
        // Reaching the end ends the video, which then starts again.
        assertEquals(60000, shadowOf(activity.player).getPendingSeek());
    }

    @Test
    public void oneStoredStepKeepsTheOtherDefault() throws Exception {
        prefs().setKeyForward("10");
        VLActivity activity = play(60000);

        seek(activity, 20000);
        // Only forward is stored, yet back moves 20000 to 15000, so the test holds the default
        // back step at five seconds.
        activity.ivPlayerBack.performClick();
        idle();
        assertEquals(15000, activity.player.getCurrentPosition());
    }

    @Test
    public void seekBarDragSeeks() throws Exception {
        VLActivity activity = play(60000);
        // A 60000 ms video gives a max of 60, one step per second, so progress 30 sent as a user
        // change below must seek to 30000 ms.
        assertEquals(60, activity.seeker.getMax());

        shadowOf(activity.seeker).getOnSeekBarChangeListener().onProgressChanged(activity.seeker, 30, true);
        idle();
        assertEquals(30000, activity.player.getCurrentPosition());
    }

    @Test
    public void tapShowsAndHidesTheControls() throws Exception {
        VLActivity activity = play(60000);

        // The controls start shown, so the first tap hides the bottom bar and the second brings it
        // back.
        activity.svMain.performClick();
        assertEquals(View.GONE, activity.rlBottom.getVisibility());
        activity.svMain.performClick();
        assertEquals(View.VISIBLE, activity.rlBottom.getVisibility());
    }

    @Test
    public void swipesUpAndDownMoveTheVolume() throws Exception {
        VLActivity activity = play(60000);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        // 400 to 300 moves the finger 100 px up and must raise music volume one step, 5 to 6, with
        // the volume bar following; 300 to 400 lowers it to 5.
        swipe(activity, 400, 300);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, activity.skVolume.getProgress());
        swipe(activity, 300, 400);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * One finger from fromY to toY in a single move.
     */
    static void swipe(VLActivity activity, float fromY, float toY) {
        // All three events share one down time, so they form one gesture; x stays at 200, so only
        // the vertical move counts.
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 200, toY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 200, toY, 0));
    }

    @Test
    public void restartsAtTheEnd() throws Exception {
        VLActivity activity = play(10000);

        // Running the looper 11 s takes the 10 s video past its end; a position under 2000 ms
        // shows it started over instead of resting at the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(activity.player.isPlaying());
        assertTrue(activity.player.getCurrentPosition() < 2000);
    }

    @Test
    public void closingWithoutBackReleasesThePlayer() throws Exception {
        MediaPlayer player = play(60000).player;

        // No back press comes first; END is the state MediaPlayer enters after release().
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void holdsLandscapeOnlyWhenSet() throws Exception {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, play(60000).getRequestedOrientation());
        prefs().setKeyOrientation("on");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play(60000).getRequestedOrientation());
    }
}
