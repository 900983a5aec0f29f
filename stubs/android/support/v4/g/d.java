// Stand-in for the support library's GestureDetectorCompat under its shortened name
// (android.support.v4.g.d) over the framework GestureDetector: a(MotionEvent) = onTouchEvent.
package android.support.v4.g;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class d {

    private final GestureDetector detector;

    public d(Context context, GestureDetector.OnGestureListener listener) {
        detector = new GestureDetector(context, listener);
    }

    public boolean a(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
