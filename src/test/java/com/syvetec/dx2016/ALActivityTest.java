/*
 * Drives ALActivity under Robolectric in two ways. It is reached through MainActivity's forwarding
 * of an audio VIEW intent, or built directly with a "path" extra through open. The tests check the
 * shown name and duration, the time ticker, play and pause, five-second seeks, the round volume
 * dial, pausing in onPause, releasing the MediaPlayer on destroy, and the "Error" toast and finish
 * when the data source throws.
 */
package com.syvetec.dx2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/**
 * The single-file audio player, as a VIEW intent from another app starts it.
 */
public class ALActivityTest extends AppSupport {

    @Test
    public void playsPausesSeeksAndSetsTheVolume() throws Exception {
        File song = song("Music", "one.wav", 185000, 1000);
        // The audio/ type makes MainActivity forward to ALActivity; started then builds that
        // activity from the forwarded intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/x-wav")).setup().get();
        ALActivity player = started(main, ALActivity.class);
        idle();
        assertEquals("one.wav", player.tvCurrent.getText().toString());
        // 185000 ms is 3 min 5 s, shown as " / 03:05".
        assertEquals(" / 03:05", player.tvAudioDuration.getText().toString());
        assertTrue(player.player.isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After 61 s of a 185 s song the field reads 02:05, not 01:01, so it counts the time left.
        assertEquals("02:05", player.tvTime.getText().toString());

        player.ivAudioPlay.performClick();
        assertFalse(player.player.isPlaying());
        player.ivAudioPlay.performClick();
        assertTrue(player.player.isPlaying());

        // The same helper checks AudioPlayerTest's player.
        assertSeeksFiveSeconds(player.player, player.ivForward, player.ivBackward);

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // Six o'clock on the dial is half way round.
        touch(player.seekVolume, player.seekVolume.getWidth() / 2f, player.seekVolume.getHeight());
        // Integer division: a maximum of 15 expects 7.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Skips MainActivity; idle runs whatever setup posted to the main looper.
     */
    static ActivityController<ALActivity> open(File song) {
        ActivityController<ALActivity> controller = Robolectric.buildActivity(ALActivity.class,
                new Intent().putExtra("path", song.getPath())).setup();
        idle();
        return controller;
    }

    @Test
    public void pausesWhileAwayAndReleasesThePlayerAtTheEnd() throws Exception {
        ActivityController<ALActivity> controller = open(song("Music", "one.wav", 185000, 1000));
        ALActivity player = controller.get();
        // Held before destroy so its shadow state can be read afterwards.
        MediaPlayer mediaPlayer = player.player;

        controller.pause();
        assertFalse(mediaPlayer.isPlaying());
        controller.resume();
        // After resume playback stays paused until play is tapped.
        player.ivAudioPlay.performClick();
        assertTrue(player.player.isPlaying());

        // Paused first, so destroy must release a player that is not playing.
        player.ivAudioPlay.performClick();
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void aFileThatCantBeOpenedSaysSoAndCloses() throws Exception {
        // A file with no media-store entry; the exception below makes setDataSource fail for its
        // path.
        File song = file("Music", "gone.wav", 1000);
        ShadowMediaPlayer.addException(DataSource.toDataSource(song.getPath()), new IOException("no such file"));

        ALActivity player = open(song).get();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }
}
