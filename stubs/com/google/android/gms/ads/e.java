// Stand-in for Google Mobile Ads' AdView under its shortened name ads.e: a plain grey box with the
// word "Ad". a(c_2) = loadAd, c() = destroy. It keeps its size, unit id, request and state, and
// loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class e extends TextView {
    private d_2 adSize;
    private String adUnitId;
    private c_2 request;
    private boolean destroyed;

    public e(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdSize(d_2 adSize) {
        this.adSize = adSize;
        setMinHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(c_2 request) {
        this.request = request;
    }

    public void c() {
        destroyed = true;
    }
}
