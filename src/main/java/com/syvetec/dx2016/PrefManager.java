/*
 * Wraps one private SharedPreferences file named "myPlayer", with a string getter and setter for
 * each setting key. Getters return null when a key was never written, and EquilizerActivity treats
 * that as first use. Setters write through a single shared editor and commit each value at once.
 */
package com.syvetec.dx2016;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Key names inside the preferences file; renaming one leaves values saved under the old name
     * unreachable.
     */
    String keyShuffle = "shuffle";
    String keyLoop = "loop";
    String keyStartScreen = "start_screen";
    String keyHistory = "history";
    String keyForward = "forward";
    String keyBackward = "backward";
    String keyOrientation = "orientation";
    /**
     * Holds the equalizer preset position as a decimal string, such as "3".
     */
    String keySpinner = "spinner";
    /**
     * Holds "on" or "off" as written by the equalizer screen.
     */
    String keyEquOnOff = "equ";

    public PrefManager(Context context) {
        // One editor is created here and reused by every setter.
        pref = context.getSharedPreferences("myPlayer", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public String getKeyLoop() {
        // null, not an empty string, signals that the key was never set.
        return pref.getString(keyLoop, null);
    }

    public void setKeyLoop(String keyLoopTemp) {
        editor.putString(keyLoop, keyLoopTemp);
        // commit writes synchronously before returning, so a read right after it sees the new
        // value; every setter below works the same way.
        editor.commit();
    }

    public String getKeyShuffle() {
        return pref.getString(keyShuffle, null);
    }

    public void setKeyShuffle(String keyShuffleTemp) {
        editor.putString(keyShuffle, keyShuffleTemp);
        editor.commit();
    }

    public String getKeyStartScreen() {
        return pref.getString(keyStartScreen, null);
    }

    public void setKeyStartScreen(String keyStartScreenTemp) {
        editor.putString(keyStartScreen, keyStartScreenTemp);
        editor.commit();
    }

    public String getKeyHistory() {
        return pref.getString(keyHistory, null);
    }

    public void setKeyHistory(String keyHistoryTemp) {
        editor.putString(keyHistory, keyHistoryTemp);
        editor.commit();
    }

    public String getKeyForward() {
        return pref.getString(keyForward, null);
    }

    public void setKeyForward(String keyForwardTemp) {
        editor.putString(keyForward, keyForwardTemp);
        editor.commit();
    }

    public String getKeyBackward() {
        return pref.getString(keyBackward, null);
    }

    public void setKeyBackward(String keyBackwardTemp) {
        editor.putString(keyBackward, keyBackwardTemp);
        editor.commit();
    }

    public String getKeyOrientation() {
        return pref.getString(keyOrientation, null);
    }

    public void setKeyOrientation(String keyOrientationTemp) {
        editor.putString(keyOrientation, keyOrientationTemp);
        editor.commit();
    }

    public String getKeySpinner() {
        return pref.getString(keySpinner, null);
    }

    public void setKeySpinner(String keySpinnerTemp) {
        editor.putString(keySpinner, keySpinnerTemp);
        editor.commit();
    }

    public String getKeyEquOnOff() {
        return pref.getString(keyEquOnOff, null);
    }

    public void setKeyEquOnOff(String keyEquOnOffTemp) {
        editor.putString(keyEquOnOff, keyEquOnOffTemp);
        editor.commit();
    }
}
