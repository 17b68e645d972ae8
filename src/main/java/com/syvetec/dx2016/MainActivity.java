/*
 * Sends a VIEW intent that carries a URI straight to a player and finishes; otherwise builds the
 * toolbar and a ViewPager over eight fixed fragments, titled from page_titles, and opens the page
 * picked by the stored start screen. The pages array fixes each page's index, and tests rely on
 * that order. The menu's search view sends every text change to the video files fragment, but only
 * while StaticVariables.videoFragVisible is set. instantiateItem keeps that fragment reference
 * pointing at the page actually attached. The equalizer item opens EquilizerActivity.
 */
package com.syvetec.dx2016;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.syvetec.dx2016.fragment.FolderAudioFragment;
import com.syvetec.dx2016.fragment.FolderVideoFragment;
import com.syvetec.dx2016.fragment.HistoryVideoFragment;
import com.syvetec.dx2016.fragment.HistroyAudioFragment;
import com.syvetec.dx2016.fragment.PlayListAudioFragment;
import com.syvetec.dx2016.fragment.PlayListVideoFragment;
import com.syvetec.dx2016.fragment.SettingFragment;
import com.syvetec.dx2016.fragment.VideoFilesFragment;

import java.util.Arrays;

/**
 * The launcher: a pager with every screen, opened on the stored start screen. A VIEW intent for an
 * audio or video file goes straight to the matching player instead.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Tests read this to switch pages and to reach page fragments through its adapter.
     */
    ViewPager viewPager;
    VideoFilesFragment videoFilesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && uri != null) {
            // String.valueOf turns a missing type into "null", so only a type starting with
            // "audio/" picks ALActivity; "audio/x-wav" does, while "video/mp4" or no type goes to
            // VLActivity.
            Class<?> player = String.valueOf(getIntent().getType()).startsWith("audio/") ? ALActivity.class : VLActivity.class;
            startActivity(new Intent(this, player).putExtra("path", uri.getPath()));
            // Finishing and returning leaves this instance with no layout or pager.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Kept in a field because the search listener calls filterMethod on it.
        videoFilesFragment = new VideoFilesFragment(this);
        // Indexes follow this order: 0 video files, 1 video folders, 2 video playlist, 3 video
        // history, 4 audio folders, 5 audio playlist, 6 audio history, 7 settings. getPageTitle
        // indexes titles the same way, so page_titles needs at least eight entries.
        final Fragment[] pages = {videoFilesFragment, new FolderVideoFragment(), new PlayListVideoFragment(this),
                new HistoryVideoFragment(this), new FolderAudioFragment(), new PlayListAudioFragment(this),
                new HistroyAudioFragment(this), new SettingFragment()};
        final String[] titles = getResources().getStringArray(R.array.page_titles);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Hands back the same instance each time; the superclass asks only when no
                // fragment is attached for that position.
                return pages[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a restore the pager hands back the page the system recreated rather than
                // the one in pages, and the search goes to the one shown.
                Object page = super.instantiateItem(container, position);
                if (position == 0) {
                    videoFilesFragment = (VideoFilesFragment) page;
                }
                return page;
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // SettingFragment stores one of these four; nothing stored opens the video files.
        int startPage = Arrays.asList("file", "folder", "playlist", "his").indexOf(new PrefManager(this).getKeyStartScreen());
        // indexOf gives -1 for any other value, including null, and Math.max turns that into 0.
        // For example, "playlist" maps to 2, the video playlist page.
        viewPager.setCurrentItem(Math.max(startPage, 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // False leaves submit to the SearchView's default, because filtering already ran
                // on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only the video files page can be searched.
                if (StaticVariables.videoFragVisible) {
                    videoFilesFragment.filterMethod(newText);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_equalizer) {
            startActivity(new Intent(this, EquilizerActivity.class));
            return true;
        }
        // Any other item falls to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
