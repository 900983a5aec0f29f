// Stand-in for Fabric Crashlytics (com.crashlytics.android.Crashlytics): a plain stand-in that
// keeps the exceptions it is handed and sends nothing.
package com.crashlytics.android;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Crashlytics {
    private static final List<Throwable> LOGGED = new CopyOnWriteArrayList<>();

    public static void logException(Throwable throwable) {
        LOGGED.add(throwable);
        Log.w("Crashlytics", "logged exception", throwable);
    }
}
