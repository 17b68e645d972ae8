/*
 * Shows a screen of vertical sliders that drive an Android Equalizer attached to the audio session
 * of the player held in StaticVariables, with an on/off toggle and a spinner of the device's
 * built-in presets. onCreate binds the views, builds the effect and fills the spinner with preset
 * names. It then lets setupEqualizerFxAndUI apply the saved on/off state and size each band's
 * slider, and only after that lets setStartingValues restore the toggle image and saved preset.
 * Band levels pass between slider and effect as millibels offset by the lowest level, so progress
 * 0 is the band minimum. The on/off state and the chosen preset index persist through PrefManager;
 * both setup methods read them and the listeners write them.
 */
package com.syvetec.dx2016;

import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import java.util.ArrayList;

public class EquilizerActivity extends AppCompatActivity {

    /**
     * Created once in onCreate; the slider listeners, the toggle and the preset listener all act
     * on this one instance.
     */
    private Equalizer mEqualizer;

    /**
     * Sliders for band indexes 0 to 9 in order: the switches below map band n to sk(n+1), so sk1
     * is band 0.
     */
    VerticalSeekBar sk1, sk2, sk3, sk4, sk5, sk6, sk7, sk8, sk9, sk10;
    /**
     * One container per band; setupEqualizerFxAndUI makes one visible for each band index from 0
     * to 9 that the effect reports.
     */
    FrameLayout fl1, fl2, fl3, fl4, fl5, fl6, fl7, fl8, fl9, fl10;
    ImageView ivToggle;
    Spinner spinner;
    private AdView mAdView;

    /**
     * In-memory copy of the saved on/off state, set by setStartingValues and flipped by the toggle
     * click; the click handler picks the new state from this flag alone, not from the preferences.
     */
    boolean toogleOnOff = false;
    PrefManager prefManager;

