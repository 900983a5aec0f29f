/*
 * Stopwatch built on Clock.elapsed, so wall-clock changes do not move it. start begins a span, and
 * getTotal adds the running span to the accumulated time.
 */
package com.obletia.util;

/**
 * Sums the time during which something was active, in ms.
 */
public final class ActiveTimer {

    /**
     * Time of earlier active spans.
     */
    public long accumulatedMillis = 0L;

    /**
     * Start of the running span, or -1 while stopped.
     */
    public long startedAt = -1L;

    public boolean isRunning() {
        return startedAt >= 0L;
    }

    public void start() {
        // Calling start while running keeps the first start time.
        if (!isRunning()) {
            startedAt = Clock.elapsed();
        }
    }

    public long elapsedSinceStart() {
        return isRunning() ? Clock.elapsed() - startedAt : 0L;
    }

    public long getTotal() {
        return accumulatedMillis + elapsedSinceStart();
    }

    /**
     * Sets the total to a saved value and stops the timer.
     */
    public void restore(int totalMillis) {
        // A running span is dropped, not added: restore(5000) makes getTotal() return 5000 at
        // once.
        accumulatedMillis = totalMillis;
        startedAt = -1L;
    }
}
