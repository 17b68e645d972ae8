/*
 * Stand-in for the Sensey gesture library (com.github.nisrulz:sensey), which no registry here
 * serves: a small working replacement with only the members this app calls. The activity hands
 * it every touch event and it reports taps, presses, scrolls and swipes to one listener.
 */
package com.github.nisrulz.sensey;

import android.content.Context;
import android.view.MotionEvent;

public class Sensey {

    private static final Sensey INSTANCE = new Sensey();

    private Context context;
    private TouchTypeDetector touchTypeDetector;

    private Sensey() {
    }

    public static Sensey getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void startTouchTypeDetection(TouchTypeDetector.TouchTypListener listener) {
        touchTypeDetector = new TouchTypeDetector(context, listener);
    }

    public void setupDispatchTouchEvent(MotionEvent event) {
        if (touchTypeDetector != null) {
            touchTypeDetector.onTouchEvent(event);
        }
    }
}