    /**
     * tvUp labels receive the lowest band level and tvDown labels the highest, both in whole
     * decibels.
     */
    TextView tvUp1, tvUp2, tvUp3, tvUp4, tvUp5, tvUp6, tvUp7, tvUp8, tvUp9, tvUp10;
    TextView tvDown1, tvDown2, tvDown3, tvDown4, tvDown5, tvDown6, tvDown7, tvDown8, tvDown9, tvDown10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and later the window draws the status bar itself; setStatusBarColor only
        // takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS
        // cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.activity_video_watch_toolbar));
        }

        setContentView(R.layout.activity_equilizer2);

        // Views must be bound before anything below touches them, and the toolbar must be
        // installed before its title and back navigation are wired.
        findViewByIds();
        showToolbar();

        // Must exist before setupEqualizerFxAndUI and setStartingValues run, since both read the
        // saved state through it.
        prefManager = new PrefManager(EquilizerActivity.this);

        // Priority 0 on the player's audio session. The effect is enabled here at once, but
        // setupEqualizerFxAndUI then sets it to the saved state.
        mEqualizer = new Equalizer(0, StaticVariables.player.getAudioSessionId());
        mEqualizer.setEnabled(true);


        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The adapter wraps this same list, so the names added in the loop below appear in the
        // spinner. List position equals preset index, which lets the selection listener pass the
        // position straight to usePreset.
        ArrayList<String> equilizerPreset = new ArrayList<>();
        ArrayAdapter<String> dataAdapter;
        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, equilizerPreset);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner = (Spinner) findViewById(R.id.spinner);

        for (int presetCounter = 0; presetCounter < mEqualizer.getNumberOfPresets(); presetCounter++) {
            equilizerPreset.add(mEqualizer.getPresetName((short) presetCounter));
        }

        spinner.setAdapter(dataAdapter);

        // Must run before setStartingValues: on first launch it stores "on", so the toggle then
        // also shows as on.
        setupEqualizerFxAndUI();
        setStartingValues();

        // Flips toogleOnOff, swaps the image and persists "on" or "off". It enables or disables
        // the preset spinner and the effect together, so presets cannot be picked while the effect
        // is off.
        ivToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toogleOnOff == false) {
                    ivToggle.setImageResource(R.drawable.toggle_true);
                    toogleOnOff = true;
                    prefManager.setKeyEquOnOff("on");
                    spinner.setEnabled(true);
                    mEqualizer.setEnabled(true);
                } else {
                    ivToggle.setImageResource(R.drawable.toggle_false);
                    toogleOnOff = false;
                    prefManager.setKeyEquOnOff("off");
                    spinner.setEnabled(false);
                    mEqualizer.setEnabled(false);
                }
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int spinnerPosition, long id) {
                // Apply the selected equalizer preset
                mEqualizer.usePreset((short) spinnerPosition);
                // Saved as a decimal string; setStartingValues parses it back to reselect this
                // preset on the next visit.
                prefManager.setKeySpinner(String.valueOf(spinnerPosition));

                // After usePreset the effect holds the preset's band levels; the loop below moves
                // each slider to match them.
                final short bands = mEqualizer.getNumberOfBands();

                final short minEQLevel = mEqualizer.getBandLevelRange()[0];
                final short maxEQLevel = mEqualizer.getBandLevelRange()[1];
                // Each slider gets max = range width and progress = level − min. For a range of
                // −1500 to 1500 mB and a band at 300 mB that gives max 3000 and progress 1800.
                // Where a slider has a listener, setProgress fires it, and it writes min +
                // progress, the same level, back to the band. Band indexes above 9 match no case
                // and are left alone.
                for (short band = 0; band < bands; band++) {
                    switch (band) {
                        case 0:
                            sk1.setMax(maxEQLevel - minEQLevel);
                            sk1.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                            break;
                        case 1:
                            sk2.setMax(maxEQLevel - minEQLevel);
                            sk2.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                            break;
                        case 2:
                            sk3.setMax(maxEQLevel - minEQLevel);
                            sk3.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                            break;
                        case 3:
                            sk4.setMax(maxEQLevel - minEQLevel);
                            sk4.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                            break;
                        case 4:
                            sk5.setMax(maxEQLevel - minEQLevel);
                            sk5.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                            break;
                        case 5:
                            sk6.setMax(maxEQLevel - minEQLevel);
                            sk6.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                            break;
                        case 6:
                            sk7.setMax(maxEQLevel - minEQLevel);
                            sk7.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                            break;
                        case 7:
                            sk8.setMax(maxEQLevel - minEQLevel);
                            sk8.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                            break;
                        case 8:
                            sk9.setMax(maxEQLevel - minEQLevel);
                            sk9.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                            break;
                        case 9:
                            sk10.setMax(maxEQLevel - minEQLevel);
                            sk10.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                            break;
                    }
                }
                Log.d("AudioTest : ", " ---- Spinner  ---- Position " + spinnerPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Only logged; the effect keeps its current band levels.
                Log.d("AudioTest : ", " ---- Nothing Selected ------");
            }
        });
    }

    /**
     * Installs the toolbar as the action bar with its own title hidden, shows "Equalizer" in a
     * separate TextView, and makes the left arrow act like the back key.
     */
    private void showToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.angle_left));
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("Equalizer");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Applies the saved on/off state to the effect. For each band the effect reports, it shows
     * that band's frame, labels the range and positions the slider. It also attaches listeners
     * that write slider moves back to the bands.
     */
    private void setupEqualizerFxAndUI() {
        // A stored value other than "on", in any letter case, turns the effect off; a missing
        // value counts as first use.
        if (prefManager.getKeyEquOnOff() != null) {
            if (prefManager.getKeyEquOnOff().equalsIgnoreCase("on")) {
                mEqualizer.setEnabled(true);
            } else mEqualizer.setEnabled(false);
        } else {
            // Stored, so that setStartingValues shows the toggle on as well.
            mEqualizer.setEnabled(true);
            prefManager.setKeyEquOnOff("on");
        }

        // Band levels are in millibels; the range is read once here and captured by the listeners
        // below.
        final short bands = mEqualizer.getNumberOfBands();
        final short minEQLevel = mEqualizer.getBandLevelRange()[0];
        final short maxEQLevel = mEqualizer.getBandLevelRange()[1];

        for (short band = 0; band < bands; band++) {
            switch (band) {
                case 0:
                    fl1.setVisibility(View.VISIBLE);
                    // Integer division truncates toward zero, so −1550 mB is shown as −15 dB.
                    tvUp1.setText(minEQLevel / 100 + " dB");
                    tvDown1.setText(maxEQLevel / 100 + " dB");
                    // Progress runs from 0 to max − min, so 0 means the lowest level; with min
                    // −1500 and the band at 0 mB the thumb starts at 1500.
                    sk1.setMax(maxEQLevel - minEQLevel);
                    sk1.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                    break;
                case 1:
                    fl2.setVisibility(View.VISIBLE);
                    tvUp2.setText(minEQLevel / 100 + " dB");
                    tvDown2.setText(maxEQLevel / 100 + " dB");
                    sk2.setMax(maxEQLevel - minEQLevel);
                    sk2.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                    break;
                case 2:
                    fl3.setVisibility(View.VISIBLE);
                    tvUp3.setText(minEQLevel / 100 + " dB");
                    tvDown3.setText(maxEQLevel / 100 + " dB");
                    sk3.setMax(maxEQLevel - minEQLevel);
                    sk3.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                    break;
                case 3:
                    fl4.setVisibility(View.VISIBLE);
                    tvUp4.setText(minEQLevel / 100 + " dB");
                    tvDown4.setText(maxEQLevel / 100 + " dB");
                    sk4.setMax(maxEQLevel - minEQLevel);
                    sk4.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                    break;
                case 4:
                    fl5.setVisibility(View.VISIBLE);
                    tvUp5.setText(minEQLevel / 100 + " dB");
                    tvDown5.setText(maxEQLevel / 100 + " dB");
                    sk5.setMax(maxEQLevel - minEQLevel);
                    sk5.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                    break;
                case 5:
                    fl6.setVisibility(View.VISIBLE);
                    tvUp6.setText(minEQLevel / 100 + " dB");
                    tvDown6.setText(maxEQLevel / 100 + " dB");
                    sk6.setMax(maxEQLevel - minEQLevel);
                    sk6.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                    break;
                case 6:
                    fl7.setVisibility(View.VISIBLE);
                    tvUp7.setText(minEQLevel / 100 + " dB");
                    tvDown7.setText(maxEQLevel / 100 + " dB");
                    sk7.setMax(maxEQLevel - minEQLevel);
                    sk7.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                    break;
                case 7:
                    fl8.setVisibility(View.VISIBLE);
                    tvUp8.setText(minEQLevel / 100 + " dB");
                    tvDown8.setText(maxEQLevel / 100 + " dB");
                    sk8.setMax(maxEQLevel - minEQLevel);
                    sk8.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                    break;
                case 8:
                    fl9.setVisibility(View.VISIBLE);
                    tvUp9.setText(minEQLevel / 100 + " dB");
                    tvDown9.setText(maxEQLevel / 100 + " dB");
                    sk9.setMax(maxEQLevel - minEQLevel);
                    sk9.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                    break;
                case 9:
                    fl10.setVisibility(View.VISIBLE);
                    tvUp10.setText(minEQLevel / 100 + " dB");
                    tvDown10.setText(maxEQLevel / 100 + " dB");
                    sk10.setMax(maxEQLevel - minEQLevel);
                    sk10.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                    break;
            }

            // Converts progress back to millibels, e.g. progress 1800 with min −1500 sets band 0
            // to 300 mB. fromUser is not checked, so drags and programmatic setProgress calls both
            // reach the effect. The call sits inside the band loop, so it runs on every pass and
            // the last listener set stays.
            sk1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mEqualizer.setBandLevel((short) 0, (short) (minEQLevel + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Same mapping for band 1; the listeners for sk3 to sk7 below follow it for bands 2 to
            // 6.
            sk2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mEqualizer.setBandLevel((short) 1, (short) (minEQLevel + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            sk3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mEqualizer.setBandLevel((short) 2, (short) (minEQLevel + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            sk4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mEqualizer.setBandLevel((short) 3, (short) (minEQLevel + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            sk5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mEqualizer.setBandLevel((short) 4, (short) (minEQLevel + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            sk6.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mEqualizer.setBandLevel((short) 5, (short) (minEQLevel + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });


            sk7.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mEqualizer.setBandLevel((short) 6, (short) (minEQLevel + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });


        }
    }

    /**
     * Binds every view field from activity_equilizer2; onCreate calls it before any other method
     * touches these fields.
     */
    private void findViewByIds() {
        fl1 = (FrameLayout) findViewById(R.id.fl1);
        fl2 = (FrameLayout) findViewById(R.id.fl2);
        fl3 = (FrameLayout) findViewById(R.id.fl3);
        fl4 = (FrameLayout) findViewById(R.id.fl4);
        fl5 = (FrameLayout) findViewById(R.id.fl5);
        fl6 = (FrameLayout) findViewById(R.id.fl6);
        fl7 = (FrameLayout) findViewById(R.id.fl7);
        fl8 = (FrameLayout) findViewById(R.id.fl8);
        fl9 = (FrameLayout) findViewById(R.id.fl9);
        fl10 = (FrameLayout) findViewById(R.id.fl10);

        ivToggle = (ImageView) findViewById(R.id.toggle);

        sk1 = (VerticalSeekBar) findViewById(R.id.sk1);
        sk2 = (VerticalSeekBar) findViewById(R.id.sk2);
        sk3 = (VerticalSeekBar) findViewById(R.id.sk3);
        sk4 = (VerticalSeekBar) findViewById(R.id.sk4);
        sk5 = (VerticalSeekBar) findViewById(R.id.sk5);
        sk6 = (VerticalSeekBar) findViewById(R.id.sk6);
        sk7 = (VerticalSeekBar) findViewById(R.id.sk7);
        sk8 = (VerticalSeekBar) findViewById(R.id.sk8);
        sk9 = (VerticalSeekBar) findViewById(R.id.sk9);
        sk10 = (VerticalSeekBar) findViewById(R.id.sk10);

        spinner = (Spinner) findViewById(R.id.spinner);

        tvUp1 = (TextView) findViewById(R.id.tvUp1);
        tvUp2 = (TextView) findViewById(R.id.tvUp2);
        tvUp3 = (TextView) findViewById(R.id.tvUp3);
        tvUp4 = (TextView) findViewById(R.id.tvUp4);
        tvUp5 = (TextView) findViewById(R.id.tvUp5);
        tvUp6 = (TextView) findViewById(R.id.tvUp6);
        tvUp7 = (TextView) findViewById(R.id.tvUp7);
        tvUp8 = (TextView) findViewById(R.id.tvUp8);
        tvUp9 = (TextView) findViewById(R.id.tvUp9);
        tvUp10 = (TextView) findViewById(R.id.tvUp10);

        tvDown1 = (TextView) findViewById(R.id.tvDown1);
        tvDown2 = (TextView) findViewById(R.id.tvDown2);
        tvDown3 = (TextView) findViewById(R.id.tvDown3);
        tvDown4 = (TextView) findViewById(R.id.tvDown4);
        tvDown5 = (TextView) findViewById(R.id.tvDown5);
        tvDown6 = (TextView) findViewById(R.id.tvDown6);
        tvDown7 = (TextView) findViewById(R.id.tvDown7);
        tvDown8 = (TextView) findViewById(R.id.tvDown8);
        tvDown9 = (TextView) findViewById(R.id.tvDown9);
        tvDown10 = (TextView) findViewById(R.id.tvDown10);
    }

    /**
     * Restores the toggle image, the toogleOnOff flag, the spinner's enabled state and the saved
     * preset, which is kept while the equalizer is off too.
     */
    private void setStartingValues() {
        // Logs the raw stored value, which is null before the first save.
        Log.d("ToggleTest ", " Value " + prefManager.getKeyEquOnOff());
        // With no stored value, toogleOnOff stays false and the toggle keeps its layout image;
        // setupEqualizerFxAndUI normally stores "on" before this runs.
        if (prefManager.getKeyEquOnOff() != null) {
            if (prefManager.getKeyEquOnOff().equalsIgnoreCase("on")) {
                spinner.setEnabled(true);
                toogleOnOff = true;
                ivToggle.setImageResource(R.drawable.toggle_true);
            } else {
                toogleOnOff = false;
                ivToggle.setImageResource(R.drawable.toggle_false);
                spinner.setEnabled(false);
            }
        }
        // Parses the string the preset listener saved. The new selection is later reported to that
        // listener, which applies the preset and moves the sliders.
        if (prefManager.getKeySpinner() != null)
            spinner.setSelection(Integer.parseInt(prefManager.getKeySpinner()));
    }
}
