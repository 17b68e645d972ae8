/*
 * Tests SelectedAudioSongActivity's song rows, info dialog, playlist toggle and delete, and
 * AudioPlayerActivity as a row's play button starts it. The player tests check the history row
 * written on play, next and previous at the list's ends, the loop and shuffle buttons with the
 * PrefManager values they store, what follows a song's end under each mode, the ticker cleared on
 * destroy, seeking and the volume dial. Unlike ALActivityTest, playback runs on the shared
 * StaticVariables.player.
 */
package com.syvetec.dx2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

/**
 * A folder's songs, SelectedAudioSongActivity, and the song player it starts.
 */
public class AudioPlayerTest extends AppSupport {

    /**
     * Song row fields: number, name, time, size.
     */
    static final int[] ROW = {R.id.tvAudioNumber, R.id.tvAudioName, R.id.tvAudioTime, R.id.tvAudioSize};

    AudioPlayerActivity play(int songs, int position) throws Exception {
        SelectedAudioSongActivity folder = musicFolder(songs);
        row((RecyclerView) folder.findViewById(R.id.rvSongs), position).findViewById(R.id.flPlay).performClick();
        AudioPlayerActivity player = started(folder, AudioPlayerActivity.class);
        idle();
        return player;
    }

    static String playing(AudioPlayerActivity player) {
        // Checks the shared player is playing before reading the name, so a stopped player fails
        // the caller.
        assertTrue(StaticVariables.player.isPlaying());
        return player.tvCurrent.getText().toString();
    }

