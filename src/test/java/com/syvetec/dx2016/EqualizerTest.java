/*
 * Checks the equalizer screen against ShadowEqualizer's five bands, level range of -1500 to 1500
 * mB and three presets. open() builds and sets up a fresh activity on every call, so anything a
 * second instance shows must have come through PrefManager. equalizer() reads the activity's
 * private Equalizer field so the tests can compare band levels with the sliders. Each slider's
 * progress is the band level plus 1500, so 0 to 3000 spans the whole range.
 */
package com.syvetec.dx2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.Equalizer;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The equalizer screen, on ShadowEqualizer's five bands from -1500 to 1500 mB.
 */
public class EqualizerTest extends AppSupport {

    /**
     * Each call returns a new activity, which is how the tests check that settings outlive the
     * screen.
     */
    static EquilizerActivity open() {
        EquilizerActivity activity = Robolectric.buildActivity(EquilizerActivity.class).setup().get();
        idle();
        return activity;
    }

    static Equalizer equalizer(EquilizerActivity activity) {
        // The field is read by name, so renaming mEqualizer in the activity breaks these tests at
        // run time, not at compile time.
        return ReflectionHelpers.getField(activity, "mEqualizer");
    }

    @Test
    public void onOffIsKeptAcrossStarts() {
        EquilizerActivity activity = open();
        // The first tap turns the equalizer off, because it starts enabled.
        activity.ivToggle.performClick();
        assertEquals("off", new PrefManager(activity).getKeyEquOnOff());
        assertFalse(equalizer(activity).getEnabled());

        // A second instance has to read the stored "off" to come up disabled, with its preset
        // spinner locked and the off drawable shown.
        EquilizerActivity again = open();
        assertFalse(equalizer(again).getEnabled());
        assertFalse(again.spinner.isEnabled());
        assertEquals(R.drawable.toggle_false, shadowOf(again.ivToggle.getDrawable()).getCreatedFromResId());
        again.ivToggle.performClick();
        assertTrue(equalizer(open()).getEnabled());
    }

    @Test
    public void presetIsAppliedAndKept() {
        EquilizerActivity activity = open();
        // Position 1 is ShadowEqualizer's second preset, whose levels are {600, 300, 0, 0, 0}.
        activity.spinner.setSelection(1);
        idle();

        assertEquals(600, equalizer(activity).getBandLevel((short) 0));
        // Progress is the level minus the range's lower end: 600 + 1500 = 2100, and for band 1,
        // 300 + 1500 = 1800.
        assertEquals(2100, activity.sk1.getProgress());
        assertEquals(300, equalizer(activity).getBandLevel((short) 1));
        assertEquals(1800, activity.sk2.getProgress());
        assertEquals(1, open().spinner.getSelectedItemPosition());
    }

    @Test
    public void eachSliderMovesItsOwnBand() {
        EquilizerActivity activity = open();
        // With five bands, the fifth slider frame is shown and the sixth stays hidden.
        assertEquals(View.VISIBLE, activity.fl5.getVisibility());
        assertEquals(View.GONE, activity.fl6.getVisibility());
        // The maximum is 1500 - (-1500) = 3000, and the midpoint 1500 stands for 0 mB.
        assertEquals(3000, activity.sk1.getMax());
        assertEquals(1500, activity.sk1.getProgress());
        assertEquals(0, equalizer(activity).getBandLevel((short) 0));

        // Progress 2000 sets band 1 to 2000 - 1500 = 500, and band 4 stays at 0.
        activity.sk2.setProgress(2000);
        assertEquals(500, equalizer(activity).getBandLevel((short) 1));
        assertEquals(0, equalizer(activity).getBandLevel((short) 4));
    }
}
