/*
 * Settings screen that reads and writes user choices through PrefManager: the orientation and
 * history toggles, the start screen, the forward and backward skip times, and clearing stored
 * history. onCreateView binds the views, creates prefManager and wires each row to its dialog or
 * toggle. Every control writes its value as soon as it changes, with no separate save step. The
 * search item of the options menu is hidden while this screen is shown.
 */
package com.syvetec.dx2016.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syvetec.dx2016.PrefManager;
import com.syvetec.dx2016.R;
import com.syvetec.dx2016.SqlDatabase;

public class SettingFragment extends Fragment {
    FrameLayout flScreenStart, flForBackTime, flClearHistory;
    ToggleButton tbOrientation, tbHistory;
    PrefManager prefManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null when the menu has no action_search item, so the host's menu must
        // contain it.
        menu.findItem(R.id.action_search).setVisible(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Must run before the listeners below, which use the fields it fills.
        findViewByIds(view);
        // Created after inflation from the host activity. The dialogs and toggles below all read
        // and write through this one instance.
        prefManager = new PrefManager(getActivity());
        // The toggles show the stored choices. History is kept unless it was turned off.
        tbOrientation.setChecked("on".equals(prefManager.getKeyOrientation()));
        tbHistory.setChecked(!"off".equals(prefManager.getKeyHistory()));
        // By the time a click listener runs, the toggle has already flipped, so isChecked gives
        // the new state, which is stored as "on" or "off".
        tbOrientation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tbOrientation.isChecked()) {
                    prefManager.setKeyOrientation("on");
                } else {
                    prefManager.setKeyOrientation("off");
                }
            }
        });

        tbHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tbHistory.isChecked()) {
                    prefManager.setKeyHistory("on");
                } else {
                    prefManager.setKeyHistory("off");
                }
            }
        });

        flScreenStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showScreenNameDialog();

            }
        });

        flForBackTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        flClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHisCancelDialog();
            }
        });


        return view;
    }

    /**
     * Lets the user pick the start screen from four radio buttons. Back and outside touches are
     * disabled, so only its two buttons close it.
     */
    private void showScreenNameDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.scr_name_layout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        RadioGroup rgAll = (RadioGroup)dialog.findViewById(R.id.rgAll);
        TextView tvCancel = (TextView)dialog.findViewById(R.id.tvCancel);
        TextView tvSet = (TextView)dialog.findViewById(R.id.tvSet);

        RadioButton radioButton = (RadioButton) dialog.findViewById(R.id.rbFile);
        radioButton.setChecked(false);
        // Each check change is stored at once as "file", "folder", "playlist" or "his". Any other
        // id is ignored.
        rgAll.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rbFile:
                        prefManager.setKeyStartScreen("file");
                        break;
                    case R.id.rbFolder:
                        prefManager.setKeyStartScreen("folder");
                        break;
                    case R.id.rbPlayList:
                        prefManager.setKeyStartScreen("playlist");
                        break;
                    case R.id.rbHis:
                        prefManager.setKeyStartScreen("his");
                        break;
                    default:
                        break;
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Set and Cancel both only close the dialog; the choice was already stored by the radio
        // listener.
        tvSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the stored forward and backward times as text. Each seek bar move stores its progress
     * as a string right away, so dragging to 10 stores "10". The seek bars themselves start at the
     * layout's progress, not at the stored values.
     */
    public void showDialog() {
        final Dialog d = new Dialog(getActivity());
        d.setTitle("Set Backward Forward Time");
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        d.setContentView(R.layout.number_picker);
        SeekBar seekFor = (SeekBar) d.findViewById(R.id.seekFor);
        SeekBar seekBack = (SeekBar) d.findViewById(R.id.seekBack);
        final TextView tvBack = (TextView) d.findViewById(R.id.tv3);
        TextView tvCancel = (TextView) d.findViewById(R.id.tvCancel);
        final TextView tvFor = (TextView) d.findViewById(R.id.tvFor);

        // A null preference leaves the layout's text in place.
        if (prefManager.getKeyForward() != null) {
            tvFor.setText(prefManager.getKeyForward());
        }
        if (prefManager.getKeyBackward() != null) {
            tvBack.setText(prefManager.getKeyBackward());
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });


        seekFor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvFor.setText(String.valueOf(progress));
                prefManager.setKeyForward(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBack.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvBack.setText(String.valueOf(progress));
                prefManager.setKeyBackward(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        d.show();

    }

    /**
     * Looks up the three clickable rows and two toggles in the inflated view. A missing id leaves
     * its field null, and the later setOnClickListener call then throws.
     */
    private void findViewByIds(View view) {
        flScreenStart = (FrameLayout) view.findViewById(R.id.flStartScreen);
        flForBackTime = (FrameLayout) view.findViewById(R.id.flBackFor);
        flClearHistory = (FrameLayout) view.findViewById(R.id.flClearHistory);
        tbOrientation = (ToggleButton) view.findViewById(R.id.tgOrientation);
        tbHistory = (ToggleButton) view.findViewById(R.id.tgHistory);

    }

    /**
     * Asks before clearing. The Yes handler opens both history tables only to count their rows,
     * then closes both cursors whether or not deleteHistoryTable ran.
     */
    private void showHisCancelDialog() {
        final SqlDatabase sqlDatabase = new SqlDatabase(getActivity());
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setTitle("Clear History ");
        alertDialogBuilder
                .setMessage("Do you want to clear History!")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                String query = "Select * from history_data";
                                Cursor cursor = sqlDatabase.readHistory(query);
                                Cursor audioCursor = sqlDatabase.readAudioHistory("Select * from audio_history_data");
                                // Both tables are emptied when either has at least one row; with
                                // no history at all the dialog just closes.
                                if (cursor.getCount() > 0 || audioCursor.getCount() > 0) {
                                    sqlDatabase.deleteHistoryTable();
                                }
                                cursor.close();
                                audioCursor.close();
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

}
