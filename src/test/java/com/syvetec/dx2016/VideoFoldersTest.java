/*
 * Checks the video folders page on page 1 and SelectedVideoFolderFilesActivity, the per-folder
 * list it opens. folders() waits until the folder list has an adapter, since that adapter is set
 * only once the folders are loaded. The rows of the folder list use the same layout and formatting
 * as the videos page. The playlist and history options have to write the same tables as they do
 * there.
 */
package com.syvetec.dx2016;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The video folders page and the folder's own list, SelectedVideoFolderFilesActivity.
 */
public class VideoFoldersTest extends AppSupport {

    /**
     * Waits for the adapter and then lets the main thread run, so the folder rows exist before
     * they are read.
     */
    static ListView folders(MainActivity main) throws InterruptedException {
        final ListView folders = page(main, 1).findViewById(R.id.lvDir);
        waitFor(() -> folders.getAdapter() != null);
        idle();
        return folders;
    }

    @Test
    public void foldersCountTheirVideosAndOpenThem() throws Exception {
        File holiday = video("Movies", "holiday.mp4", "Ann", 60000, 1000);
        video("Movies", "party.mp4", "Ann", 60000, 1000);
        video("Clips", "cat.mp4", "Bob", 60000, 1000);
        MainActivity main = main(1);
        ListView folders = folders(main);

        // Folder order is not fixed, so rows are compared as a set and the Movies index is found
        // by its name.
        Set<String> rows = new HashSet<>();
        int movies = -1;
        for (int i = 0; i < folders.getChildCount(); i++) {
            rows.add(text(folders.getChildAt(i), R.id.tvDirName) + " " + text(folders.getChildAt(i), R.id.tvDirCount));
            movies = text(folders.getChildAt(i), R.id.tvDirName).equals("Movies") ? i : movies;
        }
        assertEquals(new HashSet<>(Arrays.asList("Movies 2", "Clips 1")), rows);

        // Tapping the Movies row opens its two videos in insertion order.
        folders.performItemClick(folders.getChildAt(movies), movies, 0);
        SelectedVideoFolderFilesActivity folder = started(main, SelectedVideoFolderFilesActivity.class);
        RecyclerView list = folder.findViewById(R.id.rvSpaces);
        assertEquals(2, list.getAdapter().getItemCount());
        // 60000 ms shows as "00:01:00", and 1000 bytes rounds down to "0 Mb".
        assertTexts(row(list, 0), VideoFilesTest.ROW, "1", "holiday.mp4", "Ann", "00:01:00", "0 Mb");
        assertEquals("party.mp4", text(row(list, 1), R.id.tvVideoName));

        option(list, 0, R.id.tvPlaylist);
        assertEquals(Collections.singletonList(holiday.getPath()), column("select file from video_data"));

        row(list, 0).findViewById(R.id.flPlay).performClick();
        assertEquals(Collections.singletonList(holiday.getPath()), column("select file from history_data"));
        assertEquals(holiday.getPath(), started(folder, VLActivity.class).path);
    }

    @Test
    public void folderListShowsBigAndUndatedVideos() throws Exception {
        // 3000000000 bytes is more than an int can hold, yet it has to show as "3000 Mb".
        video("Movies", "big.mp4", "Ann", 60000, 3000000000L);
        File copied = undatedVideo("Movies", "copied.mp4");
        // The folder list is started directly, with the folder's name as the "name" extra.
        SelectedVideoFolderFilesActivity folder = Robolectric.buildActivity(SelectedVideoFolderFilesActivity.class,
                new Intent().putExtra("name", "Movies")).setup().get();
        RecyclerView list = folder.findViewById(R.id.rvSpaces);

        assertTexts(row(list, 0), VideoFilesTest.ROW, "1", "big.mp4", "Ann", "00:01:00", "3000 Mb");
        option(list, 1, R.id.tvInfo);
        assertTexts(dialog(), INFO, copied.getPath(), "copied.mp4", "", "Bob", "0 Mb", "00:01:05");
    }

    @Test
    public void playlistOutlivesTheFoldersPage() throws Exception {
        File holiday = video("Movies", "holiday.mp4", "Ann", 60000, 1000);
        RecyclerView list = page(main(0), 0).findViewById(R.id.rvSpaces);
        // The video is added to the playlist from the videos page, and loading the folders page
        // afterwards must leave that row in place.
        option(list, 0, R.id.tvPlaylist);

        folders(main(1));
        assertEquals(Collections.singletonList(holiday.getPath()), column("select file from video_data"));
    }
}
