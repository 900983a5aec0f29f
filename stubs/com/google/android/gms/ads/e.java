// Stand-in for Google Mobile Ads' AdView under its shortened name ads.e: the AdView stand-in (a
// plain grey box with the word "Ad") under its shortened member names. a(c_2) = loadAd,
// c() = destroy.
package com.google.android.gms.ads;

import android.content.Context;

public class e extends AdView {

    public e(Context context) {
        super(context);
    }

    public void a(c_2 request) {
        loadAd(request);
    }

    public void c() {
        destroy();
    }
}
