// Stand-in for Google Mobile Ads' AdSize: a banner size in dp (-1 = full width).
// g = the full-width banner, 50 dp high.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize g = new AdSize(-1, 50);

    final int widthDp;
    final int heightDp;

    AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
