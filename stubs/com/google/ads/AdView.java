// Stand-in for the old AdMob SDK's AdView (com.google.ads), inflated from layouts: a plain grey
// box with the word "Ad". It keeps the request and its state, and loads nothing.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdRequest request;
    private boolean destroyed;

    public AdView(Context context, AttributeSet attrs) {
        // Unlike AdMob's view, the ad size and unit id attributes in the layout are ignored.
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public void destroy() {
        destroyed = true;
    }
}
