// Stand-in for Fabric (io.fabric.sdk.android.Fabric) under its shortened name a.a.a.a.c:
// a plain stand-in; c.a(Context, kits...) = Fabric.with keeps the kits it is given and starts nothing.
package a.a.a.a;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.util.Arrays;
import java.util.List;

public class c {
    private static List<Crashlytics> kits = Arrays.asList();

    public static void a(Context context, Crashlytics... kits) {
        c.kits = Arrays.asList(kits);
    }
}
