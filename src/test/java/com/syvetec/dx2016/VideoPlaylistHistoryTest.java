/*
 * Tests the playlist page (page 2) and history page (page 3) of MainActivity against rows written
 * straight into SqlDatabase, where insertData fills video_data and insertHistoryData fills
 * history_data. @Before makes two video files; each test seeds one or both tables, opens a page
 * and works each row through its option dialog and play button, checking rows, files and both
 * tables.
 */
package com.syvetec.dx2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

/**
 * The video playlist and video history pages.
 */
public class VideoPlaylistHistoryTest extends AppSupport {

    File holiday;
    File cat;
    SqlDatabase db;
    MainActivity main;

    @Before
    public void twoVideos() throws Exception {
        holiday = video("Movies", "holiday.mp4", "Ann", 3725000, 2500000);
        cat = video("Clips", "cat.mp4", "Bob", 65000, 1000);
        db = new SqlDatabase(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens the page, which shows holiday.mp4 first, with its Info.
     */
    RecyclerView showsHoliday(int page) {
        main = main(page);
        RecyclerView list = page(main, page).findViewById(R.id.rvVideo);
        // Row texts come from the seeded row: 3725000 ms is 3725 s, shown as 01:02:05, and 2500000
        // bytes shows as "2 Mb".
        assertTexts(row(list, 0), VideoFilesTest.ROW, "1", "holiday.mp4", "Ann", "01:02:05", "2 Mb");
        option(list, 0, R.id.tvInfo);
        assertTexts(dialog(), INFO, holiday.getPath(), "holiday.mp4", "14/07/2017 02:40:00.000", "Ann", "2 Mb", "01:02:05");
        return list;
    }

    @Test
    public void playlistShowsInfoAndPlays() {
        db.insertData(holiday.getPath(), "F", "2500000", "holiday.mp4", "1500000000000", "3725000", "Ann");
        db.insertData(cat.getPath(), "F", "3000000000", "cat.mp4", "1500000000000", "65000", "Bob");
        RecyclerView list = showsHoliday(2);
        // 3000000000 bytes lies past Integer.MAX_VALUE yet must show as 3000 Mb, which also shows
        // sizes are divided by 1000000, not 1048576 (that would give 2861).
        assertEquals("3000 Mb", text(row(list, 1), R.id.tvSize));

        row(list, 0).findViewById(R.id.flPlay).performClick();
        // Playing from the playlist must add the file to history_data as well as start the player
        // with its path.
        assertEquals(Collections.singletonList(holiday.getPath()), column("select file from history_data"));
        assertEquals(holiday.getPath(), started(main, VLActivity.class).path);
    }

    @Test
    public void playlistRemovesAndDeletes() throws Exception {
        db.insertData(holiday.getPath(), "F", "2500000", "holiday.mp4", "1500000000000", "3725000", "Ann");
        db.insertData(cat.getPath(), "F", "1000", "cat.mp4", "1500000000000", "65000", "Bob");
        db.insertHistoryData(cat.getPath(), "F", "1000", "cat.mp4", "1500000000000", "65000", "Bob", "V");
        final RecyclerView list = page(main(2), 2).findViewById(R.id.rvVideo);

        row(list, 0).findViewById(R.id.flOption).performClick();
        assertEquals("Remove from playlist", text(dialog(), R.id.tvPlaylist));
        tap(dialog(), R.id.tvPlaylist);
        // Removing from the playlist drops only the video_data row; the file and cat's history row
        // stay, and the list shrinks to cat alone.
        assertEquals(Collections.singletonList(cat.getPath()), column("select file from video_data"));
        assertEquals(1, list.getAdapter().getItemCount());

        option(list, 0, R.id.tvDelete);
        // The list empties only later, so the test polls; deleting from the playlist needs no
        // confirm, and removes the file and its rows from both tables.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(cat.exists());
        assertEquals(Collections.emptyList(), column("select file from history_data"));
        assertEquals(Collections.emptyList(), column("select file from video_data"));
    }

    @Test
    public void historyShowsInfoPlaysAndTogglesThePlaylist() {
        db.insertHistoryData(holiday.getPath(), "F", "2500000", "holiday.mp4", "1500000000000", "3725000", "Ann", "V");
        RecyclerView list = showsHoliday(3);

        // The same option adds the file to video_data on the first tap and removes it on the
        // second.
        option(list, 0, R.id.tvPlaylist);
        assertEquals(Collections.singletonList(holiday.getPath()), column("select file from video_data"));
        option(list, 0, R.id.tvPlaylist);
        assertEquals(Collections.emptyList(), column("select file from video_data"));

        row(list, 0).findViewById(R.id.flPlay).performClick();
        assertEquals(holiday.getPath(), started(main, VLActivity.class).path);
    }

    @Test
    public void historyDeletesAfterTheWarning() throws Exception {
        db.insertHistoryData(holiday.getPath(), "F", "2500000", "holiday.mp4", "1500000000000", "3725000", "Ann", "V");
        final RecyclerView list = page(main(3), 3).findViewById(R.id.rvVideo);

        option(list, 0, R.id.tvDelete);
        // On the history page the file must survive until the warning is confirmed.
        assertTrue(holiday.exists());
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 0);

        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(holiday.exists());
        assertEquals(Collections.emptyList(), column("select file from history_data"));
    }
}
