/*
 * Lets the user browse folders, starting at external storage when it is mounted and at the file
 * system root otherwise, and pick one file. The intent can supply extensions in
 * "FilterByExtension" to narrow the list. loadDirectory rebuilds the shared entries list, which
 * the list adapter and the click listener both index by position. That is why setupListView must
 * run before the first loadDirectory, and updateFolderTitle must follow each load. Every exit goes
 * through finishWithResult, which returns the folder path and file name as a StringPair with
 * RESULT_OK, including when the user backs out with no file.
 */
package com.beltarex.gsmlib.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltarex.gsmlib.LogTags;
import com.beltarex.gsmlib.model.StringPair;
import com.beltarex.gsmlib.util.Analytics;
import com.beltarex.gsmlib.util.FontProvider;
import com.beltarex.gsmsignalmonitoring.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FileSelectorActivity extends AppCompatActivity {

    /**
     * Set from FontProvider in onCreate and applied to the title and to each row's size label when
     * the row is bound.
     */
    private Typeface typeface;

    /**
     * Null when the intent has no filter, which lets every file through. Entries must be lower
     * case and have no dot, because getFileExtension lowercases and contains() needs an exact
     * match.
     */
    private List<String> filterExtensions;
    private File currentDir;
    /**
     * Children of currentDir after filtering, with directories first. Cleared and refilled on
     * every directory change.
     */
    private final ArrayList<File> entries = new ArrayList<>();
    /**
     * Stays null unless a file row is tapped, so every back-key exit reports a folder with no file
     * name.
     */
    private String selectedFileName = null;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fileselector);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.hide();

        Intent i = getIntent();
        if (i.hasExtra("FilterByExtension")) {
            String[] filterExts = i.getStringArrayExtra("FilterByExtension");
            filterExtensions = Arrays.asList(filterExts);
        }

        // Must come before loadDirectory, which casts listView's adapter and notifies it.
        setupListView();

        // Set initial directory
        File initialDir = new File("/");
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            initialDir = Environment.getExternalStorageDirectory();
        }
        loadDirectory(initialDir);

        typeface = FontProvider.getTypeface();

        // Reads currentDir, so it must follow loadDirectory.
        updateFolderTitle();

        TextView titleView = (TextView) findViewById(R.id.fs_title);
        assert titleView != null;
        titleView.setText(i.getStringExtra("Title"));
        titleView.setTypeface(typeface);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Analytics.sendScreen(LogTags.forClass(FileSelectorActivity.class));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key is handled here. Other keys take the normal path.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK)
            return super.dispatchKeyEvent(event);

        // Both back actions are consumed by returning true, so the activity never runs its default
        // finish on back. One tap moves up one folder when the key is released.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            File parentDir = currentDir.getParentFile();
            // getParentFile() is null only at the root, so pressing back at "/" returns "/" with
            // no file name.
            if (parentDir == null)
                finishWithResult(null);
            else {
                loadDirectory(parentDir);
                updateFolderTitle();
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Long press on back leaves without a selected file
            if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
                selectedFileName = null;
                finishWithResult(null);
            }
        }
        return true;
    }

    private void updateFolderTitle() {
        TextView folderTitle = (TextView) findViewById(R.id.fs_folder);
        assert folderTitle != null;
        folderTitle.setText(currentDir.getName());
    }

    private void setupListView() {
        listView = (ListView) findViewById(R.id.fs_listview);
        FileListAdapter adapter = new FileListAdapter(
                R.layout.fileselector_list_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                if (position < entries.size()) {
                    File newDirOrFileSelected = entries.get(position);
                    if (newDirOrFileSelected.isDirectory()) {
                        loadDirectory(newDirOrFileSelected);
                        updateFolderTitle();
                        // Scrolls the new listing back to its first row.
                        listView.setSelection(0);
                    } else {
                        selectedFileName = newDirOrFileSelected.getName();
                        finishWithResult(null);
                    }
                }
            }
        });
    }

    /**
     * Every caller in this file passes null, so the pair is always built here from currentDir and
     * selectedFileName. For example, /storage/emulated/0/Download becomes
     * "/storage/emulated/0/Download/", while "/" is left as it is.
     */
    private void finishWithResult(StringPair data) {
        if (data == null) {
            String selectedFolderAbs = currentDir.getAbsolutePath();
            if (!selectedFolderAbs.endsWith("/"))
                selectedFolderAbs += "/";
            data = new StringPair(selectedFolderAbs, selectedFileName);
        }
        Intent result = new Intent();
        // The caller reads the pair back using the canonical class name of StringPair as the key.
        result.putExtra(StringPair.class.getCanonicalName(), data);
        setResult(RESULT_OK, result);
        finish();
    }

    private void loadDirectory(File dir) {
        currentDir = dir;
        entries.clear();
        // listFiles() returns null for an unreadable folder or for something that is not a folder,
        // which leaves the list empty.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Anything that is not a file, such as a folder, is kept whatever the filter. With
                // filter {"csv"}, "Log.CSV" gives "csv" and is kept, while "notes" gives "" and is
                // dropped.
                if (filterExtensions == null || !file.isFile()
                        || filterExtensions.contains(getFileExtension(file.getName())))
                    entries.add(file);
            }
        }
        // Orders folders before files, then by name compared in lower case, so "b.txt" sorts
        // before "C.txt".
        Collections.sort(entries, new Comparator<File>() {
            public int compare(File f1, File f2) {
                boolean f1IsDir = f1.isDirectory();
                boolean f2IsDir = f2.isDirectory();
                if (f1IsDir && !f2IsDir) {
                    return -1;
                }

                if (!f1IsDir && f2IsDir) {
                    return 1;
                }
                return f1.getName().toLowerCase(Locale.getDefault())
                        .compareTo(f2.getName().toLowerCase(Locale.getDefault()));
            }
        });

        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    @SuppressLint("DefaultLocale")
    private String getFileExtension(String fileName) {
        // Only the text after the last dot counts: "a.tar.gz" gives "gz", ".hidden" gives
        // "hidden", and "name." gives "".
        int pos = fileName.lastIndexOf(".");
        if (pos == -1)
            return "";
        return fileName.substring(pos + 1, fileName.length()).toLowerCase(
                Locale.getDefault());
    }

    /**
     * Reads entries directly, so it shows whatever loadDirectory last built once
     * notifyDataSetChanged runs.
     */
    class FileListAdapter extends BaseAdapter {

        private final int layoutResId;

        public FileListAdapter(int layoutResId) {
            this.layoutResId = layoutResId;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the ID because entries is rebuilt on every folder change.
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            FileRowHolder holder;
            // A row is inflated only when no recycled view is given. Its child views are cached in
            // a holder stored as the view tag.
            if (v == null) {
                v = LayoutInflater.from(FileSelectorActivity.this).inflate(
                        this.layoutResId, parent, false);

                holder = new FileRowHolder();
                holder.thumbnail = (ImageView) v
                        .findViewById(R.id.fs_thumbnail);
                holder.filename = (TextView) v.findViewById(R.id.fs_filename);
                holder.filesize = (TextView) v.findViewById(R.id.fs_filesize);

                v.setTag(holder);
            } else {
                holder = (FileRowHolder) v.getTag();
            }

            File listFile = entries.get(position);
            if (listFile.isDirectory()) {
                holder.thumbnail.setImageResource(R.drawable.ic_folder);
            } else {
                holder.thumbnail.setImageResource(R.drawable.ic_file);
            }
            holder.filename.setText(listFile.getName());
            // The row layout may lack a size label, so the null check guards against that.
            if (holder.filesize != null) {
                holder.filesize.setTypeface(typeface);
                if (listFile.isFile()) {
                    holder.filesize.setVisibility(View.VISIBLE);
                    holder.filesize.setText(formatFileSize(listFile.length()));
                } else {
                    holder.filesize.setVisibility(View.GONE);
                    // Cleared so a recycled file row cannot show an old size.
                    holder.filesize.setText("");
                }
            }
            return v;
        }

        /**
         * Walks from the largest unit down and uses the first index i where the size is at least
         * 1024^i, rounding the quotient. For 1536 bytes, i=1 matches: 1.5 rounds to 2, giving "2 "
         * + units[1]. A size of 0 never passes the check, so the line after the loop returns "0 "
         * + units[0].
         */
        String formatFileSize(long sizeInBytes) {
            String[] units = getResources().getStringArray(R.array.size_units);
            for (int i = units.length - 1; i >= 0; i--) {
                if (sizeInBytes >= Math.pow(1024.0d, i))
                    return Math.round(
                            (sizeInBytes)
                                    / Math.pow(1024.0d, i)) + " "
                            + units[i];
            }
            return sizeInBytes + " " + units[0];
        }

    }

    /**
     * Holds a row's child views so getView does not look them up again on reuse.
     */
    static class FileRowHolder {
        ImageView thumbnail;
        TextView filename;
        TextView filesize;
    }
}
