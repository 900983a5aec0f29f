/*
 * Tests MultiSimMonitor against Robolectric's subscription and telephony shadows. Each case sets
 * the active SIMs and default subscription, starts the monitors, lets the main looper deliver
 * their reports, and stops them. The listener keeps the latest monitor triple (slot 0, slot 1, no
 * SIM) and counts the reports. selectMonitor is then checked on that triple.
 */
package com.beltarex.gsmlib.cell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.CellIdentityCdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.util.SimSlots;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.time.Duration;
import java.util.List;

/**
 * What a cell monitor reads from the radio, which SIM slots get one, and which monitor stands for
 * the phone (operator statistics, notification).
 */
@RunWith(RobolectricTestRunner.class)
public class CellMonitorsTest {
    /**
     * last holds the latest report's monitors in the order slot 0, slot 1, no SIM; changes counts
     * all reports received.
     */
    private CellMonitor[] last;
    private int changes;

    @Before
    public void grant() {
        // Every monitor reads the radio, which needs phone-state permission.
        shadowOf(MonitoringApplication.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private CellMonitor[] monitorsFor(int defaultSubId, SubscriptionInfo... sims) {
        // Stops straight away, so the result is whatever the start and the first looper run
        // reported.
        watch(defaultSubId, sims).stop();
        return last;
    }

    private MultiSimMonitor watch(int defaultSubId, SubscriptionInfo... sims) {
        Context app = MonitoringApplication.getInstance();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(sims);
        ShadowSubscriptionManager.setDefaultSubscriptionId(defaultSubId);
        // SimSlots is reset after the shadows change, so the next read picks up the new SIMs.
        SimSlots.reset();

        MultiSimMonitor monitors = new MultiSimMonitor();
        monitors.addListener((slot0, slot1, noSim) -> {
            last = new CellMonitor[]{slot0, slot1, noSim};
            changes++;
        });
        monitors.start();
        // Listener calls arrive through the main looper, and idle() runs the ones queued so far.
        shadowOf(Looper.getMainLooper()).idle();
        return monitors;
    }

    private static SubscriptionInfo sim(int id, int slot) {
        return ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(id).setSimSlotIndex(slot).buildSubscriptionInfo();
    }

    @Test
    public void dualSimWatchesBothSlotsAndPicksTheDefaultOne() {
        // Subscriptions 11 and 12 sit in slots 0 and 1, and 12 is the default.
        CellMonitor[] m = monitorsFor(12, sim(11, 0), sim(12, 1));
        // getSubId reports 0 and 1 here, the slot numbers, not the subscription ids 11 and 12.
        assertEquals(0, m[0].getSubId());
        assertEquals(1, m[1].getSubId());
        assertNull(m[2]);
        // The default subscription 12 is in slot 1, so that slot's monitor stands for the phone.
        assertSame(m[1], MultiSimMonitor.selectMonitor(m[0], m[1], m[2]));

        // The default subscription is none of the active SIMs: slot 0 stands for the phone.
        m = monitorsFor(7, sim(11, 0), sim(12, 1));
        assertSame(m[0], MultiSimMonitor.selectMonitor(m[0], m[1], m[2]));
    }

    @Test
    public void singleSimPhoneWatchesSlotZeroAndNoSimWatchesTheDefault() {
        // One SIM in slot 0 makes a single-SIM phone with no slot 1 monitor.
        CellMonitor[] m = monitorsFor(5, sim(5, 0));
        assertFalse(SimSlots.getInstance().isDualSim());
        assertNotNull(m[0]);
        assertNull(m[1]);
        assertSame(m[0], MultiSimMonitor.selectMonitor(m[0], m[1], m[2]));

        // With no active SIM and no default subscription, the no-SIM monitor carries sub id -1 and
        // no slot is active.
        m = monitorsFor(-1);
        assertEquals(-1, m[2].getSubId());
        assertEquals(-1, SimSlots.getInstance().getActiveSlot());
        assertSame(m[2], MultiSimMonitor.selectMonitor(m[0], m[1], m[2]));

        // A callback that was queued before the stop and arrives after it rebuilds nothing and polls no more.
        int seen = changes;
        // Called directly on a monitor that monitorsFor has already stopped. Ten simulated seconds
        // give any poll time to run.
        m[2].onServiceStateChanged(new ServiceState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The report count is unchanged, so nothing was reported after the stop.
        assertEquals(seen, changes);
    }

    @Test
    public void cdmaCellsHoldDbmAndWithoutCellInfoTheCellLocationServes() {
        ShadowTelephonyManager radio = shadowOf(MonitoringApplication.getInstance().getSystemService(TelephonyManager.class));
        radio.setNetworkType(TelephonyManager.NETWORK_TYPE_CDMA);
        CellInfoCdma cdma = new CellInfoCdma();
        cdma.setRegistered(true);
        // Base station id 300 is the third constructor argument, after network id 1 and system id
        // 2, and the cells map is keyed by it.
        cdma.setCellIdentity(new CellIdentityCdma(1, 2, 300, 0, 0, null, null));
        cdma.setCellSignalStrength(new CellSignalStrengthCdma(-75, -10, -80, -10, 5));
        radio.setAllCellInfo(List.of(cdma));
        // The CDMA dBm of -75 comes back unchanged from getAsu.
        assertEquals(-75, monitorsFor(-1)[2].getCells().get(300).getAsu());

        radio.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        // With an empty cell info list, the cell comes from the GSM cell location, LAC 77 and CID
        // 4321.
        radio.setAllCellInfo(List.of());
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(77, 4321);
        radio.setCellLocation(location);
        MultiSimMonitor monitors = watch(-1);
        // The signal strength is set while the monitors run, so it reaches them as a change. The
        // GSM RSSI of -83 dBm becomes ASU (-83 + 113) / 2 = 15.
        radio.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                List.of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-83).build())).build());
        monitors.stop();
        CellSignal cell = last[2].getCells().get(4321);
        assertEquals(77, cell.getAreaCode());
        // The cell taken from the cell location counts as the primary one.
        assertTrue(cell.isPrimary());
        assertEquals(15, cell.getAsu());
    }
}
