/*
 * Checks the videos page on page 0: how each row is formatted, that a play tap writes history and
 * opens VLActivity with the file's path, and what the playlist, info and delete options do. Files
 * come from video(), or from file() plus PhoneMedia.addVideo when the test sets the date itself.
 * Results are read from the row views, the dialog views and the database tables.
 */
package com.syvetec.dx2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.io.File;
import java.util.Collections;

/**
 * The videos page: its rows, the play tap and each row option.
 */
public class VideoFilesTest extends AppSupport {

    /**
     * View ids in the order of the expected texts: number, name, artist, duration, size.
     */
    static final int[] ROW = {R.id.tvNumber, R.id.tvVideoName, R.id.tvArtName, R.id.tvTime, R.id.tvSize};

    @Test
    public void listsEveryVideo() throws Exception {
        // 3725000 ms is 1 h 2 min 5 s, shown as "01:02:05". 2500000 bytes shows as "2 Mb", so size
        // is divided by 1000000 and truncated.
        video("Movies", "holiday.mp4", "Ann", 3725000, 2500000);
        // 65000 ms shows as "00:01:05", and 734003200 / 1000000 gives "734 Mb".
        video("Clips", "cat.mp4", "Bob", 65000, 734003200);
        RecyclerView list = page(main(0), 0).findViewById(R.id.rvSpaces);

        assertTexts(row(list, 0), ROW, "1", "holiday.mp4", "Ann", "01:02:05", "2 Mb");
        assertTexts(row(list, 1), ROW, "2", "cat.mp4", "Bob", "00:01:05", "734 Mb");
    }

    @Test
    public void playTapWritesHistoryAndPlaysThePath() throws Exception {
        File file = video("Movies", "holiday.mp4", "Ann", 60000, 1000);
        MainActivity main = main(0);
        RecyclerView list = page(main, 0).findViewById(R.id.rvSpaces);

        // The tap has to record the path in history and start the player on that same path.
        row(list, 0).findViewById(R.id.flPlay).performClick();

        assertEquals(Collections.singletonList(file.getPath()), column("select file from history_data"));
        VLActivity player = started(main, VLActivity.class);
        assertEquals(file.getPath(), player.path);
    }

    @Test
    public void rowOptionsToggleThePlaylist() throws Exception {
        File file = video("Movies", "holiday.mp4", "Ann", 60000, 1000);
        RecyclerView list = page(main(0), 0).findViewById(R.id.rvSpaces);

        // The option's label follows playlist membership, so a second open offers removal.
        row(list, 0).findViewById(R.id.flOption).performClick();
        assertEquals("Add to playlist", text(dialog(), R.id.tvPlaylist));
        tap(dialog(), R.id.tvPlaylist);
        assertEquals(Collections.singletonList(file.getPath()), column("select file from video_data"));

        row(list, 0).findViewById(R.id.flOption).performClick();
        assertEquals("Remove from playlist", text(dialog(), R.id.tvPlaylist));
        tap(dialog(), R.id.tvPlaylist);
        assertEquals(Collections.emptyList(), column("select file from video_data"));
    }

    @Test
    public void infoShowsTheVideo() throws Exception {
        File file = file("Movies", "holiday.mp4", 2500000);
        // The modification time becomes the date taken that the info dialog shows.
        file.setLastModified(1500000000000L);
        PhoneMedia.addVideo(file, "Ann", 3725000);
        RecyclerView list = page(main(0), 0).findViewById(R.id.rvSpaces);

        option(list, 0, R.id.tvInfo);

        assertTexts(dialog(), INFO, file.getPath(), "holiday.mp4", "14/07/2017 02:40:00.000", "Ann", "2 Mb", "01:02:05");
    }

    @Test
    public void infoOfAVideoWithNoDateLeavesTheDateEmpty() throws Exception {
        // This video has no date taken, so the info dialog's date stays empty.
        File file = undatedVideo("Download", "copied.mp4");
        RecyclerView list = page(main(0), 0).findViewById(R.id.rvSpaces);

        option(list, 0, R.id.tvInfo);

        assertTexts(dialog(), INFO, file.getPath(), "copied.mp4", "", "Bob", "0 Mb", "00:01:05");
    }

    @Test
    public void deleteRemovesFileHistoryAndRow() throws Exception {
        File file = video("Movies", "holiday.mp4", "Ann", 60000, 1000);
        video("Movies", "cat.mp4", "Bob", 60000, 1000);
        MainActivity main = main(0);
        final RecyclerView list = page(main, 0).findViewById(R.id.rvSpaces);
        // Playing first puts the file in history, so the delete has a history row to remove.
        row(list, 0).findViewById(R.id.flPlay).performClick();

        option(list, 0, R.id.tvDelete);
        // The list drops the row only after the main thread catches up.
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        assertFalse(file.exists());
        assertEquals(Collections.emptyList(), column("select file from history_data"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("cat.mp4", text(row(list, 0), R.id.tvVideoName));

        // A search afterwards doesn't bring the deleted video back.
        main.videoFilesFragment.filterMethod("");
        Thread.sleep(200);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
