// Stand-in for Google Mobile Ads' AdSize: a banner's height in dp.
// g = the full-width banner, 50 dp high.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize g = new AdSize(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
