/*
 * Drives MainActivity through its eight pager pages, the toolbar search and menu, and the intents
 * other apps send. main(n) and page(main, n) open the activity on page n and fetch that page's
 * view. Media files created by video() and song() feed the lists. Rows built on a background
 * thread are awaited with sleeps, waitFor and idle before anything is asserted. Several tests
 * start a second activity and check the path or extras it was given. Stored preferences and
 * database rows written before an activity is built decide which page it opens on and which rows
 * its pages show.
 */
package com.syvetec.dx2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The start: every page, the stored start page, search, the equalizer item, the audio folders and
 * files opened from other apps.
 */
public class MainActivityTest extends AppSupport {

    @Test
    public void everyPageOpens() {
        // Starting on page 0 and stepping through every index checks each page in turn, in adapter
        // order.
        MainActivity main = main(0);
        // The array index is the page index, so these titles pin the adapter's page order.
        String[] titles = {"Videos", "Folders", "Playlist", "History", "Audio", "Audio playlist", "Audio history", "Settings"};
        for (int page = 0; page < titles.length; page++) {
            main.viewPager.setCurrentItem(page);
            idle();
            assertEquals(titles[page], main.viewPager.getAdapter().getPageTitle(page));
            assertNotNull(page(main, page));
        }
        // Only the settings page hides the search.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The loop ends on page 7, the settings page, so the search item is hidden at this point.
        assertFalse(toolbar.getMenu().findItem(R.id.action_search).isVisible());
        main.viewPager.setCurrentItem(0);
        idle();
        assertTrue(toolbar.getMenu().findItem(R.id.action_search).isVisible());
    }

    @Test
    public void opensOnTheStoredStartPage() {
        // This activity is built but never set up; it only supplies a context for writing the
        // preference before the real start.
        new PrefManager(Robolectric.buildActivity(MainActivity.class).get()).setKeyStartScreen("his");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stored value "his" selects page 3, the History page.
        assertEquals(3, main.viewPager.getCurrentItem());
    }

    @Test
    public void searchNarrowsTheVideoList() throws Exception {
        // Only the second name contains "cat", and it does so in capitals, so the filter has to
        // ignore case.
        video("Movies", "holiday.mp4", "Ann", 60000, 1000);
        video("Movies", "My CAT.mp4", "Bob", 60000, 1000);
        MainActivity main = main(0);
        final RecyclerView list = page(main, 0).findViewById(R.id.rvSpaces);
        Toolbar toolbar = main.findViewById(R.id.toolbar);

        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("cat", false);
        // The rows the list shows change only on the main thread, when it is told of them.
        Thread.sleep(200);
        // Right after the query the adapter still reports both rows, because the filtered rows
        // have not yet reached the main thread.
        assertEquals(2, list.getAdapter().getItemCount());
        // Only after the main thread catches up does the count drop to the single match.
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("My CAT.mp4", text(row(list, 0), R.id.tvVideoName));
    }

