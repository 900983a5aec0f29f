// Stand-in for Google Mobile Ads' AdSize under its shortened name ads.d: a banner's height in dp.
// g = the full-width banner, 50 dp high.
package com.google.android.gms.ads;

public class d_2 extends AdSize {
    public static final d_2 g = new d_2(50);

    d_2(int heightDp) {
        super(heightDp);
    }
}