    static int icon(ImageView view) {
        // The resource id the shown drawable was made from, so icons can be compared with
        // R.drawable values.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static void songEnds() {
        // Songs from musicFolder last 10 s, so 11 s of looper time passes the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    @Test
    public void songRowsAndOptions() throws Exception {
        File song = file("Music", "song.wav", 2500000);
        song.setLastModified(1500000000000L);
        PhoneMedia.addAudio(song, "Singer", 3725000);
        SelectedAudioSongActivity folder = Robolectric.buildActivity(SelectedAudioSongActivity.class,
                new Intent().putExtra("name", "Music")).setup().get();
        final RecyclerView list = folder.findViewById(R.id.rvSongs);

        // 3725000 ms reads "62:05" in the row but "01:02:05" in the dialog; 2500000 bytes reads
        // "2.0 Mb" in the row but "2 Mb" in the dialog. Numbers start at 1.
        assertTexts(row(list, 0), ROW, "1", "song.wav", "62:05", "2.0 Mb");
        option(list, 0, R.id.tvInfo);
        assertTexts(dialog(), INFO, song.getPath(), "song.wav", "14/07/2017 02:40:00.000", "Singer", "2 Mb", "01:02:05");

        option(list, 0, R.id.tvPlaylist);
        // The playlist option writes the song into audio_data.
        assertEquals(Collections.singletonList("song.wav"), column("select name from audio_data"));
        row(list, 0).findViewById(R.id.flOption).performClick();
        // Once the song is in the playlist, the same option offers removal.
        assertEquals("Remove from playlist", text(dialog(), R.id.tvPlaylist));
        tap(dialog(), R.id.tvPlaylist);
        assertEquals(Collections.emptyList(), column("select name from audio_data"));

        option(list, 0, R.id.tvDelete);
        // The delete finishes off the main thread, so the test polls.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(song.exists());
    }

    @Test
    public void playsTheTappedSongAndWritesHistory() throws Exception {
        AudioPlayerActivity player = play(2, 1);

        assertEquals("song1.wav", playing(player));
        // Starting a song writes one history row.
        assertEquals(Collections.singletonList("song1.wav"), column("select name from audio_history_data"));
        assertEquals(" / 00:10", player.tvAudioDuration.getText().toString());
    }

    @Test
    public void nextStopsAtTheLastAndPreviousWraps() throws Exception {
        AudioPlayerActivity player = play(3, 0);

        player.ivNext.performClick();
        assertEquals("song1.wav", playing(player));
        player.ivNext.performClick();
        assertEquals("song2.wav", playing(player));
        player.ivNext.performClick();
        // Next at the last song keeps playing it.
        assertEquals("song2.wav", playing(player));

        player.ivPrev.performClick();
        player.ivPrev.performClick();
        assertEquals("song0.wav", playing(player));
        player.ivPrev.performClick();
        // Previous at the first song wraps to the last.
        assertEquals("song2.wav", playing(player));
    }

    @Test
    public void loopAndShuffleButtonsCycle() throws Exception {
        AudioPlayerActivity player = play(2, 0);
        PrefManager prefs = new PrefManager(player);
        // Loop starts at "0"; "1" and "2" follow with their own icons.
        assertEquals("0", prefs.getKeyLoop());

        player.ivLoop.performClick();
        assertEquals("1", prefs.getKeyLoop());
        assertEquals(R.drawable.loop_2, icon(player.ivLoop));
        // While loop is "1", next is disabled.
        assertFalse(player.ivNext.isEnabled());

        // Shuffle can't go with repeating one song: it turns the loop to all.
        player.ivShuffle.performClick();
        assertEquals("1", prefs.getKeyShuffle());
        assertEquals(R.drawable.shuffle_on, icon(player.ivShuffle));
        assertEquals("2", prefs.getKeyLoop());
        assertTrue(player.ivNext.isEnabled());

        player.ivLoop.performClick();
        assertEquals("0", prefs.getKeyLoop());
        assertEquals(R.drawable.loop_off, icon(player.ivLoop));
        player.ivLoop.performClick();
        assertEquals("1", prefs.getKeyLoop());
        // Going back to "1" turns shuffle off.
        assertEquals("0", prefs.getKeyShuffle());
        player.ivLoop.performClick();
        assertEquals("2", prefs.getKeyLoop());
        assertEquals(R.drawable.loop_all, icon(player.ivLoop));
    }

    @Test
    public void songEndGoesOnByTheLoopMode() throws Exception {
        AudioPlayerActivity player = play(2, 0);
        PrefManager prefs = new PrefManager(player);

        // With loop "0", song0's end plays song1, and song1's end stops playback.
        songEnds();
        assertEquals("song1.wav", playing(player));
        songEnds();
        assertFalse(StaticVariables.player.isPlaying());

        prefs.setKeyLoop("2");
        // Previous and next return to song1, so with loop "2" its end wraps to song0.
        player.ivPrev.performClick();
        player.ivNext.performClick();
        songEnds();
        assertEquals("song0.wav", playing(player));

        prefs.setKeyLoop("1");
        songEnds();
        // Loop "1" replays the same song.
        assertEquals("song0.wav", playing(player));

        prefs.setKeyLoop("0");
        prefs.setKeyShuffle("1");
        songEnds();
        // Shuffle may pick either song, so only the pattern is checked.
        assertTrue(playing(player).matches("song[01].wav"));
    }

    @Test
    public void closingStopsTheScreensTicker() throws Exception {
        SelectedAudioSongActivity folder = musicFolder(2);
        row((RecyclerView) folder.findViewById(R.id.rvSongs), 0).findViewById(R.id.flPlay).performClick();
        // A controller is needed here so the activity can be destroyed.
        ActivityController<AudioPlayerActivity> controller =
                Robolectric.buildActivity(AudioPlayerActivity.class, shadowOf(folder).getNextStartedActivity()).setup();
        idle();
        AudioPlayerActivity player = controller.get();
        player.ivNext.performClick();
        idle();

        controller.pause().stop().destroy();
        // Destroy must leave no updateTime pending on the handler.
        assertFalse(player.handler.hasCallbacks(player.updateTime));
    }

    @Test
    public void seeksFiveSecondsAndSetsTheVolume() throws Exception {
        AudioPlayerActivity player = play(1, 0);
        assertSeeksFiveSeconds(StaticVariables.player, player.ivForward, player.ivBackward);

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Three o'clock on the dial is a quarter of the way round.
        touch(player.seekVolume, player.seekVolume.getWidth(), player.seekVolume.getHeight() / 2f);
        // Integer division, as in the half-way dial test.
        assertEquals(max / 4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
