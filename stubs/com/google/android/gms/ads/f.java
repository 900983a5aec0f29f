// Stand-in for Google Mobile Ads' AdRequest.Builder under its shortened name ads.f: a() = build().
package com.google.android.gms.ads;

public class f {

    public AdRequest a() {
        return new AdRequest();
    }
}
