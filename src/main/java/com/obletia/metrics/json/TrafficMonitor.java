/*
 * Measures download and upload throughput from the device's TrafficStats byte counters. Every 300
 * ms, sampleTicker reads the counters (mobile-only when `currentNetwork` is MOBILE, device totals
 * otherwise), turns each byte increase into a bit rate and stores it in a short and a long ring
 * buffer. Every second, rateTicker summarises each buffer into average, corrected and peak rates
 * plus the bytes and time gathered since the last summary, passes them to onDownlinkSample or
 * onUplinkSample, and clears those totals. setTrafficActive in RadioQualityMonitor starts the
 * tickers; stop() sends a final zero summary and cancels them.
 */
package com.obletia.metrics.json;

import android.net.TrafficStats;

import com.obletia.util.Clock;
import com.obletia.util.RepeatingTask;
import com.obletia.util.RingBuffer;

public abstract class TrafficMonitor {

    public static enum NetworkType {
        MOBILE, WIFI, NOT_VALID
    }


    /**
     * State for one direction: `lastTime` and `lastBytes` are the previous reading, the totals
     * gather between summaries, and `lastRate` is the latest rate.
     */
    final class ByteCounter {
        SampleListener listener;
        String label;
        long totalTime;
        long totalBytes;
        long lastTime;
        long lastBytes;
        long lastRate;
        RingBuffer<Long> rateSamples;
        RingBuffer<Long> peakSamples;
        private boolean started;

        ByteCounter(String label) {
            this.label = label;
            // At one reading per 300 ms, 6 entries cover roughly the last 1.8 s for the average,
            // and 30 roughly 9 s for the peak.
            rateSamples = new RingBuffer<>(new Long[6]);
            peakSamples = new RingBuffer<>(new Long[30]);
            started = false;
            reset();
        }

        /**
         * Clears readings and buffers so the next counter reading starts a fresh baseline.
         */
        final void reset() {
            if (started) {
                listener.onSample(0, 0, 0, 0L, 0L, NetworkType.NOT_VALID);
            }
            started = false;
            lastTime = 0L;
            lastBytes = 0L;
            totalBytes = 0L;
            totalTime = 0L;
            lastRate = 0L;
            rateSamples.clear();
            peakSamples.clear();
        }
    }

    private interface SampleListener {
        void onSample(final long userRate, final long channelRate, final long maxRate, final long elapsedBytes, final long elapsedTimeMillis, NetworkType networkType);
    }

    final RepeatingTask sampleTicker;

    final RepeatingTask rateTicker;
    final ByteCounter downlink;
    final ByteCounter uplink;

    /**
     * Chooses mobile-only or device-wide counters; stop() sets it back to NOT_VALID.
     */
    NetworkType currentNetwork = NetworkType.NOT_VALID;

    boolean running;

