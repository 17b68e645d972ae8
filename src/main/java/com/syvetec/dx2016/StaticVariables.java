/*
 * Holds app-wide state in public static fields shared by every class; its MediaPlayer is made when
 * the class first loads, and VLActivity's onDestroy resets videoClicked to "0".
 */
package com.syvetec.dx2016;

import android.media.MediaPlayer;

public class StaticVariables {
    public static String videoFilePath = "";
    public static String videoFileName = "";
    public static int videoPosition = 0;
    public static String videoClicked = "0";
    public static MediaPlayer player = new MediaPlayer();
    public static int songPosition = 0;
    public static boolean videoDatabaseUpdated = false;
    public static boolean videoFragVisible = false;
    public static boolean audioFragVisible = false;
}
