package com.syvetec.dx2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

/**
 * The single-file audio player, as a VIEW intent from another app starts it.
 */
public class ALActivityTest extends AppSupport {

    @Test
    public void playsPausesSeeksAndSetsTheVolume() throws Exception {
        File song = song("Music", "one.wav", 185000, 1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/x-wav")).setup().get();
        ALActivity player = started(main, ALActivity.class);
        idle();
        assertEquals("one.wav", player.tvCurrent.getText().toString());
        assertEquals(" / 03:05", player.tvAudioDuration.getText().toString());
        assertTrue(player.player.isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("02:05", player.tvTime.getText().toString());

        player.ivAudioPlay.performClick();
        assertFalse(player.player.isPlaying());
        player.ivAudioPlay.performClick();
        assertTrue(player.player.isPlaying());

        assertSeeksFiveSeconds(player.player, player.ivForward, player.ivBackward);

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // Six o'clock on the dial is half way round.
        touch(player.seekVolume, player.seekVolume.getWidth() / 2f, player.seekVolume.getHeight());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
