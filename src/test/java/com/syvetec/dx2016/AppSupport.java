/*
 * Base for the Robolectric tests. Each test gets a temporary folder as storage, UTC as the default
 * time zone, a fresh PhoneMedia install and a new shared StaticVariables.player. File helpers
 * create files of a set length and register them with PhoneMedia. Navigation helpers build
 * MainActivity at a page, rebuild the activity a screen started from its intent, and idle the main
 * looper so posted work runs. Row, dialog and database helpers read back what a screen shows or
 * what SqlDatabase stores.
 */
package com.syvetec.dx2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: files on a scratch storage, the phone's media store holding them, the
 * program started from MainActivity or from the intent a screen starts, and ways to read rows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppSupport {

    /**
     * The info dialog's fields in the order tests pass expected texts: path, name, date, artist,
     * size, duration.
     */
    static final int[] INFO = {R.id.tvPath, R.id.tvName, R.id.tvDate, R.id.tvArt, R.id.tvSize, R.id.tvDur};

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void phone() {
        // Expected date strings are computed from fixed millisecond values and only hold in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        PhoneMedia.install();
        // Replaced for every test, so playback state from one test does not reach the next.
        StaticVariables.player = new MediaPlayer();
    }

    File file(String folder, String name, long size) throws IOException {
        File dir = new File(storage.getRoot(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its size without writing content; 2500000 bytes shows as
            // "2.0 Mb".
            out.setLength(size);
        }
        return file;
    }

    File video(String folder, String name, String artist, long durationMs, long size) throws IOException {
        File file = file(folder, name, size);
        PhoneMedia.addVideo(file, artist, durationMs);
        return file;
    }

    /**
     * A video with no date taken, as copied or downloaded files often are.
     */
    File undatedVideo(String folder, String name) throws IOException {
        File file = file(folder, name, 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                PhoneMedia.values(file, "Bob", 65000));
        return file;
    }

    File song(String folder, String name, long durationMs, long size) throws IOException {
        File file = file(folder, name, size);
        PhoneMedia.addAudio(file, "Singer", durationMs);
        return file;
    }

    /**
     * The songs song0.wav, song1.wav... of ten seconds each in Music, listed as the audio folders
     * page opens them.
     */
    SelectedAudioSongActivity musicFolder(int songs) throws IOException {
        for (int i = 0; i < songs; i++) {
            File file = file("Music", "song" + i + ".wav", 1000);
            // A fixed modification time gives the date the info dialogs assert.
            file.setLastModified(1500000000000L);
            PhoneMedia.addAudio(file, "Singer", 10000);
        }
        // "name" carries the folder name, as FolderAudioFragment passes it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedAudioSongActivity.class).putExtra("name", "Music");
        return Robolectric.buildActivity(SelectedAudioSongActivity.class, intent).setup().get();
    }

    static MainActivity main(int page) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling after the page change lets the page's fragment view be created before tests read
        // it.
        main.viewPager.setCurrentItem(page);
        idle();
        return main;
    }

    static View page(MainActivity main, int page) {
        // getItem gives the instance from MainActivity's pages array, whose view exists once main
        // has shown that page.
        return ((FragmentPagerAdapter) main.viewPager.getAdapter()).getItem(page).getView();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets worker threads and their posts to the main thread run until the condition holds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. It returns even if the condition never
        // holds, and the caller's assertion then fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Drains posts made after the last check.
        idle();
    }

    /**
     * The activity that the given one started last, made from the intent it built.
     */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if the last started activity is a different class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static View row(RecyclerView list, int position) {
        // Only positions already laid out have a view holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens the row's options and picks one.
     */
    static void option(RecyclerView list, int position, int item) {
        row(list, position).findViewById(R.id.flOption).performClick();
        tap(dialog(), item);
    }

    /**
     * A touch and lift at x, y of the view.
     */
    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time make a tap at x, y in the view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Forward from 3 s goes to 8 s; backward twice stops at the start.
     */
    static void assertSeeksFiveSeconds(MediaPlayer player, View forward, View backward) {
        // Forward adds 5 s: 3000 becomes 8000. Backward gives 3000, then 3000 - 5000 stops at 0.
        player.seekTo(3000);
        idle();
        forward.performClick();
        idle();
        assertEquals(8000, player.getCurrentPosition());
        backward.performClick();
        idle();
        backward.performClick();
        idle();
        assertEquals(0, player.getCurrentPosition());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void assertTexts(View parent, int[] ids, String... texts) {
        List<String> shown = new ArrayList<>();
        for (int id : ids) {
            shown.add(text(parent, id));
        }
        // Compares in the order of ids.
        assertEquals(java.util.Arrays.asList(texts), shown);
    }

    static View dialog() {
        // The decor view lets ids inside the latest dialog be found.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    /**
     * Answers Yes to the warning shown last.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static List<String> column(String query) {
        List<String> values = new ArrayList<>();
        // Reads the first column of each row and closes the cursor itself.
        Cursor cursor = new SqlDatabase(RuntimeEnvironment.getApplication()).readData(query);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }
}