    public TrafficMonitor() {
        this.running = false;
        downlink = new ByteCounter("DL");
        downlink.listener = new SampleListener() {
            @Override
            public void onSample(long userRate, long channelRate, long maxRate, long downlinkV, long elapsedT, NetworkType networkType) {
                onDownlinkSample(userRate, channelRate, maxRate, downlinkV, elapsedT, networkType);
            }
        };
        uplink = new ByteCounter("UL");
        uplink.listener = new SampleListener() {
            @Override
            public void onSample(long userRate, long channelRate, long maxRate, long uplinkV, long elapsedT, NetworkType networkType) {
                onUplinkSample(userRate, channelRate, maxRate, uplinkV, elapsedT, networkType);
            }

        };

        this.sampleTicker = new RepeatingTask() {
            @Override
            public void onTick() {
                long deltaT, deltaBytes, rawBytes;
                if (currentNetwork == NetworkType.MOBILE) {
                    rawBytes = TrafficStats.getMobileRxBytes();
                } else {
                    rawBytes = TrafficStats.getTotalRxBytes();
                }
                // A counter value of 0 is taken as unavailable: nothing is recorded and the
                // baseline stays as it was.
                if (rawBytes != 0L) {
                    deltaT = Clock.elapsed() - downlink.lastTime;
                    deltaBytes = rawBytes - downlink.lastBytes;
                    // A first reading, a non-positive time step or no byte increase only moves the
                    // baseline and skips a buffer slot; a counter that went down also lands here.
                    if (downlink.lastTime == 0L || downlink.lastBytes == 0L || deltaT <= 0 || deltaBytes <= 0L) {
                        downlink.rateSamples.skip();
                        downlink.peakSamples.skip();
                    } else {
                        downlink.totalBytes += deltaBytes;
                        downlink.totalTime += deltaT;
                        // Bits per second from bytes per millisecond: 150000 bytes in 300 ms gives
                        // 8 * 1000 * 150000 / 300 = 4000000.
                        downlink.lastRate = (8 * 1000 * deltaBytes) / deltaT;
                        downlink.rateSamples.add(downlink.lastRate);
                        downlink.peakSamples.add(downlink.lastRate);
                    }
                    downlink.lastTime = Clock.elapsed();
                    downlink.lastBytes = rawBytes;
                }
                if (currentNetwork == NetworkType.MOBILE) {
                    rawBytes = TrafficStats.getMobileTxBytes();
                } else {
                    rawBytes = TrafficStats.getTotalTxBytes();
                }
                if (rawBytes != 0L) {
                    deltaT = Clock.elapsed() - uplink.lastTime;
                    deltaBytes = rawBytes - uplink.lastBytes;
                    if (uplink.lastTime == 0L || uplink.lastBytes == 0L || deltaT <= 0 || deltaBytes <= 0L) {
                        uplink.rateSamples.skip();
                        uplink.peakSamples.skip();
                    } else {
                        uplink.totalBytes += deltaBytes;
                        uplink.totalTime += deltaT;
                        uplink.lastRate = (8 * 1000 * deltaBytes) / deltaT;
                        uplink.rateSamples.add(uplink.lastRate);
                        uplink.peakSamples.add(uplink.lastRate);
                    }
                    uplink.lastTime = Clock.elapsed();
                    uplink.lastBytes = rawBytes;
                }
                // Re-arms on every tick, so readings continue until the task is cancelled.
                schedule();
            }
        };
        this.sampleTicker.setPeriod(300L);
        this.rateTicker = new RepeatingTask() {
            @Override
            public void onTick() {
                long rsMax, rsAvg, rsCorr, pkMax, downlinkRateSum, uplinkRateSum;
                // download
                {
                    rsAvg = 0L;
                    rsMax = 0L;
                    downlinkRateSum = 0;
                    for (int i = 0; i < downlink.rateSamples.size; ++i) {
                        downlinkRateSum += downlink.rateSamples.get(i);
                        if (rsMax < downlink.rateSamples.get(i))
                            rsMax = downlink.rateSamples.get(i);
                    }
                    // Averages only the filled entries; an empty buffer gives 0 instead of
                    // dividing by zero.
                    rsAvg = (downlink.rateSamples.size > 0) ? downlinkRateSum / downlink.rateSamples.size : 0L;
                    // When the average is at most half the maximum, the corrected rate is their
                    // midpoint: an average of 2000000 with a maximum of 6000000 gives 4000000,
                    // while an average of 4000000 stays 4000000.
                    rsCorr = rsAvg > 0.5 * rsMax ? rsAvg : ((rsAvg + rsMax) / 2);
                    pkMax = 0L;
                    for (int i = 0; i < downlink.peakSamples.size; ++i) {
                        if (pkMax < downlink.peakSamples.get(i))
                            pkMax = downlink.peakSamples.get(i);
                    }
                    // The totals cover only the readings since the previous summary and are
                    // cleared after it, so `elapsedT` is 0 for a second with no valid reading.
                    downlink.listener.onSample(rsAvg, rsCorr, pkMax, downlink.totalBytes, downlink.totalTime, currentNetwork);
                    downlink.totalBytes = 0L;
                    downlink.totalTime = 0L;
                }
                // upload
                {
                    rsAvg = 0L;
                    rsMax = 0L;
                    uplinkRateSum = 0;
                    for (int i = 0; i < uplink.rateSamples.size; ++i) {
                        uplinkRateSum += uplink.rateSamples.get(i);
                        if (rsMax < uplink.rateSamples.get(i))
                            rsMax = uplink.rateSamples.get(i);
                    }
                    // Same summary as the downlink block, over the uplink buffers.
                    rsAvg = (uplink.rateSamples.size > 0) ? uplinkRateSum / uplink.rateSamples.size : 0L;
                    rsCorr = rsAvg > 0.5 * rsMax ? rsAvg : ((rsAvg + rsMax) / 2);
                    pkMax = 0L;
                    for (int i = 0; i < uplink.peakSamples.size; ++i) {
                        if (pkMax < uplink.peakSamples.get(i))
                            pkMax = uplink.peakSamples.get(i);
                    }
                    uplink.listener.onSample(rsAvg, rsCorr, pkMax, uplink.totalBytes, uplink.totalTime, currentNetwork);
                    uplink.totalBytes = 0L;
                    uplink.totalTime = 0L;
                }
                schedule();
            }
        };
        this.rateTicker.setPeriod(1000L);
    }

    protected abstract void onDownlinkSample(final long userRate, final long channelRate, final long maxRate, final long downlinkV, final long elapsedT, NetworkType networkType);
    protected abstract void onUplinkSample(final long userRate, final long channelRate, final long maxRate, final long uplinkV, final long elapsedT, NetworkType networkType);

    /**
     * Reset clears the buffers before the forced rate tick, so the final summary has zero rates,
     * bytes and time under the last network type; only then are the tickers cancelled and the type
     * cleared.
     */
    public final void stop() {
        if (!running)
            return;
        downlink.reset();
        uplink.reset();
        rateTicker.fireNow();
        sampleTicker.cancel();
        rateTicker.cancel();
        running = false;
        currentNetwork = NetworkType.NOT_VALID;
    }
}
