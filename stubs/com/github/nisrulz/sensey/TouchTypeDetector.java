/*
 * Stand-in for Sensey's touch type detector (com.github.nisrulz:sensey, not served here): it reads
 * the touch events that Sensey hands on and tells its listener of single and double taps, long
 * presses, scroll and swipe directions, and two- and three-finger taps.
 */
package com.github.nisrulz.sensey;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TouchTypeDetector {

    public static final int SCROLL_DIR_UP = 1;
    public static final int SCROLL_DIR_RIGHT = 2;
    public static final int SCROLL_DIR_DOWN = 3;
    public static final int SCROLL_DIR_LEFT = 4;
    public static final int SWIPE_DIR_UP = 5;
    public static final int SWIPE_DIR_RIGHT = 6;
    public static final int SWIPE_DIR_DOWN = 7;
    public static final int SWIPE_DIR_LEFT = 8;

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MIN_VELOCITY = 200;

    public interface TouchTypListener {
        void onTwoFingerSingleTap();

        void onThreeFingerSingleTap();

        void onDoubleTap();

        void onScroll(int scrollDirection);

        void onSingleTap();

        void onLongPress();

        void onSwipe(int swipeDirection);
    }

    private final TouchTypListener listener;
    private final GestureDetector gestureDetector;
    private int pointers;

    TouchTypeDetector(Context context, final TouchTypListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                listener.onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                listener.onDoubleTap();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                listener.onLongPress();
            }

            // distanceX and distanceY are the last position less the new one, so a finger moving
            // up gives a positive distanceY.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    listener.onScroll(distanceY > 0 ? SCROLL_DIR_UP : SCROLL_DIR_DOWN);
                } else {
                    listener.onScroll(distanceX > 0 ? SCROLL_DIR_LEFT : SCROLL_DIR_RIGHT);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
                        listener.onSwipe(dx > 0 ? SWIPE_DIR_RIGHT : SWIPE_DIR_LEFT);
                    }
                } else if (Math.abs(dy) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_MIN_VELOCITY) {
                    listener.onSwipe(dy > 0 ? SWIPE_DIR_DOWN : SWIPE_DIR_UP);
                }
                return true;
            }
        });
    }

    /**
     * Counts the fingers of each gesture: when the last one lifts within a tap's time, two or
     * three fingers make a multi-finger tap.
     */
    void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pointers = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pointers = Math.max(pointers, event.getPointerCount());
                break;
            case MotionEvent.ACTION_UP:
                if (event.getEventTime() - event.getDownTime() < ViewConfiguration.getTapTimeout() * 2) {
                    if (pointers == 2) {
                        listener.onTwoFingerSingleTap();
                    } else if (pointers == 3) {
                        listener.onThreeFingerSingleTap();
                    }
                }
                break;
            default:
                break;
        }
        gestureDetector.onTouchEvent(event);
    }
}
