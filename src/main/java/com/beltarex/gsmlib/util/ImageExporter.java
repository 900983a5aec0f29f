/*
 * Writes a bitmap as a PNG file into a folder under external storage and returns that file, or
 * null on any failure. The folder name comes from a string resource. The file name is the given
 * header plus the current date and time to the minute, with a numbered suffix when that name is
 * already taken.
 */
package com.beltarex.gsmlib.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.format.DateFormat;

import com.crashlytics.android.Crashlytics;
import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmsignalmonitoring.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Saves bitmap in a file in an External Storage application folder
 */
public final class ImageExporter {
    /**
     * Saves bitmap in a file in an External Storage application folder
     *
     * @param bitmap bitmap to save
     * @return export file or {@code null}
     */
    public static File saveBitmapAsPng(Bitmap bitmap, String headerName) {
        File storageRoot = Environment.getExternalStorageDirectory();
        // An unwritable storage root is logged and gives null before any folder or file is
        // created.
        if (!storageRoot.canWrite()) {
            Crashlytics.logException(new Exception("Root folder is not allowed to write files"));
            return null;
        }
        FileOutputStream output = null;

        try {
            String folderName = MonitoringApplication.getInstance().getString(R.string.export_folder);
            File folder = new File(storageRoot.getPath() + "/" + folderName);
            if (!folder.exists()) {
                folder.mkdir();
            }

            String exportName = headerName + "_" + DateFormat.format("yyyy-MM-dd_kk-mm", new Date());
            File result = new File(folder, exportName + ".png");

            int number = 2;
            // If "name.png" exists, the loop tries "name (2).png", then "name (3).png", and so on
            // until it finds a free name.
            while (result.exists()) {
                result = new File(folder, exportName + " (" + number + ").png");
                number++;
            }

            output = new FileOutputStream(result);
            // PNG is lossless, so the quality argument 95 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 95, output);
            output.flush();
            output.close();
            return result;
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            if (output != null) {
                try {
                    output.flush();
                    output.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return null;
    }
}
