// Stand-in for Fabric (io.fabric.sdk.android.Fabric): a plain stand-in; with(Context, kits...)
// keeps the kits it is given and starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static List<Crashlytics> kits = Arrays.asList();

    public static void with(Context context, Crashlytics... kits) {
        Fabric.kits = Arrays.asList(kits);
    }
}
