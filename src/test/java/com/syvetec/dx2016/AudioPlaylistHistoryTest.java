/*
 * Fills the audio playlist and history through SelectedAudioSongActivity, using each song's
 * playlist option and then its play button. It reads them back on MainActivity's pages 5 and 6.
 * Both pages list newest first, show the info dialog and play a tapped row. Deleting differs: the
 * playlist deletes at once, while history deletes only after the warning is confirmed.
 */
package com.syvetec.dx2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * The audio playlist and audio history pages, filled as the song list and the player fill them.
 */
public class AudioPlaylistHistoryTest extends AppSupport {

    /**
     * Same fields as the folder's song rows.
     */
    static final int[] ROW = {R.id.tvAudioNumber, R.id.tvAudioName, R.id.tvAudioTime, R.id.tvAudioSize};

    /**
     * Adds both songs to the playlist and plays both, song0 first.
     */
    void addAndPlayTwoSongs() throws Exception {
        SelectedAudioSongActivity folder = musicFolder(2);
        RecyclerView songs = folder.findViewById(R.id.rvSongs);
        for (int i = 0; i < 2; i++) {
            // Adding then playing song0 before song1 makes song1 the newest row in both tables;
            // started builds each player so its history write happens.
            option(songs, i, R.id.tvPlaylist);
            row(songs, i).findViewById(R.id.flPlay).performClick();
            started(folder, AudioPlayerActivity.class);
        }
    }


    void newestFirstInfoAndPlay(int page) throws Exception {
        addAndPlayTwoSongs();
        MainActivity main = main(page);
        RecyclerView list = page(main, page).findViewById(R.id.rvSongs);

        // A 1000-byte file shows as "0 Mb".
        assertTexts(row(list, 0), ROW, "1", "song1.wav", "00:10", "0 Mb");
        assertEquals("song0.wav", text(row(list, 1), R.id.tvAudioName));

        option(list, 1, R.id.tvInfo);
        assertEquals("14/07/2017 02:40:00.000", text(dialog(), R.id.tvDate));
        assertEquals("song0.wav", text(dialog(), R.id.tvName));
        assertTrue(text(dialog(), R.id.tvPath).endsWith("Music/song0.wav"));

        row(list, 1).findViewById(R.id.flPlay).performClick();
        assertEquals("song0.wav", started(main, AudioPlayerActivity.class).tvCurrent.getText().toString());
    }

    @Test
    public void playlistShowsNewestFirstInfoAndPlays() throws Exception {
        // Page 5 is the audio playlist in MainActivity's page order.
        newestFirstInfoAndPlay(5);
    }

    @Test
    public void historyShowsNewestFirstInfoAndPlays() throws Exception {
        // Page 6 is the audio history.
        newestFirstInfoAndPlay(6);
    }

    @Test
    public void playlistRemovesAndDeletes() throws Exception {
        addAndPlayTwoSongs();
        final RecyclerView list = page(main(5), 5).findViewById(R.id.rvSongs);

        // On the playlist page this option removes the newest row, song1, leaving song0.
        option(list, 0, R.id.tvPlaylist);
        assertEquals(Collections.singletonList("song0.wav"), column("select name from audio_data"));
        assertEquals(1, list.getAdapter().getItemCount());

        // Read before the delete, which removes the row that holds it.
        String path = column("select file from audio_data").get(0);
        option(list, 0, R.id.tvDelete);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(new File(path).exists());
        assertEquals(Collections.emptyList(), column("select name from audio_data"));
    }

    @Test
    public void historyRemovesFromThePlaylistAndDeletesAfterTheWarning() throws Exception {
        addAndPlayTwoSongs();
        final RecyclerView list = page(main(6), 6).findViewById(R.id.rvSongs);

        option(list, 0, R.id.tvPlaylist);
        assertEquals(Collections.singletonList("song0.wav"), column("select name from audio_data"));

        String path = column("select file from audio_history_data where name = 'song1.wav'").get(0);
        option(list, 0, R.id.tvDelete);
        // Nothing is deleted until the warning is answered.
        assertTrue(new File(path).exists());
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(new File(path).exists());
        // The deleted song's history row goes too, and song0's stays.
        assertEquals(Arrays.asList("song0.wav"), column("select name from audio_history_data"));
    }
}
