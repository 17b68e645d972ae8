/*
 * Pins down the database behaviour the lists rest on: which tables ignore a second insert for the
 * same item, and which rows each delete method removes. The @Before method puts two rows into each
 * of the four tables, two videos keyed by path and two songs keyed by audio id. Each test then
 * checks tables with column(), which returns one column of a query in row order.
 */
package com.syvetec.dx2016;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/**
 * The database rules the lists and histories rest on: which keys are unique and what each delete
 * removes.
 */
public class SqlDatabaseTest extends AppSupport {

    SqlDatabase db;

    /**
     * Video rows are keyed by file path and audio rows by audio id, with path "/<id>.wav".
     */
    @Before
    public void rows() {
        db = new SqlDatabase(RuntimeEnvironment.getApplication());
        for (String file : new String[]{"/a.mp4", "/b.mp4"}) {
            db.insertData(file, "F", "1", file, "0", "1", "Ann");
            db.insertHistoryData(file, "F", "1", file, "0", "1", "Ann", "V");
        }
        for (String id : new String[]{"1", "2"}) {
            db.insertAudioData("/" + id + ".wav", id, "1", id, "0", "1", "A");
            db.insertAudioHistoryData("/" + id + ".wav", id, "1", id, "0", "1", "A");
        }
    }

    @Test
    public void historiesKeepOneRowPerItemAndListsDoNot() {
        // A second history row for "/a.mp4" and a second audio history row for id "1" are ignored
        // even though their other fields differ. The playlist table, in contrast, takes a
        // duplicate of "/a.mp4".
        db.insertHistoryData("/a.mp4", "F", "9", "renamed", "0", "1", "Bob", "V");
        db.insertAudioHistoryData("/x.wav", "1", "9", "renamed", "0", "1", "A");
        db.insertData("/a.mp4", "F", "1", "/a.mp4", "0", "1", "Ann");

        assertEquals(Arrays.asList("/a.mp4", "/b.mp4"), column("select name from history_data"));
        assertEquals(Arrays.asList("1", "2"), column("select name from audio_history_data"));
        assertEquals(Arrays.asList("/a.mp4", "/b.mp4", "/a.mp4"), column("select file from video_data"));
    }

    @Test
    public void eachDeleteRemovesOnlyItsRows() {
        // deletePlaylist and deleteAudioPlaylist clear playlist rows, by path and by audio id.
        // deleteFromDatabase and deleteHistoryAudioFromDatabase clear history rows the same way.
        db.deletePlaylist("/a.mp4");
        db.deleteAudioPlaylist("1");
        db.deleteFromDatabase("/b.mp4");
        db.deleteHistoryAudioFromDatabase("2");

        assertEquals(Collections.singletonList("/b.mp4"), column("select file from video_data"));
        assertEquals(Collections.singletonList("2"), column("select audio_id from audio_data"));
        assertEquals(Collections.singletonList("/a.mp4"), column("select file from history_data"));
        assertEquals(Collections.singletonList("1"), column("select audio_id from audio_history_data"));

        // Clears both history tables and leaves both playlists untouched.
        db.deleteHistoryTable();
        assertEquals(Collections.emptyList(), column("select file from history_data"));
        assertEquals(Collections.emptyList(), column("select file from audio_history_data"));
        assertEquals(Collections.singletonList("/b.mp4"), column("select file from video_data"));
        assertEquals(Collections.singletonList("2"), column("select audio_id from audio_data"));
    }

    @Test
    public void anUpgradeLeavesEmptyTablesToWriteTo() {
        // The upgrade empties the tables but leaves them in place, so inserts still work.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(Collections.emptyList(), column("select file from video_data"));

        db.insertAudioData("/3.wav", "3", "1", "3", "0", "1", "A");
        assertEquals(Collections.singletonList("3"), column("select audio_id from audio_data"));
    }
}
