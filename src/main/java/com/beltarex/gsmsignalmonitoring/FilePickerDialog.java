/*
 * Dialog fragment whose whole view is one ListView, rebuilt in place each time a directory is
 * opened. The files field is filled in step with the adapter's names, so a clicked position
 * indexes both. The hosting activity must be a DBManagerActivity, because a chosen file is passed
 * to its importCellLocations.
 */
package com.beltarex.gsmsignalmonitoring;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists a directory: ".." goes up, a directory opens, and a file is handed to the DB manager's
 * import, which closes the dialog.
 */
public class FilePickerDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Parallel to the adapter's names: row n of the list shows files.get(n), and each directory
     * change clears it.
     */
    private final List<File> files = new ArrayList<File>();

    /** For the fragment manager, which recreates the dialog from its arguments. */
    public FilePickerDialog() {
    }

    public FilePickerDialog(File startDirectory) {
        Bundle args = new Bundle();
        args.putString("directory", startDirectory.getPath());
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setOnItemClickListener(this);
        // Only the directory stored in the arguments is read, so a recreated dialog opens there
        // again, not where browsing had reached.
        showDirectory(list, new File(getArguments().getString("directory")));
        return list;
    }

    /**
     * Directories come first, each group sorted by name.
     */
    private void showDirectory(ListView list, File directory) {
        files.clear();
        List<String> names = new ArrayList<String>();
        // The root directory has no parent, so no ".." row is shown there.
        if (directory.getParentFile() != null) {
            files.add(directory.getParentFile());
            names.add("..");
        }
        // listFiles gives null for an unreadable directory, and the list then holds only the ".."
        // row, if there is one.
        File[] entries = directory.listFiles();
        if (entries != null) {
            Arrays.sort(entries);
            // Pass 0 takes directories and pass 1 takes files, each in sorted order: [a/, b.csv,
            // c/] is listed as "a/", "c/", "b.csv".
            for (int pass = 0; pass < 2; pass++) {
                for (File entry : entries) {
                    if (entry.isDirectory() == (pass == 0)) {
                        files.add(entry);
                        names.add(entry.isDirectory() ? entry.getName() + "/" : entry.getName());
                    }
                }
            }
        }
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = files.get(position);
        if (file.isDirectory()) {
            showDirectory((ListView) parent, file);
        } else {
            ((DBManagerActivity) getActivity()).importCellLocations(file);
            dismiss();
        }
    }
}
