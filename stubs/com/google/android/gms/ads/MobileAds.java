// Stand-in for Google Mobile Ads' MobileAds: initialize keeps the application id and connects to
// nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String appId) {
        MobileAds.appId = appId;
    }
}
