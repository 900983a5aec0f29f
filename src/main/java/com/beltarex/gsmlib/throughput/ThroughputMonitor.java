package com.beltarex.gsmlib.throughput;

import android.os.Handler;

import com.beltarex.gsmlib.util.EventLogger;
import com.beltarex.gsmlib.util.TrafficCounter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Samples the mobile rx/tx byte counters once a second and reports throughput in bits per second
 * to every registered ThroughputListener. The Handler is bound to the Looper of the thread that
 * constructs the monitor, so sampling and callbacks run on that thread. start posts the first
 * sample, and each run schedules the next. stop removes every post and resets lastSampleTime, so
 * the next start takes a fresh baseline.
 */
public class ThroughputMonitor {

    private static final String TAG = "a";

    public interface ThroughputListener {
        public void onSample(long timeMillis, long txThroughputBps, long rxThroughputBps);
    }

    /**
     * The copy-on-write list lets a listener add or remove listeners during notifyListeners
     * without breaking the iteration.
     */
    private final List<ThroughputListener> listeners = new CopyOnWriteArrayList<>();

    private long lastRxBytes = -1;
    private long lastTxBytes = -1;
    private long lastSampleTime = 0;
    private final Handler handler = new Handler();

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(pollRunnable, 1_000);

            sample();
        }
    };

    public ThroughputMonitor() {

    }

    public void start() {
        EventLogger.logEvent(TAG, "Starting...");

        handler.post(pollRunnable);
    }

    private void sample() {
        long rxMobileBytes = TrafficCounter.getMobileRxBytes();
        long txMobileBytes = TrafficCounter.getMobileTxBytes();

        long currentTime = System.currentTimeMillis();

        long txBps = -1;
        long rxBps = -1;

        // When a counter is unavailable, or no time has passed, -1 is reported. The previous
        // baseline is then kept for the next sample. The first sample after start() has no
        // baseline yet: it only takes one and reports -1.
        if (rxMobileBytes != -1 &&
                txMobileBytes != -1 &&
                currentTime != lastSampleTime) {

            if (lastSampleTime != 0) {
                // Multiplying the byte delta by 8 gives bits, and multiplying by 1000 over the
                // elapsed ms gives a per-second rate. For example, 125,000 bytes in 1,000 ms give
                // 1000*8*125000/1000 = 1,000,000 bps.
                rxBps = 1000 * 8 * (rxMobileBytes - lastRxBytes) / (currentTime - lastSampleTime);
                txBps = 1000 * 8 * (txMobileBytes - lastTxBytes) / (currentTime - lastSampleTime);
            }

            lastSampleTime = currentTime;
            lastRxBytes = rxMobileBytes;
            lastTxBytes = txMobileBytes;
        }

        notifyListeners(currentTime, txBps, rxBps);
    }

    public void addListener(ThroughputListener listener) {
        // Duplicates are skipped so that a listener gets one callback per sample.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ThroughputListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }


    public void notifyListeners(long timeMillis, long txBps, long rxBps) {
        for (ThroughputListener listener : listeners) {
            listener.onSample(timeMillis, txBps, rxBps);
        }
    }

    public void stop() {
        EventLogger.logEvent(TAG, "Stopping...");

        handler.removeCallbacksAndMessages(null);
        lastSampleTime = 0;
    }

}
