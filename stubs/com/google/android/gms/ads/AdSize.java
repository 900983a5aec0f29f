// Stand-in for Google Mobile Ads' AdSize: a banner's height in dp. SMART_BANNER, the full-width
// banner, is 50 dp high.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * The height is fixed at 50 dp. The real smart banner is 32, 50 or 90 dp, by screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
