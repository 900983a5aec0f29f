/*
 * Saves a chart bitmap as a PNG off the main thread and reports the resulting file to a listener.
 * The result is kept after delivery, so a listener attached later through setListener gets it at
 * once. A listener present at completion is called once and then dropped, and cancelling drops it
 * without a call.
 */
package com.beltarex.gsmlib.chart;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.beltarex.gsmlib.util.ImageExporter;

import java.io.File;

public class SpeedChartTask extends AsyncTask<Void, Void, File> {

    private final Bitmap bitmap;
    private ChartListener listener;
    private File chartFile;

    public SpeedChartTask(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setListener(ChartListener listener) {
        this.listener = listener;

        if (this.listener != null && chartFile != null) {
            this.listener.onChartSaved(chartFile);
        }
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    @Override
    protected File doInBackground(Void... params) {
        return saveChartImage(params);
    }

    @Override
    protected void onPostExecute(File file) {
        deliverFile(file);
    }

    protected File saveChartImage(Void... params) {
        return ImageExporter.saveBitmapAsPng(bitmap, "chart-speed");
    }

    /**
     * A null file is still passed to a listener present at completion, but it is not replayed to
     * later listeners.
     */
    protected void deliverFile(File file) {
        chartFile = file;

        if (listener != null) {
            listener.onChartSaved(file);
        }

        listener = null;
    }
}
