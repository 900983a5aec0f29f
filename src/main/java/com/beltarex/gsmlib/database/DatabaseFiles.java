/*
 * Builds the path of the app's databases directory and reports when that directory was last
 * modified. On Jelly Bean MR1 and later the path comes from the application's data directory;
 * before that it uses the fixed /data/data/ layout with the package name.
 */
package com.beltarex.gsmlib.database;

import android.os.Build;

import com.beltarex.gsmlib.app.MonitoringApplication;

import java.io.File;

public class DatabaseFiles {

    private static String databasesPath;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            databasesPath = MonitoringApplication.getInstance().getApplicationInfo().dataDir + "/databases/";
        } else {
            databasesPath = "/data/data/" + MonitoringApplication.getInstance().getPackageName() + "/databases/";
        }
    }

    public static String getDatabasesPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return MonitoringApplication.getInstance().getApplicationInfo().dataDir + "/databases/";
        }
        return "/data/data/" + MonitoringApplication.getInstance().getPackageName() + "/databases/";
    }

    public static long getDatabaseLastModified() {
        File databaseDir = new File(getDatabasesPath());
        // This is the time of the directory entry itself, not of database.db; File.lastModified
        // returns 0 when the directory does not exist.
        return databaseDir.lastModified();
    }


}
