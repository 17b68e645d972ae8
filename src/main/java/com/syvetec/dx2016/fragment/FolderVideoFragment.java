/*
 * Lists the folders that hold videos on external storage, with how many videos each holds.
 * onCreateView sets up empty collections and calls init_phone_video_grid, which queries the media
 * store on the calling thread and then walks the cursor on a new worker thread. The worker thread
 * takes the parent folder name of each video into listAllFolder, merges duplicates through set,
 * and builds one DirModel per name with its count. It then posts to the UI thread, which reverses
 * listDirModel and attaches DirListAdapter, and a tap on a row opens
 * SelectedVideoFolderFilesActivity for that folder name. The worker thread does any of this only
 * while StaticVariables.videoDatabaseUpdated is false.
 */
package com.syvetec.dx2016.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetec.dx2016.R;
import com.syvetec.dx2016.SelectedVideoFolderFilesActivity;
import com.syvetec.dx2016.SqlDatabase;
import com.syvetec.dx2016.StaticVariables;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FolderVideoFragment extends Fragment {
    ListView lvDir;

    List<String> listAllFolder;
    List<String> listFolderName;
    private Cursor videocursor;
    /**
     * Column indexes into videocursor, set again by the worker thread on each pass of its loop.
     */
    private int video_column_index, columm_date, columm_size, columm_name, columm_artist, album_columm_index, columm_duration;
    int count;
    /**
     * One entry per distinct folder name; the worker thread fills it, and the adapter and the
     * click listener read it once the UI thread has attached the adapter.
     */
    ArrayList<DirModel> listDirModel;
    SqlDatabase sqlDatabase;
    /**
     * Merges the repeated folder names of listAllFolder into one copy each; HashSet keeps no
     * defined order.
     */
    Set<String> set;

    public FolderVideoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_directory, container, false);
        lvDir = (ListView) v.findViewById(R.id.lvDir);

        // Each onCreateView assigns new collections, so a recreated view starts from empty lists
        // and does not add to the ones from before.
        listDirModel = new ArrayList<>();
        listFolderName = new ArrayList<String>();
        listAllFolder = new ArrayList<String>();
        set = new HashSet<>();
        sqlDatabase = new SqlDatabase(getActivity());

        init_phone_video_grid();


        lvDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position is an index into listDirModel after the UI-thread reverse, which is the
                // order the adapter shows, so the folder name sent as "name" is the one on the
                // tapped row.
                startActivity(new Intent(getActivity(), SelectedVideoFolderFilesActivity.class).putExtra("name", listDirModel.get(position).getStrDirName()));

            }
        });
        return v;
    }

    private void init_phone_video_grid() {
        System.gc();

        String[] proj = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_TAKEN};
        // No selection and no sort order, so every video row in the external media store comes
        // back in whatever order the provider gives.
        videocursor = getActivity().managedQuery(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null,
                null, null);
        // The loop on the worker thread uses this count, taken once here, and posts back to this
        // activity, taken here too: the fragment may be detached by the time the loop ends.
        count = videocursor.getCount();
        final Activity activity = getActivity();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // When the flag is already true the thread ends at once: no adapter is attached
                // and the list stays empty.
                if (!StaticVariables.videoDatabaseUpdated) {
                    for (int i = 0; i < count; i++) {

                        // Each column is found by name, and every one is in proj, so
                        // getColumnIndexOrThrow finds all of them.
                        video_column_index = videocursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                        columm_size = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                        columm_name = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                        columm_date = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
                        columm_artist = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST);
                        album_columm_index = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM);
                        columm_duration = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                        videocursor.moveToPosition(i);
                        String fileName = videocursor.getString(video_column_index);
                        String album = videocursor.getString(album_columm_index);

                        // Name of the folder that directly contains the file
                        String folderPath = fileName.substring(0, fileName.lastIndexOf("/"));
                        // For "/storage/emulated/0/Movies/Trip/a.mp4", folderPath is
                        // "/storage/emulated/0/Movies/Trip" and strFolder is "Trip"; two folders
                        // whose last path segment matches end up as one name.
                        String strFolder = folderPath.substring(folderPath.lastIndexOf("/") + 1);
                        Log.d("SetTest ", " Album Name " + strFolder);
                        if (strFolder != null)
                            listAllFolder.add(strFolder);


                    }
                    set.addAll(listAllFolder);
                    listFolderName.clear();
                    listFolderName.addAll(set);

                    for (int j = 0; j < listFolderName.size(); j++) {
                        // This local count hides the field count that bounds the loop above, and
                        // it holds one folder's video total. For listAllFolder [Trip, Camera,
                        // Trip], Trip gets "2" and Camera gets "1".
                        int count = Collections.frequency(listAllFolder, listFolderName.get(j));
                        DirModel dirModel = new DirModel();
                        dirModel.setStrDirName(listFolderName.get(j));
                        dirModel.setStrDirCount(String.valueOf(count));
                        listDirModel.add(dirModel);
                    }

                    // The reverse and setAdapter run on the UI thread, and only after listDirModel
                    // is complete, so the adapter never reads a list that is still growing.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Collections.reverse(listDirModel);
                            lvDir.setAdapter(new DirListAdapter());
                        }
                    });
                }
            }
        }).start();


    }


    private class DirModel {
        String strDirName;
        String strDirCount;

        public String getStrDirName() {
            return strDirName;
        }

        public void setStrDirName(String strDirName) {
            this.strDirName = strDirName;
        }

        public String getStrDirCount() {
            return strDirCount;
        }

        public void setStrDirCount(String strDirCount) {
            this.strDirCount = strDirCount;
        }
    }

    private class DirListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listDirModel.size();
        }

        @Override
        public Object getItem(int position) {
            return listDirModel.get(position);
        }

        @Override
        public long getItemId(int position) {
            // DirModel does not override equals, so indexOf matches by reference and gives back
            // the first slot that holds this object.
            return listDirModel.indexOf(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each call inflates a new row and fills it with the folder name and its count text.
            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = li.inflate(R.layout.video_dir_layout, null);

            TextView tvDirName = (TextView) v.findViewById(R.id.tvDirName);
            TextView tvDirCount = (TextView) v.findViewById(R.id.tvDirCount);
            tvDirName.setText(listDirModel.get(position).getStrDirName());
            tvDirCount.setText(listDirModel.get(position).getStrDirCount());

            return v;
        }
    }


    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Formats an epoch-millisecond time with the given SimpleDateFormat pattern, using the default
     * time zone and locale.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
}
