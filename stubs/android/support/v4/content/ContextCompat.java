// Stand-in for the support library's ContextCompat (android.support.v4.content.ContextCompat):
// checks a permission against the context's real grants.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
