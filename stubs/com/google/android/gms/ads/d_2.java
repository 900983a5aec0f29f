// Stand-in for Google Mobile Ads' AdSize under its shortened name ads.d: a banner size in dp
// (-1 = full width). g = the full-width banner, 50 dp high.
package com.google.android.gms.ads;

public class d_2 {
    public static final d_2 g = new d_2(-1, 50);

    final int widthDp;
    final int heightDp;

    d_2(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
