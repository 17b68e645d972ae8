package com.syvetec.dx2016;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * The start command, not a test: no default run starts it (README). Acting as the phone's media
 * scanner it adds the audio and video files under -Dmedia.dir, then starts MainActivity and
 * prints the page it shows with the texts of its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPlayer {

    @Test
    public void start() throws Exception {
        String dir = System.getProperty("media.dir");
        if (dir == null || !new File(dir).isDirectory()) {
            throw new IllegalArgumentException("Give a media folder: -Dmedia.dir=FOLDER");
        }
        PhoneMedia.install();
        PhoneMedia.scan(new File(dir));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The folder pages load on a worker thread and post their rows back.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        int page = activity.viewPager.getCurrentItem();
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) activity.viewPager.getAdapter();
        System.out.println("== " + adapter.getPageTitle(page) + " ==");
        View list = findList(adapter.getItem(page).getView());
        if (list != null) {
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(((ViewGroup) list).getChildAt(i), row);
                System.out.println(row.toString().trim());
            }
        }
    }

    private static View findList(View view) {
        if (view instanceof RecyclerView || view instanceof AbsListView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View view, StringBuilder row) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            row.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
