/*
 * Text view drawn over a layered drawable resource. setStrength sets the text, then tints the
 * layer at index 4 and sets that layer's level. The background must therefore be a LayerDrawable
 * with at least five layers.
 */
package com.beltarex.gsmlib.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.beltarex.gsmsignalmonitoring.R;

public class StrengthBar extends AppCompatTextView {
  public StrengthBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setBackgroundResource(R.drawable.widget_strength_bar);
  }

  public StrengthBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StrengthBar(Context context) {
    this(context, null, 0);
  }

  public void setStrength(String text, int color, int level) {
    setText(text);
    // The cast and the index-4 lookup both rely on the background set in the constructor.
    // Replacing the background breaks this method.
    LayerDrawable drawable = (LayerDrawable) getBackground();
    Drawable levelDrawable = drawable.getDrawable(4);
    // MULTIPLY scales the layer's pixels by the given color, so white leaves the layer unchanged.
    levelDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    levelDrawable.setLevel(level);
    drawableStateChanged();
  }
}
