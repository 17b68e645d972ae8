/*
 * Stores the app's video list, audio list and their two play histories as four SQLite tables of
 * text columns in pp.db. Each insert and delete method opens a writable handle, makes its change
 * and closes the handle again. The read methods run whatever SQL the caller passes and leave the
 * handle open, so the returned Cursor stays usable. The two history inserts first read the stored
 * history setting and write nothing when it is "off".
 */
package com.syvetec.dx2016;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqlDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pp.db";
    private static final String TABLE_VIDEO_DATA = "video_data";
    private static final String TABLE_AUDIO_DATA = "audio_data";
    private static final String TABLE_HISTORY_DATA = "history_data";
    private static final String TABLE_AUDIO_HISTORY_DATA = "audio_history_data";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_FILE = "file";
    private static final String COLUMN_ARTIST = "artist";
    private static final String COLUMN_FOLDER = "folder";
    private static final String COLUMN_SIZE = "size";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_AUDIO_ID = "audio_id";
    private static final String COLUMN_AUDIO_VIDEO = "a_v";
    /**
     * video_data has no UNIQUE column, so the same file path can be stored in several rows, each
     * with its own id; deletePlaylist then removes all of them at once.
     */
    private String createVideoTable = "CREATE TABLE " + TABLE_VIDEO_DATA + "( " + COLUMN_ID
            + "  INTEGER PRIMARY KEY, " + COLUMN_FILE + " TEXT, " + COLUMN_FOLDER + " TEXT, " + COLUMN_SIZE + " TEXT,"
            + COLUMN_NAME + " TEXT, " + COLUMN_DATE + " TEXT, " + COLUMN_DURATION + " TEXT, " + COLUMN_ARTIST + " TEXT) ";
    /**
     * audio_data has the same shape as video_data, but stores audio_id where video rows store
     * folder, and it too allows repeats.
     */
    private String createAudioTable = "CREATE TABLE " + TABLE_AUDIO_DATA + "( " + COLUMN_ID
            + "  INTEGER PRIMARY KEY, " + COLUMN_FILE + " TEXT, " + COLUMN_AUDIO_ID + " TEXT, " + COLUMN_SIZE + " TEXT,"
            + COLUMN_NAME + " TEXT, " + COLUMN_DATE + " TEXT, " + COLUMN_DURATION + " TEXT, " + COLUMN_ARTIST + " TEXT) ";
    private String createAudioHistoryTable = "CREATE TABLE " + TABLE_AUDIO_HISTORY_DATA + "( " + COLUMN_ID
            + "  INTEGER PRIMARY KEY, " + COLUMN_FILE + " TEXT, " + COLUMN_AUDIO_ID + " TEXT UNIQUE, " + COLUMN_SIZE + " TEXT,"
            + COLUMN_NAME + " TEXT, " + COLUMN_DATE + " TEXT, " + COLUMN_DURATION + " TEXT, " + COLUMN_ARTIST + " TEXT) ";
    /**
     * history_data is the only table with the a_v column, which is filled from the ad argument of
     * insertHistoryData. Its UNIQUE file column allows one row per path.
     */
    private String createHistoryTable = "CREATE TABLE " + TABLE_HISTORY_DATA + "( " + COLUMN_ID
            + "  INTEGER PRIMARY KEY, " + COLUMN_FILE + " TEXT UNIQUE, " + COLUMN_FOLDER + " TEXT, " + COLUMN_SIZE + " TEXT,"
            + COLUMN_NAME + " TEXT, " + COLUMN_DATE + " TEXT, " + COLUMN_DURATION + " TEXT, " + COLUMN_ARTIST + " TEXT, " + COLUMN_AUDIO_VIDEO + " TEXT )";


    /**
     * Kept so that historyOff can build a PrefManager each time a history row is about to be
     * written.
     */
    private Context context;

    /**
     * Null selects the default cursor factory. SQLiteOpenHelper compares the version 1 given here
     * with the one stored in pp.db, and a higher number runs onUpgrade, which empties every table.
     */
    public SqlDatabase(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;

    }

    /**
     * SQLiteOpenHelper calls this when pp.db has no schema yet, and onUpgrade calls it after its
     * drops. The CREATE statements have no IF NOT EXISTS, so they would fail on a table that
     * already exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createVideoTable);
        db.execSQL(createAudioTable);
        db.execSQL(createHistoryTable);
        db.execSQL(createAudioHistoryTable);

    }

    /**
     * Any version change drops all four tables, and the stored lists and history go with them;
     * the tables are then made anew, empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUDIO_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUDIO_HISTORY_DATA);
        onCreate(db);

    }

    /**
     * Values go in the order file, folder, size, name, date, duration, artist. The row id from
     * insert, or -1 on failure, is only logged, so callers cannot tell whether a row was added.
     */
    public void insertData(String fileTemp, String folderTemp, String sizeTemp, String nameTemp, String dateTemp, String dur, String art) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_FILE, fileTemp);
        cv.put(COLUMN_FOLDER, folderTemp);
        cv.put(COLUMN_SIZE, sizeTemp);
        cv.put(COLUMN_NAME, nameTemp);
        cv.put(COLUMN_DATE, dateTemp);
        cv.put(COLUMN_DURATION, dur);
        cv.put(COLUMN_ARTIST, art);
        long temp = db.insert(TABLE_VIDEO_DATA, null, cv);
        Log.d("1111111", " ------------------Insert --------------- " + temp);

        db.close();
    }

    /**
     * A path already in history_data makes this insert fail with -1, and the existing row keeps
     * its old values. Nothing is written while the history setting is "off".
     */
    public void insertHistoryData(String fileTemp, String folderTemp, String sizeTemp, String nameTemp, String dateTemp, String dur, String art, String ad) {
        if (historyOff()) {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_FILE, fileTemp);
        cv.put(COLUMN_FOLDER, folderTemp);
        cv.put(COLUMN_SIZE, sizeTemp);
        cv.put(COLUMN_NAME, nameTemp);
        cv.put(COLUMN_DATE, dateTemp);
        cv.put(COLUMN_DURATION, dur);
        cv.put(COLUMN_ARTIST, art);
        cv.put(COLUMN_AUDIO_VIDEO, ad);
        long temp = db.insert(TABLE_HISTORY_DATA, null, cv);
        Log.d("1111111", " ------------------Insert --------------- " + temp);

        db.close();
    }


    /**
     * Works like insertData but writes to audio_data, with idTemp stored in audio_id where video
     * rows keep a folder.
     */
    public void insertAudioData(String fileTemp, String idTemp, String sizeTemp, String nameTemp, String dateTemp, String dur, String art) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_FILE, fileTemp);
        cv.put(COLUMN_AUDIO_ID, idTemp);
        cv.put(COLUMN_SIZE, sizeTemp);
        cv.put(COLUMN_NAME, nameTemp);
        cv.put(COLUMN_DATE, dateTemp);
        cv.put(COLUMN_DURATION, dur);
        cv.put(COLUMN_ARTIST, art);
        long temp = db.insert(TABLE_AUDIO_DATA, null, cv);
        Log.d("1111111", " ------------------Insert --------------- " + temp);

        db.close();
    }

    /**
     * A repeated idTemp is rejected by the UNIQUE rule on audio_id. Nothing is written while the
     * history setting is "off".
     */
    public void insertAudioHistoryData(String fileTemp, String idTemp, String sizeTemp, String nameTemp, String dateTemp, String dur, String art) {
        if (historyOff()) {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_FILE, fileTemp);
        cv.put(COLUMN_AUDIO_ID, idTemp);
        cv.put(COLUMN_SIZE, sizeTemp);
        cv.put(COLUMN_NAME, nameTemp);
        cv.put(COLUMN_DATE, dateTemp);
        cv.put(COLUMN_DURATION, dur);
        cv.put(COLUMN_ARTIST, art);
        long temp = db.insert(TABLE_AUDIO_HISTORY_DATA, null, cv);
        Log.d("1111111", " ------------------Insert --------------- " + temp);

        db.close();
    }

    /**
     * A fresh PrefManager is read on every call, so a changed setting takes effect on the next
     * insert. Any value other than exactly "off", null included, leaves history on.
     */
    private boolean historyOff() {
        return "off".equals(new PrefManager(context).getKeyHistory());
    }


    /**
     * Clears only video_data; the audio list and both histories stay. Because id is a plain
     * INTEGER PRIMARY KEY, rows added after the clear can get ids starting again from 1.
     */
    public void deleteTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_VIDEO_DATA);
        db.close();
    }

    /**
     * Runs the caller's SQL as given. Any exception is printed and null is returned, so callers
     * must check for null. The database is left open because closing it would invalidate the
     * returned cursor, and the caller must close that cursor.
     */
    public Cursor readData(String tempQuery) {

        Cursor cursor = null;
        try {

            // The handle is opened inside the try, so a failure to open the database also ends in
            // a null return rather than an exception.
            SQLiteDatabase db = this.getWritableDatabase();
            cursor = db.rawQuery(tempQuery, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;

    }

    /**
     * Unlike readData there is no try here, so a bad query throws to the caller. The method name
     * does not limit the table: each of the four read methods runs whatever SQL it is given
     * against pp.db, and the caller closes the Cursor.
     */
    public Cursor readAudioData(String tempQuery) {
        Cursor cursor;
        SQLiteDatabase db = this.getWritableDatabase();
        cursor = db.rawQuery(tempQuery, null);
        return cursor;

    }

    public Cursor readHistory(String tempQuery) {

        Cursor cursor;
        SQLiteDatabase db = this.getWritableDatabase();
        // The full query text goes to the log before it runs, and any SQL error propagates to the
        // caller.
        Log.d("QueryTest ", " Group By Folder Name " + tempQuery);
        cursor = db.rawQuery(tempQuery, null);


        return cursor;


    }

    public Cursor readAudioHistory(String tempQuery) {

        Cursor cursor;
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("QueryTest ", " Group By Folder Name " + tempQuery);
        cursor = db.rawQuery(tempQuery, null);


        return cursor;


    }

    /**
     * The path is bound as a ? argument, so quotes in it need no escaping. Every video_data row
     * with that file is deleted, and 0 is returned whatever the count.
     */
    public int deletePlaylist(String fileName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_VIDEO_DATA, "file=?", new String[]{fileName});
        db.close();
        return 0;
    }

    /**
     * The argument is matched against audio_id, not file, so callers pass the track id. Every
     * matching audio_data row is removed and 0 is returned.
     */
    public int deleteAudioPlaylist(String fileName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_AUDIO_DATA, COLUMN_AUDIO_ID + "=?", new String[]{fileName});
        db.close();
        return 0;
    }

    /**
     * Removes the history_data row for this path; audio history is kept in its own table and is
     * untouched.
     */
    public void deleteFromDatabase(String filePath) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_HISTORY_DATA, "file=?", new String[]{filePath});
        db.close();

    }


    public void deleteHistoryAudioFromDatabase(String filePath) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_AUDIO_HISTORY_DATA, COLUMN_AUDIO_ID + "=?", new String[]{filePath});
        db.close();

    }

    /**
     * Empties both history tables but keeps the two lists, and it runs whether or not history is
     * switched off.
     */
    public void deleteHistoryTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_HISTORY_DATA);
        db.execSQL("delete from " + TABLE_AUDIO_HISTORY_DATA);
        db.close();

    }

}
