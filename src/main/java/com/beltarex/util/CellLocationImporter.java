/*
 * Keeps one task and one progress dialog at a time. The importer links itself to the task so that
 * progress reaches the dialog, and it passes the finished task to the listener. retainState
 * detaches the task and closes the dialog, and restoreState in a new instance attaches the task
 * again with a new dialog.
 */
package com.beltarex.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Runs a cell location import for an activity behind a progress dialog, and tells the listener
 * when it ends. A running task is handed over a configuration change with retainState and
 * restoreState.
 */
public class CellLocationImporter {
    private final Activity activity;
    private final ImportListener listener;
    private CellLocationImportTask task;
    private ProgressDialog dialog;

    public CellLocationImporter(Activity activity, ImportListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void startTask(CellLocationImportTask task) {
        attach(task);
        task.execute();
    }

    /**
     * Takes back a task handed out by retainState. Null, or a task that has finished meanwhile,
     * leaves the importer idle.
     */
    public void restoreState(Object state) {
        // The state must be a task returned by retainState, or the cast fails.
        if (state != null && ((CellLocationImportTask) state).getStatus() != AsyncTask.Status.FINISHED) {
            attach((CellLocationImportTask) state);
        }
    }

    public Object retainState() {
        if (task != null) {
            // Detaching the task first stops progress calls from reaching the dialog that is being
            // dismissed.
            task.setImporter(null);
            dialog.dismiss();
        }
        return task;
    }

    private void attach(CellLocationImportTask task) {
        this.task = task;
        task.setImporter(this);
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        // Shows the task's last message, so a re-attached task resumes at its latest percentage.
        dialog.setMessage(task.getMessage());
        dialog.show();
    }

    void showProgress(String message) {
        dialog.setMessage(message);
    }

    void onTaskFinished(CellLocationImportTask finished) {
        dialog.dismiss();
        task = null;
        listener.onImportFinished(finished);
    }
}
