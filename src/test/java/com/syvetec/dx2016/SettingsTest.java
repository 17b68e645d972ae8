/*
 * Checks that each settings choice is written to PrefManager and changes behaviour where the app
 * reads it. settings() opens a new MainActivity on page 7 on every call, so a second call shows
 * what was stored. prefs() reads the same stored preferences through the application context. The
 * history tests check the database tables afterwards, not the screen.
 */
package com.syvetec.dx2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The settings page, each choice stored and taking effect where the program reads it.
 */
public class SettingsTest extends AppSupport {

    /**
     * A new activity each time, so the page's initial state comes from stored preferences.
     */
    static View settings() {
        return page(main(7), 7);
    }

    static PrefManager prefs() {
        return new PrefManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startScreenChoiceOpensThatPage() {
        tap(settings(), R.id.flStartScreen);
        ((RadioButton) dialog().findViewById(R.id.rbFolder)).setChecked(true);
        tap(dialog(), R.id.tvSet);

        assertEquals("folder", prefs().getKeyStartScreen());
        assertEquals(1, Robolectric.buildActivity(MainActivity.class).setup().get().viewPager.getCurrentItem());
    }

    @Test
    public void forwardAndBackwardSecondsAreStored() {
        tap(settings(), R.id.flBackFor);
        SeekBar forward = dialog().findViewById(R.id.seekFor);
        SeekBar backward = dialog().findViewById(R.id.seekBack);
        // The change listeners are called directly with fromUser true, as a drag would call them,
        // at 10 and 3 seconds.
        shadowOf(forward).getOnSeekBarChangeListener().onProgressChanged(forward, 10, true);
        shadowOf(backward).getOnSeekBarChangeListener().onProgressChanged(backward, 3, true);

        // Both values are stored as strings, and the dialog's label shows the forward value.
        assertEquals("10", prefs().getKeyForward());
        assertEquals("3", prefs().getKeyBackward());
        assertEquals("10", text(dialog(), R.id.tvFor));
    }

    @Test
    public void togglesAreStoredAndShownAgain() {
        View page = settings();
        // By default orientation is off and history is on.
        assertFalse(((ToggleButton) page.findViewById(R.id.tgOrientation)).isChecked());
        assertTrue(((ToggleButton) page.findViewById(R.id.tgHistory)).isChecked());
        tap(page, R.id.tgOrientation);
        tap(page, R.id.tgHistory);
        assertEquals("on", prefs().getKeyOrientation());
        assertEquals("off", prefs().getKeyHistory());

        // A fresh page has to read the two stored values back into its toggles.
        View again = settings();
        assertTrue(((ToggleButton) again.findViewById(R.id.tgOrientation)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.tgHistory)).isChecked());
    }

    @Test
    public void historyOffWritesNoHistory() throws Exception {
        // History is turned off before any activity reads the setting.
        prefs().setKeyHistory("off");
        video("Movies", "holiday.mp4", "Ann", 60000, 1000);
        RecyclerView list = page(main(0), 0).findViewById(R.id.rvSpaces);
        // Plays a video from the videos page, then a song from a music folder.
        row(list, 0).findViewById(R.id.flPlay).performClick();
        SelectedAudioSongActivity folder = musicFolder(1);
        row((RecyclerView) folder.findViewById(R.id.rvSongs), 0).findViewById(R.id.flPlay).performClick();
        // Confirms the audio player was really launched, so the song play ran before the tables
        // are checked.
        started(folder, AudioPlayerActivity.class);

        assertEquals(Collections.emptyList(), column("select file from history_data"));
        assertEquals(Collections.emptyList(), column("select file from audio_history_data"));
    }

    @Test
    public void clearHistoryEmptiesBothWhenOnlyAudioHasRows() {
        // Only the audio history has a row, so clearing must not depend on the video history
        // holding rows.
        new SqlDatabase(RuntimeEnvironment.getApplication()).insertAudioHistoryData("/song.wav", "1", "1000", "song.wav", "1500000000", "10000", "A");
        tap(settings(), R.id.flClearHistory);
        confirm();

        assertEquals(Collections.emptyList(), column("select file from audio_history_data"));
    }
}
