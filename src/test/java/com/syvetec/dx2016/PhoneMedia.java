/*
 * Fills a content provider under the "media" authority with rows shaped like MediaStore's, and
 * gives ShadowMediaPlayer each file's duration so that players opened on those files report it.
 * install() has to run before any add, because add inserts through the application's content
 * resolver. scan() walks a folder tree and treats each file as audio if javax.sound can read its
 * format, or as video if it holds an MP4 movie header. Both kinds end in the same values and add
 * steps, and only videos get a date taken.
 */
package com.syvetec.dx2016;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import mediastore.MediaStoreProvider;

/**
 * Plays the phone's media store and media scanner for a run: puts the stand-in provider on
 * "media", inserts a row for each file, and registers the file with Robolectric's MediaPlayer at
 * its duration, by path and by its media-store uri.
 */
class PhoneMedia {

    /**
     * MediaStore's external content uris use the "media" authority, so the app's media queries
     * reach this provider.
     */
    static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    static Uri addVideo(File file, String artist, long durationMs) {
        ContentValues values = values(file, artist, durationMs);
        // DATE_TAKEN is in milliseconds straight from lastModified, while values stores DATE_ADDED
        // in seconds.
        values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
        return add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, file, durationMs);
    }

    static Uri addAudio(File file, String artist, long durationMs) {
        return add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values(file, artist, durationMs), file, durationMs);
    }

    /**
     * The title drops only the last extension, so "my.clip.mp4" becomes "my.clip" and a name with
     * no dot is kept whole. The album is the parent folder's name, so the file must have a parent.
     */
    static ContentValues values(File file, String artist, long durationMs) {
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.AudioColumns.ALBUM, file.getParentFile().getName());
        values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
        values.put(MediaStore.MediaColumns.DURATION, durationMs);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // Seconds, not milliseconds: a file modified at 1500000000000 ms is stored as 1500000000.
        values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        return values;
    }

    private static Uri add(Uri table, ContentValues values, File file, long durationMs) {
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        // The duration is cast to int, and the second argument, the preparation delay, is 0.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) durationMs, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), info);
        // The file is registered under its path and under its content uri, so a player given
        // either one knows its duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), info);
        return uri;
    }

    /**
     * Adds every file under dir that javax.sound reads as audio, or that holds an MP4 movie
     * header, as a song or a video.
     */
    static void scan(File dir) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null for a path that is not a readable folder, and that folder is then
        // skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            try {
                AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
                // Duration in milliseconds is frames divided by frames per second, times 1000:
                // 88200 frames at 44100 Hz gives 2000 ms.
                addAudio(file, null, (long) (format.getFrameLength() / format.getFormat().getFrameRate() * 1000));
            } catch (UnsupportedAudioFileException e) {
                // A file javax.sound can't read is tried as MP4, and is left out when no duration
                // is found.
                long durationMs = mp4Duration(file);
                if (durationMs >= 0) {
                    addVideo(file, null, durationMs);
                }
            }
        }
    }

    /**
     * The duration in the mvhd box inside moov, in milliseconds, or -1 where there is none.
     */
    private static long mp4Duration(File file) throws IOException {
        // Walks the MP4 boxes, each one a 4-byte big-endian size and a 4-byte type. It steps over
        // siblings and steps into moov, until mvhd is found or the bytes run out.
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long pos = 0;
            long end = in.length();
            while (pos + 8 <= end) {
                in.seek(pos);
                // The size is read as an unsigned 32-bit value, so it is masked into a long.
                long size = in.readInt() & 0xFFFFFFFFL;
                // Latin-1 maps each byte to one char, so the four type bytes compare exactly with
                // "moov" and "mvhd".
                String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
                int header = 8;
                // A size of 1 means a 64-bit size follows the type, which makes the header 16
                // bytes.
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    // A size of 0 means the box runs to the end of the current range.
                    size = end - pos;
                }
                // A size smaller than its own header can't be walked, so the file counts as having
                // no duration.
                if (size < header) {
                    return -1;
                }
                if (type.equals("moov")) {
                    pos += header;
                    // The range narrows to moov's own end, its start pos - header plus size, so
                    // only moov's children are searched.
                    end = Math.min(end, pos - header + size);
                    continue;
                }
                if (type.equals("mvhd")) {
                    int version = in.readByte();
                    // Skips the 3 flag bytes and the creation and modification times, which take 8
                    // bytes each in version 1 and 4 bytes each in version 0.
                    in.skipBytes(version == 1 ? 3 + 16 : 3 + 8);
                    long timescale = in.readInt() & 0xFFFFFFFFL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    // A timescale of 600 with a duration of 36000 gives 36000 * 1000 / 600 = 60000
                    // ms, and a zero timescale returns -1 instead of dividing by zero.
                    return timescale == 0 ? -1 : duration * 1000 / timescale;
                }
                // Any other box is skipped whole, landing on the next sibling.
                pos += size;
            }
            return -1;
        }
    }
}
