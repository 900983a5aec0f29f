// Stand-in for Google Mobile Ads' MobileAds under its shortened name ads.i: a(Context, String) =
// initialize; it keeps the application id and connects to nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class i {
    private static String appId;

    public static void a(Context context, String appId) {
        i.appId = appId;
    }
}
