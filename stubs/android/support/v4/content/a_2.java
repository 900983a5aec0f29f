// Stand-in for the support library's ContextCompat under its shortened name
// (android.support.v4.content.a_2): b(Context, String) = checkSelfPermission.
package android.support.v4.content;

import android.content.Context;

public class a_2 extends ContextCompat {

    public static int b(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }
}
