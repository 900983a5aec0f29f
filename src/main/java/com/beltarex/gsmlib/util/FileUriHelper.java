/*
 * Turns a File into a content Uri through FileProvider, using the application instance as context
 * and a fixed provider authority; a null file gives null.
 */
package com.beltarex.gsmlib.util;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.beltarex.gsmlib.app.MonitoringApplication;

import java.io.File;

public class FileUriHelper {
    public static Uri getFileUri(File file) {
        if (file == null) return null;
        return FileProvider.getUriForFile(MonitoringApplication.getInstance(), "com.beltarex.gsmsignalmonitoring.fileprovider", file);
    }
}
