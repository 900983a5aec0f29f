/*
 * Shared base for the section fragments. It supplies a no-op StateListener, a helper that shows or
 * hides the action bar's save button, and a helper that renders a view into a bitmap for PNG
 * export. Subclasses call setSaveAction from onViewCreated and call drawOnWhite when the user
 * saves a chart.
 */
package com.beltarex.gsmlib.ui.connection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.beltarex.gsmlib.service.MonitoringState;
import com.beltarex.gsmlib.service.StateListener;
import com.beltarex.gsmsignalmonitoring.R;

/**
 * Base of the drawer's section fragments, a support Fragment. A subclass that
 * registers itself with addServiceListener overrides onServiceStateChanged and calls super.
 */
public class BaseFragment extends Fragment implements StateListener {

    @Override
    public void onServiceStateChanged(MonitoringState monitoringState) {
    }

    /**
     * Shows the action bar's save action with the given listener, or hides it for null. The host
     * must be an AppCompatActivity.
     */
    void setSaveAction(View.OnClickListener listener) {
        // Requires an attached host whose support action bar carries the custom view with
        // action_bar_save; otherwise this chain of calls throws.
        View saveAction = ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.action_bar_save);
        saveAction.setVisibility(listener != null ? View.VISIBLE : View.GONE);
        // Passing null also clears any click listener that the previous section left on the shared
        // button.
        saveAction.setOnClickListener(listener);
    }

    /** The view drawn on white, as the chart sections export it; null while it has no size. */
    static Bitmap drawOnWhite(View content) {
        // A view that is not yet laid out has zero size, and createBitmap rejects zero dimensions,
        // so null is returned instead.
        if (content == null || content.getWidth() == 0 || content.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts fully transparent, so without this fill, areas the view
        // does not paint would export as transparent.
        canvas.drawColor(Color.WHITE);
        content.draw(canvas);
        return bitmap;
    }
}
