package com.obletia.metrics.json.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;

import com.obletia.metrics.json.TrafficMonitor;
import com.obletia.util.RepeatingTask;

/**
 * Monitors WiFi-related state: connectivity changes and periodic traffic
 * activity, and dispatches updates to subclasses.
 */
public abstract class ServiceStateMonitor {

    public final Context context;

    /**
     * Ticks dispatch nothing while this is false; the connectivity receiver does not check it.
     */
    public boolean registered;

    private final ConnectivityManager connectivity;

    // WiFi connectivity (per Android connectivity broadcasts)
    public boolean wifiConnected;

    // Last seen byte counters for polling
    long lastRxBytes;
    long lastTxBytes;

    // Timer to poll traffic counters periodically while connected
    public final RepeatingTask pollTimer;

    /**
     * Creates a new WiFi traffic monitor.
     *
     * @param context Context used for reading connectivity state
     */
    public ServiceStateMonitor(Context context) {
        this.context = context;

	this.registered = false;

        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Seeds the WiFi state so ticks work before the first connectivity broadcast arrives.
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        wifiConnected = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                && activeNetwork.isConnected();

        // Baselines for the first tick's deltas. If the platform reports the counters as
        // unsupported, every delta is 0 and ticks dispatch 0.
        lastRxBytes = TrafficStats.getTotalRxBytes();
        lastTxBytes = TrafficStats.getTotalTxBytes();

        // timer that periodically polls the traffic counters for activity
        pollTimer = new RepeatingTask(1000) {
            @Override
            public void onTick() {
                // only dispatch while active
                if (registered && (wifiConnected))
                {
                    if (wifiConnected) {
                        // read new traffic statistics and dispatch tx/rx indication:
                        // 0 = none, 1 = rx, 2 = tx, 3 = rx and tx
                        final long curRxBytes = TrafficStats.getTotalRxBytes();
                        final long curTxBytes = TrafficStats.getTotalTxBytes();
                        // A negative delta, e.g. after a counter reset, counts as no traffic.
                        // Example: 500 bytes received and 0 sent since the last tick dispatches 1.
                        final long rxBytesSinceLast = curRxBytes - lastRxBytes;
                        final long txBytesSinceLast = curTxBytes - lastTxBytes;
                        lastRxBytes = curRxBytes;
                        lastTxBytes = curTxBytes;
                        dispatchTraffic(
                            rxBytesSinceLast > 0
                                ? (txBytesSinceLast > 0 ? TelephonyManager.DATA_ACTIVITY_INOUT : TelephonyManager.DATA_ACTIVITY_IN)
                                : (txBytesSinceLast > 0 ? TelephonyManager.DATA_ACTIVITY_OUT : TelephonyManager.DATA_ACTIVITY_NONE),
                            TrafficMonitor.NetworkType.WIFI
                        );
                    }
                    // start() is reached only while active and connected, so a tick that finds
                    // either false does not call it.
                    start();
                }
            }
        };
    }


    /**
     * Notification - WIFI connected state changed.
     */
    public abstract void onWifiStateChanged(boolean newState);

    /**
     * Notification - new traffic detected.
     */
    public abstract void dispatchTraffic(int activity, TrafficMonitor.NetworkType type);

    /**
     * Receiver for connectivity changes.
     *
     * Updates WIFI connected state and notifies subclasses. On disconnect
     * dispatches a no-traffic update; starts or stops the poll timer accordingly.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra is handled as a disconnect.
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI &&
                info.isConnected())
            {
                wifiConnected = true;
                // New baselines, so traffic from while Wi-Fi was down does not count as Wi-Fi
                // activity on the first tick.
                lastRxBytes = TrafficStats.getTotalRxBytes();
                lastTxBytes = TrafficStats.getTotalTxBytes();
                pollTimer.start();
            }
            else
            {
                wifiConnected = false;
                // Sends "no traffic" because ticks dispatch nothing while disconnected, so no tick
                // would clear the last activity value.
                dispatchTraffic(TelephonyManager.DATA_ACTIVITY_NONE, TrafficMonitor.NetworkType.WIFI);
                pollTimer.stop();
            }
            // Called after the flag and timer are updated, so the subclass sees the new state. It
            // fires on every broadcast, even when the state did not change.
            onWifiStateChanged(wifiConnected);
        }
    };
}
