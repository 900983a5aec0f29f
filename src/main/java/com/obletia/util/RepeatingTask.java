/*
 * Runs a subclass's onTick on a Handler, one tick per schedule(). The delay field is shared by
 * every schedule call. The scheduled flag tracks whether a tick is pending, so reset() can tell a
 * cancelled or finished task from one still waiting.
 */
package com.obletia.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A tick that runs on the Looper of the thread that built the task. Each schedule() runs onTick()
 * once after the current delay; a repeating task calls schedule() again from onTick().
 * schedule(long) and setPeriod change the delay that later calls use.
 */
public abstract class RepeatingTask {

    /**
     * Delay in ms before the next tick.
     */
    protected long delay;

    private final Handler handler;
    private boolean scheduled = false;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before onTick, so a schedule() made from inside onTick marks a
            // new pending tick.
            scheduled = false;
            onTick();
        }
    };

    public RepeatingTask() {
        this(0);
    }

    public RepeatingTask(int periodMs) {
        this.delay = periodMs;
        Looper looper = Looper.myLooper();
        // On a thread without a Looper, the ticks run on the main thread.
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public abstract void onTick();

    public final void setPeriod(long period) {
        this.delay = period;
    }

    public final long getPeriod() {
        return delay;
    }

    /**
     * Replaces a pending tick with one after the current delay.
     */
    public final void schedule() {
        handler.removeCallbacks(tick);
        scheduled = true;
        // The delay is clamped to 0 .. Integer.MAX_VALUE ms, so a negative delay runs the tick as
        // soon as the Looper gets to it.
        handler.postDelayed(tick, Math.max(0L, Math.min(delay, Integer.MAX_VALUE)));
    }

    public final void schedule(long delay) {
        this.delay = delay;
        schedule();
    }

    public final void start() {
        schedule();
    }

    public final void cancel() {
        handler.removeCallbacks(tick);
        scheduled = false;
    }

    public final void stop() {
        cancel();
    }

    /**
     * Runs the tick at once, on the calling thread, in place of a pending one.
     */
    public final void fireNow() {
        cancel();
        // onTick may call schedule() here as well, which starts a new cycle from now.
        onTick();
    }

    /**
     * Schedules the task again after a cancel; a pending tick is left as it is.
     */
    public final void reset() {
        if (!scheduled) {
            schedule();
        }
    }
}
