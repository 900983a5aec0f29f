package com.beltarex.gsmlib.ui.dialogs;

import android.support.v7.app.n;
import android.view.View;

public class BaseDialog extends n {

    /** Dismisses the dialog 100 ms after the given view was clicked. */
    void dismissDelayed(View button) {
        // Posting through the view queues b() on the UI thread instead of running it at once.
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                b();
            }
        }, 100);
    }
}
