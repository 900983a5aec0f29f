/*
 * Owns the CellMonitor instances for the device's SIM setup and forwards their updates to
 * registered listeners. start creates a monitor for subscription -1 when neither slot has a SIM,
 * only slot 0 on a single-SIM device, or both slots otherwise, then starts each one; stop stops
 * and drops them. As the CellsChangedListener of every monitor, it passes all three references,
 * with unused ones null, to each MonitorsListener. selectMonitor lets a listener pick the monitor
 * for the active slot.
 */
package com.beltarex.gsmlib.cell;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.util.SimSlots;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiSimMonitor implements CellMonitor.CellsChangedListener {
    static final String TAG = "h";

    private CellMonitor defaultMonitor;
    private CellMonitor slot0Monitor;
    private CellMonitor slot1Monitor;

    /**
     * Copy-on-write, so listeners may be added or removed while onCellsChanged is iterating.
     */
    private final List<MonitorsListener> listeners = new CopyOnWriteArrayList<MonitorsListener>();

    public void start() {
        SimSlots slots = SimSlots.getInstance();
        if (!slots.isSimPresent(0) && !slots.isSimPresent(1)) {
            // no SIM in either slot
            defaultMonitor = new CellMonitor(-1, this);
        } else if (!slots.isDualSim()) {
            slot0Monitor = new CellMonitor(0, this);
        } else {
            slot0Monitor = new CellMonitor(0, this);
            slot1Monitor = new CellMonitor(1, this);
        }

        if (defaultMonitor != null) {
            defaultMonitor.start();
        }
        if (slot0Monitor != null) {
            slot0Monitor.start();
        }
        if (slot1Monitor != null) {
            slot1Monitor.start();
        }
    }

    public void stop() {
        if (slot0Monitor != null) {
            slot0Monitor.stop();
        }
        if (slot1Monitor != null) {
            slot1Monitor.stop();
        }
        if (defaultMonitor != null) {
            defaultMonitor.stop();
        }
        // Clearing the references lets a later start build fresh monitors. Listeners added after
        // this receive nulls.
        slot0Monitor = slot1Monitor = defaultMonitor = null;
    }

    public void addListener(MonitorsListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            // A new listener gets the current monitors at once, but only when READ_PHONE_STATE is
            // granted; before start or after stop all three are null. A listener already present
            // is neither added twice nor called.
            if (ContextCompat.checkSelfPermission(MonitoringApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                listener.onMonitorsChanged(slot0Monitor, slot1Monitor, defaultMonitor);
            }
        }
    }

    public void removeListener(MonitorsListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onCellsChanged() {
        // A collection in any monitor notifies every listener with all three monitors, not just
        // the one that changed.
        for (MonitorsListener listener : listeners) {
            listener.onMonitorsChanged(slot0Monitor, slot1Monitor, defaultMonitor);
        }
    }

    /**
     * Static so a listener can apply it to the references it received. It returns the argument
     * matching the active slot, which is null when that monitor was not created, and throws for
     * any slot index other than -1, 0 or 1.
     */
    public static CellMonitor selectMonitor(CellMonitor slot0Monitor, CellMonitor slot1Monitor, CellMonitor defaultMonitor) {
        SimSlots slots = SimSlots.getInstance();
        switch (slots.getActiveSlot()) {
            case -1:
                return defaultMonitor;
            case 0:
                return slot0Monitor;
            case 1:
                return slot1Monitor;
            default:
                throw new IllegalStateException("Error while determining active SIM slot index");
        }
    }

    public interface MonitorsListener {
        void onMonitorsChanged(CellMonitor slot0Monitor, CellMonitor slot1Monitor, CellMonitor defaultMonitor);
    }
}
