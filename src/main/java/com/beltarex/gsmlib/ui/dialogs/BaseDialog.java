package com.beltarex.gsmlib.ui.dialogs;

import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;

public class BaseDialog extends AppCompatDialogFragment {

    /** Dismisses the dialog 100 ms after the given view was clicked. */
    void dismissDelayed(View button) {
        // Posting through the view queues dismiss() on the UI thread instead of running it at once.
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 100);
    }
}
