/*
 * Chart refresh that reschedules itself: each run redraws, then posts this same instance on the
 * activity's handler, so the loop goes on until it is removed from that handler.
 */
package com.beltarex.gsmsignalmonitoring;

import java.util.TimerTask;

/**
 * Redraws the chart and posts itself again a second later. Switching tabs removes it from the
 * handler.
 */
class RefreshTimerTask extends TimerTask {
    private final GSMBeltaRexActivity activity;

    RefreshTimerTask(GSMBeltaRexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateChart();
        activity.handler.postDelayed(this, 1000);
    }
}
