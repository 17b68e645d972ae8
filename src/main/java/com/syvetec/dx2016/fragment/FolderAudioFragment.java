/*
 * Builds the audio folders page. It reads every external media-store song's file path, reduces
 * each path to its parent folder's name, and counts the songs under each name, keeping the order
 * in which names first appear. The resulting Model list backs both the inner adapter and the click
 * listener, and both index it by row position. A tap opens SelectedAudioSongActivity for that
 * folder.
 */
package com.syvetec.dx2016.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetec.dx2016.Model;
import com.syvetec.dx2016.R;
import com.syvetec.dx2016.SelectedAudioSongActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Lists each folder that holds at least one media-store song, with how many it holds. Tapping a
 * row opens SelectedAudioSongActivity with the folder name under the "name" extra.
 */
public class FolderAudioFragment extends Fragment {
    ListView lvDir;
    ArrayList<Model> listModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_directory, container, false);
        lvDir = (ListView) v.findViewById(R.id.lvDir);

        String[] proj = {MediaStore.Audio.Media.DATA};
        // managedQuery ties the cursor to the activity's lifecycle, so this method does not close
        // it.
        Cursor cursor = getActivity().managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        // The folder is the last segment of the song's parent path, as SelectedAudioSongActivity
        // matches it.
        List<String> listAllFolder = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Only the name is kept, so /a/Music/x.wav and /b/Music/y.wav merge into one "Music"
            // row with count 2.
            listAllFolder.add(new File(cursor.getString(0)).getParentFile().getName());
        }
        listModel = new ArrayList<>();
        // LinkedHashSet drops repeats but keeps first-seen order, and frequency counts over the
        // full list. [Music, Download, Music] gives Music "2", then Download "1".
        for (String folderName : new LinkedHashSet<>(listAllFolder)) {
            Model model = new Model();
            model.setFolderName(folderName);
            model.setNumberOfFiles(String.valueOf(Collections.frequency(listAllFolder, folderName)));
            listModel.add(model);
        }
        lvDir.setAdapter(new DirListAdapter());

        lvDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into listModel because the adapter shows listModel in the
                // same order.
                startActivity(new Intent(getActivity(), SelectedAudioSongActivity.class).putExtra("name", listModel.get(position).getFolderName()));
            }
        });
        return v;
    }

    private class DirListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The same list the click listener reads, so rows and taps line up.
            return listModel.size();
        }

        @Override
        public Object getItem(int position) {
            return listModel.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.video_dir_layout, parent, false);
            ((TextView) v.findViewById(R.id.tvDirName)).setText(listModel.get(position).getFolderName());
            ((TextView) v.findViewById(R.id.tvDirCount)).setText(listModel.get(position).getNumberOfFiles());
            return v;
        }
    }
}