    @Test
    public void pagesTheSystemRecreatesStillWork() throws Exception {
        File cat = video("Movies", "cat.mp4", "Bob", 60000, 1000);
        video("Movies", "holiday.mp4", "Ann", 60000, 1000);
        File song = song("Music", "one.wav", 3000, 1000);
        SqlDatabase db = new SqlDatabase(RuntimeEnvironment.getApplication());
        // A row goes into each of the four tables so that pages 2, 3, 5 and 6 each have one item
        // to show after the recreate.
        db.insertData(cat.getPath(), "F", "1000", "cat.mp4", "0", "60000", "Bob");
        db.insertHistoryData(cat.getPath(), "F", "1000", "cat.mp4", "0", "60000", "Bob", "V");
        db.insertAudioData(song.getPath(), "1", "1000", "one.wav", "0", "3000", "A");
        db.insertAudioHistoryData(song.getPath(), "1", "1000", "one.wav", "0", "3000", "A");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Visiting all eight pages makes the pager create every fragment, so the recreate has
        // fragments to restore.
        for (int page = 0; page < 8; page++) {
            controller.get().viewPager.setCurrentItem(page);
            idle();
        }

        // recreate() tears the activity down and builds a new one, whose fragment manager restores
        // the earlier fragments.
        controller.recreate();
        MainActivity main = controller.get();
        for (int page : new int[]{2, 3, 5, 6}) {
            main.viewPager.setCurrentItem(page);
            idle();
            // The pager shows the pages the system recreated, found by the pager's own tags.
            View shown = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).getView();
            // Pages 2 and 3 are video lists and pages 5 and 6 are audio lists, each with its own
            // list id.
            RecyclerView list = shown.findViewById(page < 4 ? R.id.rvVideo : R.id.rvSongs);
            option(list, 0, R.id.tvInfo);
            // The info dialog of the restored page has to name its row, which shows the restored
            // fragment still reads its data.
            assertEquals(page < 4 ? "cat.mp4" : "one.wav", text(dialog(), R.id.tvName));
        }
        main.viewPager.setCurrentItem(0);
        idle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("cat", false);
        // The search must reach the fragment the activity holds after the recreate, and this list
        // is read through that same reference.
        final RecyclerView videos = main.videoFilesFragment.getView().findViewById(R.id.rvSpaces);
        waitFor(() -> videos.getAdapter().getItemCount() == 1);
        assertEquals(1, videos.getAdapter().getItemCount());
    }

    @Test
    public void menuOpensTheEqualizer() {
        MainActivity main = main(0);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The menu item is passed to onOptionsItemSelected directly rather than tapped.
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_equalizer));
        assertNotNull(started(main, EquilizerActivity.class));
    }

    @Test
    public void audioFoldersOpenTheirSongs() throws Exception {
        song("Music", "one.wav", 3000, 1000);
        song("Music", "two.wav", 3000, 1000);
        song("Podcasts", "talk.wav", 3000, 1000);
        // Page 4 is the audio folders page.
        MainActivity main = main(4);
        ListView folders = page(main, 4).findViewById(R.id.lvDir);

        // Folders are listed with Music first, and each shows its song count: 2 for Music, 1 for
        // Podcasts.
        assertTexts(folders.getChildAt(0), new int[]{R.id.tvDirName, R.id.tvDirCount}, "Music", "2");
        assertTexts(folders.getChildAt(1), new int[]{R.id.tvDirName, R.id.tvDirCount}, "Podcasts", "1");
        // Tapping the first folder has to open the song list for Music only, which holds two
        // songs.
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        SelectedAudioSongActivity songs = started(main, SelectedAudioSongActivity.class);
        RecyclerView list = songs.findViewById(R.id.rvSongs);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("one.wav", text(row(list, 0), R.id.tvAudioName));
    }

    @Test
    public void filesFromOtherAppsPlayInTheirPlayer() throws Exception {
        File song = song("Music", "one.wav", 3000, 1000);
        File video = video("Movies", "holiday.mp4", "Ann", 60000, 1000);

        Intent openSong = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/x-wav");
        Intent openVideo = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4");
        for (Intent intent : new Intent[]{openSong, openVideo}) {
            // Checks that the manifest routes both MIME types to MainActivity, so the intents
            // below are the ones the system would deliver.
            ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertEquals(MainActivity.class.getName(), handler.activityInfo.name);
        }

        // Built with the VIEW intent, MainActivity has to pass the file path to the audio player,
        // and the video intent has to go to the video player.
        MainActivity forSong = Robolectric.buildActivity(MainActivity.class, openSong).setup().get();
        assertEquals(song.getPath(), started(forSong, ALActivity.class).path);
        MainActivity forVideo = Robolectric.buildActivity(MainActivity.class, openVideo).setup().get();
        assertEquals(video.getPath(), started(forVideo, VLActivity.class).path);
    }
}
