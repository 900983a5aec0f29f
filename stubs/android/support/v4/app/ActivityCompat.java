// Stand-in for the support library's ActivityCompat (android.support.v4.app.ActivityCompat).
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public class ActivityCompat {

    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
            return;
        }
        // Before API 23 permissions are granted at install time: report them as they stand.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int[] grantResults = new int[permissions.length];
                for (int k = 0; k < permissions.length; k++) {
                    grantResults[k] = activity.checkPermission(permissions[k], Process.myPid(), Process.myUid());
                }
                // Called on the activity directly; the library delivers results only to activities
                // implementing its OnRequestPermissionsResultCallback.
                activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });
    }
}
