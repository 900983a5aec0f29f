// Stand-in for the support library's AppCompatTextView under its shortened name
// (android.support.v7.widget.ac): the framework TextView.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ac extends TextView {

    public ac(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
