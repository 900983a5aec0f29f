/*
 * Collects radio measurements from Android telephony callbacks into a RadioQualityMonitor, then
 * stores and uploads the reports it produces. The phoneListener callbacks return at once unless
 * running is set; otherwise they refresh stateMachine and its callTracker with service, cell
 * location, signal, call and data state, and turn RAT or cell changes during a call into handover
 * events. When stateMachine closes a period, its report is JSON-encoded and inserted into
 * recordStore. uploadTimer later loads a batch and hands it to a BatchFlushTask, and it creates no
 * new batch while pendingBatch is set. pollTimer reads CellInfo on API 24 and above to fill in the
 * serving channel number and a neighbour bucket.
 */
package com.obletia.cellmonitor;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.obletia.tracer.Config;
import com.obletia.tracer.TracerEvents.TracerEvent;
import com.obletia.metrics.json.CallDropDetector;
import com.obletia.metrics.json.CallDropDetector.HandoverState;
import com.obletia.tracer.monitor.radio.Identifiers;
import com.obletia.metrics.json.NetworkStateHelper;
import com.obletia.metrics.json.RadioQualityMonitor;
import com.obletia.metrics.json.SampleReport;
import com.obletia.metrics.json.TrafficMonitor.NetworkType;
import com.obletia.util.Clock;
import com.obletia.util.JsonUtil;
import com.obletia.util.Reflection;
import com.obletia.util.RepeatingTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor creates the listener and both timers but does not register or start them.
 * Sub-classes receive traffic rates and radio events through the abstract methods, which are
 * called from stateMachine's overrides.
 */
public abstract class CellMonitor {

    // Sub-classes are required to implement basic metrics monitoring
    public abstract void onDownlink(long userRate, long channelRate, long maxRate, NetworkType networkType);
    /**
     * Receives the uplink samples that stateMachine's onUplinkSample passes on unchanged, just as
     * onDownlink receives onDownlinkSample.
     */
    public abstract void onUplink(long userRate, long channelRate, long maxRate, NetworkType networkType);

    /**
     * Called directly after onRadioEvent for every call event that stateMachine reports through
     * onCallEvent.
     */
    public abstract void onRadioUpdate();
    public abstract void onRadioEvent(TracerEvent event);

    /* Call settings */
    final CallSettings settings;
    /**
     * Read only by uploadPeriod and handed to the RadioQualityMonitor.
     */
    private final ProfileConfig profile;

    /* System services */
    public final TelephonyManager telephony;

    /* Measurement recorder */
    public final MeasDatabase recordStore;

    /**
     * Passed to loadRecords on each upload tick. With the default, a tick asks for every stored
     * record at once.
     */
    public int batchSize = Integer.MAX_VALUE;
    /**
     * Once countRecords reaches this value, the record returned by loadRecords(1) is deleted
     * before each new insert. With the default, eviction is not reached in practice.
     */
    public int flushThreshold = Integer.MAX_VALUE;

    /* Tasks */
    public final RepeatingTask uploadTimer;
    /**
     * Starts with a 10 s period. A tick that finds running false returns before
     * pollTimer.schedule(), so the polling chain stops and has to be scheduled again.
     */
    public final RepeatingTask pollTimer;
    /**
     * Holds the upload in flight. BatchFlushTask sets it back to null in both onSuccess and
     * onFailure, which lets uploadTimer load the next batch.
     */
    public RecordUploader pendingBatch;

    // Currently in active measurement
    public boolean running = false;

    /**
     * Shared state for every callback. Each phone callback except onDataActivity calls update() on
     * it before changing any of its fields.
     */
    public final RadioQualityMonitor stateMachine;

    /**
     * Every override returns at once while running is false, so no state changes outside an active
     * measurement.
     */
    public final PhoneStateListener phoneListener;

    /**
     * Holds the last location that was processed, so that a repeated GsmCellLocation can be
     * skipped.
     */
    public CellLocation lastCellLocation;

    /**
     * The context is used only to get the telephony service, the database and the state machine.
     * The field order matters: stateMachine and the listeners read settings, telephony and
     * recordStore.
     */
    public CellMonitor(Context context, CallSettings cs,
                       ProfileConfig prof, String dbname
    ) {
        // Store interface to system services (context not stored)
        this.settings = cs;
        this.profile = prof;
        this.telephony = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        // Get DB connection
        recordStore = new MeasDatabase(context, dbname);

        // Create Radio Quality Monitor state machine
        stateMachine = new RadioQualityMonitor(context, cs, prof, telephony) {
            // Forwards each call event to the sub-class, then signals a general update.
            @Override
            public void onCallEvent(TracerEvent event) {
                onRadioEvent(event);
                onRadioUpdate();
            }
            // Keeps the store at or below flushThreshold: one record is evicted before the insert,
            // then the report is written as a single JSON row.
            @Override
            public void onPeriodClosed(SampleReport report) {
                // Save measurement report
                // If the database is full, we evict the earliest record
                if (recordStore.countRecords() >= flushThreshold) {
                    // Only one record is removed per closed period, so a store already well over
                    // the threshold shrinks by at most one per insert.
                    ArrayList<CellRecord> records = recordStore.loadRecords(1);
                    for (CellRecord record : records)
                        recordStore.deleteRecord(record);
                }

                // Any exception from encoding or inserting drops this report and nothing else. The
                // next period is stored normally.
                try {
                    // The record only carries the JSON string. The row is written straight into
                    // the MeasRecords table's JSON column, not through a MeasDatabase method.
                    CellRecord record = new CellRecord();
                    record.json = JsonUtil.stringify(report.toJson());
                    // When the database handle is null, the report is dropped without error.
                    if (recordStore.db != null) {
                        ContentValues values = new ContentValues();
                        values.put("JSON", record.json);
                        recordStore.db.insert("MeasRecords", null, values);
                    }
                }
                catch(Exception e) {
                    // Report could not be encoded; it is dropped
                }

            }

            @Override
            public void onDownlinkSample(long userRate, long channelRate, long maxRate, NetworkType networkType) {
                onDownlink(userRate, channelRate, maxRate, networkType);
            }

            @Override
            public void onUplinkSample(long userRate, long channelRate, long maxRate, NetworkType networkType) {
                onUplink(userRate, channelRate, maxRate, networkType);
            }
        };

        // Phone State Listener
        phoneListener = new PhoneStateListener() {
            // Refreshes operator and network type, detects a RAT change during a call, and keeps
            // the open cell log in step with service transitions.
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                if (!running)
                    return;
                RadioQualityMonitor monitor = stateMachine;
                monitor.update();
                // Both previousState and previousRat are captured before they are overwritten; the
                // later transition checks compare against them.
                int previousState = monitor.serviceState;
                monitor.serviceState = serviceState.getState();
                int previousRat = monitor.network.cell.rat;
                boolean simChanged;
                // Only a ready SIM updates the operator identifiers. Any other SIM state clears
                // them and sets the network type to Integer.MAX_VALUE, the unset marker used
                // throughout.
                if (monitor.telephony.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    Identifiers.Plmn sim = monitor.simOperator;
                    String simOperator = monitor.telephony.getSimOperator();
                    // The SIM counts as changed when no SIM PLMN was stored yet or the stored one
                    // differs from what the SIM reports now. The result is passed to selectCell.
                    simChanged = !sim.isSet() || !sim.getValue().equals(simOperator);
                    monitor.simOperator.set(monitor.telephony.getSimOperator());
                    monitor.networkOperator.set(monitor.telephony.getNetworkOperator());
                    monitor.roaming = monitor.telephony.isNetworkRoaming();
                    monitor.network.setNetworkType(monitor.telephony.getNetworkType());
                } else {
                    monitor.simOperator.clear();
                    monitor.networkOperator.clear();
                    monitor.roaming = false;
                    monitor.network.setNetworkType(Integer.MAX_VALUE);
                    simChanged = false;
                }
                int currentRat = monitor.network.cell.rat;
                monitor.selectCell(simChanged);

                CallDropDetector tracker = monitor.callTracker;
                // Once the call leaves service, a pending handover is cancelled and the tracked
                // RAT is reset, so the handover check below cannot fire.
                if (tracker.running) {
                    tracker.serviceState = serviceState.getState();
                    if (!tracker.isInService()) {
                        tracker.handoverState = HandoverState.NONE;
                        tracker.rat = Integer.MAX_VALUE;
                    }
                }
                // A technology change during a call starts an inter-RAT handover
                if (tracker.running && tracker.isInService()
                        && tracker.handoverState == HandoverState.NONE && previousRat != currentRat) {
                    // A RAT change during an in-service call with no pending handover opens one.
                    // The handover is completed in onCellLocationChanged.
                    tracker.handoverStartTime = Clock.now();
                    tracker.rat = currentRat;
                    // When the previous RAT value is 3, the handover is marked SRVCC and reports
                    // SRVCC-out, IRAT-out and HO_OUT. Any other value marks it INTER_RAT and
                    // reports only the last two.
                    if (previousRat == 3) {
                        tracker.handoverState = HandoverState.SRVCC;
                        tracker.reportEvent(TracerEvent.HO_SRVCC_OUT);
                        tracker.reportEvent(TracerEvent.HO_IRAT_OUT);
                        tracker.reportEvent(TracerEvent.HO_OUT);
                    } else {
                        tracker.handoverState = HandoverState.INTER_RAT;
                        tracker.reportEvent(TracerEvent.HO_IRAT_OUT);
                        tracker.reportEvent(TracerEvent.HO_OUT);
                    }
                }

                // Cell logging is touched only while a period is open.
                if (monitor.period != null) {
                    // Any change of service state closes the current cell log. A drop from in
                    // service to anything but power off also counts one loss. For example,
                    // IN_SERVICE to OUT_OF_SERVICE counts a loss, while IN_SERVICE to POWER_OFF
                    // does not.
                    if (monitor.cellLogInfo != null && previousState != monitor.serviceState) {
                        if (previousState == ServiceState.STATE_IN_SERVICE
                                && monitor.serviceState != ServiceState.STATE_POWER_OFF) {
                            monitor.cellLogInfo.loss.add(1);
                        }
                        monitor.clearCell();
                    }
                    if (monitor.serviceState == ServiceState.STATE_IN_SERVICE) {
                        if (monitor.cellLogInfo != null) {
                            // A log without a technology gets one from updateRadioStats. A log
                            // whose technology differs from the current RAT is closed instead, and
                            // the return skips recording the network type.
                            if (monitor.cellLogInfo.net.isUnset()) {
                                monitor.updateRadioStats();
                            } else if (monitor.cellLogInfo.net.value.intValue() != monitor.network.cell.rat) {
                                monitor.clearCell();
                                return;
                            }
                            monitor.cellLogInfo.type.start(monitor.network.cell.networkType);
                        }
                    } else if (monitor.serviceState == ServiceState.STATE_OUT_OF_SERVICE
                            || monitor.serviceState == ServiceState.STATE_EMERGENCY_ONLY) {
                        // Without service, updateCurrentCell is called only when no cell log is
                        // open.
                        if (monitor.cellLogInfo == null) {
                            monitor.updateCurrentCell();
                        }
                    }
                }
            }
            // Each new location opens and closes a handover, rebuilds the serving cell identity
            // from the GSM/UMTS location and re-opens the cell log.
            @Override
            public void onCellLocationChanged(CellLocation location) {
                if (!running)
                    return;
                boolean isGsmLocation = location instanceof GsmCellLocation;
                // Only GSM-type locations are compared with the previous one. Any other location
                // class is processed every time.
                if (isGsmLocation && location.equals(lastCellLocation)) {
                    return;
                }
                lastCellLocation = location;
                RadioQualityMonitor monitor = stateMachine;
                monitor.update();

                CallDropDetector tracker = monitor.callTracker;
                // A location change during an in-service call with no pending handover counts as
                // an intra-RAT handover.
                if (tracker.running && tracker.isInService() && tracker.handoverState == HandoverState.NONE) {
                    tracker.handoverStartTime = Clock.now();
                    tracker.handoverState = HandoverState.INTRA_RAT;
                    tracker.reportEvent(TracerEvent.HO_OUT);
                }

                NetworkStateHelper network = monitor.network;
                // The cell is reset first, and each identifier is written only into the field of
                // the current technology. Values reported as -1 are treated as unknown and leave
                // the reset state.
                network.cell.reset();
                if (isGsmLocation) {
                    GsmCellLocation gsmLocation = (GsmCellLocation) location;
                    int cid = gsmLocation.getCid();
                    int lac = gsmLocation.getLac();
                    int psc = gsmLocation.getPsc();
                    if (cid != -1) {
                        if (network.cell.isGsm()) {
                            network.cell.cellId = cid & 0xffff;
                        }
                        // UMTS cell id carries the RNC in its upper 16 bits
                        if (network.cell.isWcdma()) {
                            // Shift binds tighter than &, so rnc is (cid >> 16) & 0xffff. For
                            // example, cid 0x012A3B4C gives cellId 0x3B4C and rnc 0x012A.
                            network.cell.cellId = cid & 0xffff;
                            network.cell.rnc = 0xffff & cid >> 16;
                        }
                        if (network.cell.isLte()) {
                            network.cell.cellId = cid;
                        }
                    }
                    if (lac != -1) {
                        if (network.cell.isGsm()) {
                            network.cell.lac = lac;
                        }
                        if (network.cell.isWcdma()) {
                            network.cell.lac = lac;
                        }
                        if (network.cell.isLte()) {
                            // For LTE, the location's LAC field carries the TAC and the PSC field
                            // carries the PCI.
                            network.cell.tac = lac;
                        }
                    }
                    if (psc != -1) {
                        if (network.cell.isWcdma()) {
                            network.cell.psc = psc;
                        }
                        if (network.cell.isLte()) {
                            network.cell.pci = psc;
                        }
                    }
                }
                // The old cell log is closed before updateCurrentCell opens one for the rebuilt
                // identity.
                monitor.clearCell();
                monitor.updateCurrentCell();

                tracker = monitor.callTracker;
                // Completes any pending handover: one opened earlier by a RAT change, or the
                // intra-RAT one opened above in this same callback, provided the tracker is still
                // running and in service.
                if (tracker.running && tracker.isInService() && tracker.handoverState != HandoverState.NONE) {
                    tracker.previousHandoverState = tracker.handoverState;
                    tracker.handoverState = HandoverState.NONE;
                    if (tracker.previousHandoverState != HandoverState.SRVCC
                            && tracker.previousHandoverState != HandoverState.INTER_RAT) {
                        // Count handovers within the configured time windows
                        tracker.handoverCount += 1L;
                        // The window starts at the first counted intra-RAT handover after a reset.
                        tracker.handoverWindowStart = tracker.handoverWindowStart == 0L
                                ? Clock.now() : tracker.handoverWindowStart;
                        long elapsed = Clock.now() - tracker.handoverWindowStart;
                        // The three windows are tried in index order, and the first whose duration
                        // and count threshold are both met reports HO_HIGH_RATE and resets the
                        // counter. Once the longest window has passed, the counter and window are
                        // reset, and this handover is discarded with them.
                        long longestWindow = Config.handoverWindows[2];
                        if (elapsed <= longestWindow) {
                            for (int i = 0; i < 3; i++) {
                                if (elapsed <= Config.handoverWindows[i]
                                        && tracker.handoverCount >= Config.handoverThresholds[i]) {
                                    tracker.handoverCount = 0L;
                                    tracker.handoverWindowStart = 0L;
                                    tracker.reportEvent(TracerEvent.HO_HIGH_RATE);
                                    break;
                                }
                            }
                        } else {
                            tracker.handoverCount = 0L;
                            tracker.handoverWindowStart = 0L;
                        }
                    } else {
                        // Counts completed SRVCC and inter-RAT handovers per call. The counts go
                        // 1, 2 and 3 with no event; the fourth reports HO_IRAT_PINGPONG and resets
                        // the count to 0. Only call start resets it otherwise.
                        tracker.iratCount += 1L;
                        if (tracker.iratCount > 3L) {
                            tracker.iratCount = 0L;
                            tracker.reportEvent(TracerEvent.HO_IRAT_PINGPONG);
                        }
                        if (tracker.previousHandoverState == HandoverState.SRVCC) {
                            tracker.reportEvent(TracerEvent.HO_SRVCC_IN);
                        }
                        tracker.reportEvent(TracerEvent.HO_IRAT_IN);
                    }
                    // Every completed handover ends with HO_IN, after its type-specific events.
                    tracker.reportEvent(TracerEvent.HO_IN);
                }
            }
            // Copies the signal metrics for the current technology into the cell, ignoring
            // out-of-range values, and then feeds the call tracker and the open cell log.
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength){
                if (!running)
                    return;
                RadioQualityMonitor monitor = stateMachine;
                monitor.update();
                NetworkStateHelper network = monitor.network;
                if (signalStrength != null) {
                    if (network.cell.isGsm()) {
                        int gsmSignalStrength = signalStrength.getGsmSignalStrength();
                        int gsmBitErrorRate = signalStrength.getGsmBitErrorRate();
                        // ASU to dBm
                        if (gsmSignalStrength >= 0 && gsmSignalStrength <= 31) {
                            // Maps ASU 0..31 linearly to dBm: 0 gives -113 and 31 gives -51.
                            // Anything outside that range keeps the previous value.
                            network.cell.gsmRssi = gsmSignalStrength * 2 - 113;
                        }
                        if (gsmBitErrorRate >= 0 && gsmBitErrorRate <= 7) {
                            network.cell.gsmBer = gsmBitErrorRate;
                        }
                    }
                    if (network.cell.isWcdma()) {
                        int gsmSignalStrength = signalStrength.getGsmSignalStrength();
                        // Reads SignalStrength's hidden bundle through reflection. The Ec/Io keys
                        // are tried in order, and the first valid value is used. If none is valid,
                        // ecio is left unchanged.
                        Bundle bundle = new Bundle();
                        Reflection.invoke(signalStrength, "fillInNotifierBundle", bundle);
                        // Ec/Io is stored under a vendor dependent key
                        int ecio = bundle.getInt("CdmaEcio", Integer.MAX_VALUE);
                        if (!NetworkStateHelper.isValidEcio(ecio)) {
                            ecio = bundle.getInt("GsmEcio", Integer.MAX_VALUE);
                            if (!NetworkStateHelper.isValidEcio(ecio)) {
                                ecio = bundle.getInt("WcdmaEcio", Integer.MAX_VALUE);
                                if (!NetworkStateHelper.isValidEcio(ecio)) {
                                    ecio = bundle.getInt("UmtsEcio", Integer.MAX_VALUE);
                                }
                            }
                        }
                        if (!NetworkStateHelper.isValidEcio(ecio)) {
                            ecio = Integer.MAX_VALUE;
                        }
                        if (gsmSignalStrength >= 0 && gsmSignalStrength <= 31) {
                            // WCDMA uses the same ASU-to-dBm formula as GSM, and the result is
                            // later logged as wRscp.
                            network.cell.wcdmaRssi = gsmSignalStrength * 2 - 113;
                        }
                        if (NetworkStateHelper.isValidEcio(ecio)) {
                            network.cell.ecio = ecio;
                        }
                    }
                    if (network.cell.isLte()) {
                        // The LTE values are read from private fields through reflection, and each
                        // one is stored only if it falls inside its plausible range.
                        int rsrp = Reflection.getInt(signalStrength, "mLteRsrp");
                        int rsrq = Reflection.getInt(signalStrength, "mLteRsrq");
                        int rssnr = Reflection.getInt(signalStrength, "mLteRssnr");
                        int cqi = Reflection.getInt(signalStrength, "mLteCqi");
                        if (rsrp >= -140 && rsrp <= -44) {
                            network.cell.rsrp = rsrp;
                        }
                        if (rsrq >= -20 && rsrq <= -3) {
                            network.cell.rsrq = rsrq;
                        }
                        if (cqi >= 0 && cqi <= 15) {
                            network.cell.cqi = cqi;
                        }
                        if (rssnr != Integer.MAX_VALUE) {
                            // The SNR is divided by 10 with integer truncation: 125 gives 12 and
                            // -125 gives -12.
                            network.cell.rssnr = rssnr / 10;
                        }
                    }
                }
                // The tracker gets the network state even when signalStrength was null.
                monitor.callTracker.onSignalUpdate(monitor.network);
                if (monitor.isMonitoring() && monitor.serviceState == ServiceState.STATE_IN_SERVICE
                        && monitor.cellLogInfo != null) {
                    if (monitor.network.cell.isGsm()) {
                        monitor.cellLogInfo.gRssi.start(monitor.network.cell.gsmRssi);
                        // BER is logged only during a call, in either the ringing or the off-hook
                        // state.
                        if (monitor.callState != TelephonyManager.CALL_STATE_IDLE) {
                            monitor.cellLogInfo.gBer.start(monitor.network.cell.gsmBer);
                        }
                    }
                    if (monitor.network.cell.isWcdma()) {
                        monitor.cellLogInfo.wRscp.start(monitor.network.cell.wcdmaRssi);
                        monitor.cellLogInfo.wEcio.start(monitor.network.cell.ecio);
                    }
                    if (monitor.network.cell.isLte()) {
                        monitor.cellLogInfo.lRsrp.start(monitor.network.cell.rsrp);
                        monitor.cellLogInfo.lRsrq.start(monitor.network.cell.rsrq);
                        monitor.cellLogInfo.lCqi.start(monitor.network.cell.cqi);
                        monitor.cellLogInfo.lSnr.start(monitor.network.cell.rssnr);
                    }
                }
            }
            // Starts call tracking on a transition into off-hook and finishes it on a transition
            // into idle. A lastCallState of -1 blocks both.
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (!running)
                    return;
                RadioQualityMonitor monitor = stateMachine;
                monitor.update();
                monitor.callState = state;
                CallDropDetector tracker = monitor.callTracker;
                int callState = monitor.callState;
                NetworkStateHelper network = monitor.network;
                // A call went off-hook: start tracking it
                if (callState == TelephonyManager.CALL_STATE_OFFHOOK && tracker.lastCallState != -1
                        && tracker.lastCallState != callState) {
                    // Resets every per-call counter, handover state and bearer timer, so nothing
                    // from a previous call carries over.
                    tracker.running = true;
                    tracker.startTime = Clock.elapsed();
                    tracker.handoverStartTime = 0L;
                    tracker.handoverState = HandoverState.NONE;
                    tracker.previousHandoverState = HandoverState.NONE;
                    tracker.rat = network.cell.rat;
                    tracker.iratCount = 0L;
                    tracker.handoverCount = 0L;
                    tracker.handoverWindowStart = 0L;
                    for (int i = 0; i < tracker.bearers.length; i++) {
                        tracker.bearers[i].totalDuration = 0L;
                        tracker.bearers[i].active = false;
                        tracker.bearers[i].lastStartTime = 0L;
                        tracker.bearers[i].recentDuration = 0L;
                    }
                    tracker.reportEvent(TracerEvent.START);
                    // Gives the new call an immediate signal snapshot without waiting for the next
                    // signal callback.
                    tracker.onSignalUpdate(network);
                }
                if (tracker.lastCallState != -1 && tracker.lastCallState != callState
                        && callState == TelephonyManager.CALL_STATE_IDLE) {
                    // finishCall is also reached for a call that rings and then goes idle,
                    // whatever tracker.running is.
                    tracker.finishCall();
                }
                // Updated on every callback so that the next call compares against this state.
                tracker.lastCallState = callState;
                if (monitor.isMonitoring() && monitor.serviceState == ServiceState.STATE_IN_SERVICE
                        && monitor.cellLogInfo != null) {
                    // The log records the pair of call state and data state, so both this callback
                    // and onDataConnectionStateChanged add an entry.
                    monitor.cellLogInfo.state.add(monitor.callState, monitor.dataState);
                }
            }
            @Override
            public void onDataConnectionStateChanged(int state) {
                if (!running)
                    return;
                RadioQualityMonitor monitor = stateMachine;
                monitor.update();
                monitor.dataState = state;
                if (monitor.isMonitoring() && monitor.serviceState == ServiceState.STATE_IN_SERVICE
                        && monitor.cellLogInfo != null) {
                    monitor.cellLogInfo.state.add(monitor.callState, monitor.dataState);
                }
            }
            @Override
            public void onDataActivity(int direction) {
                if (!running)
                    return;
                // Unlike the other callbacks, this one passes the activity to the state machine
                // without calling update() first.
                stateMachine.setTrafficActive(direction, NetworkType.MOBILE);
            }
        };


        // Upload timer: hands batches of stored records to an uploader
        uploadTimer = new RepeatingTask() {
            // Returns without rescheduling while stopped or while a batch is in flight. In the
            // latter case, BatchFlushTask schedules the next tick when it finishes.
            @Override
            public void onTick() {
                if (!running || pendingBatch != null)
                    return;

                // Load a batch of stored records
                ArrayList<CellRecord> batch = recordStore.loadRecords(batchSize);
                // An empty store reschedules after uploadPeriod. Otherwise, creating the
                // BatchFlushTask is all this tick does, and the next tick comes from its
                // callbacks: after uploadPeriod on failure or once the store is empty, and after
                // settings.defaultPeriod while records remain.
                if (batch.isEmpty()) {
                    // Nothing to send. Reschedule
                    uploadTimer.schedule(uploadPeriod());
                }
                else {
                    // Upload the batch
                    pendingBatch = new BatchFlushTask(CellMonitor.this,
                            CellMonitor.this.settings, batch);
                }
            }

        };


        // Polling timer to get the serving cell channel and neighbour count on API >= 24
        // Initialize Timer - it will start with a 10 sec period
        pollTimer = new RepeatingTask(10000) {
            // On API 24 and above, finds the registered CellInfo that matches the serving cell to
            // get its channel number, then turns the number of strong co-channel neighbours into a
            // bucket.
            @Override
            public void onTick() {
                if (!running)
                    return;
                RadioQualityMonitor monitor = stateMachine;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    monitor.update();
                    List<CellInfo> cells = null;
                    try {
                        // An exception leaves cells null, which is handled like an empty list
                        // below.
                        cells = monitor.telephony.getAllCellInfo();
                    } catch (Exception e) {
                        // Cell info unavailable
                    }
                    int previousArfcn = monitor.network.cell.arfcn;
                    int previousNeighbors = monitor.network.cell.neighborCount;
                    NetworkStateHelper network = monitor.network;
                    Identifiers.Plmn operator = monitor.networkOperator;
                    if (cells != null && cells.size() != 0) {
                        // With an unset network operator, no PLMN can match, so arfcn and
                        // neighborCount keep their old values.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && operator.isSet()) {
                            int arfcn = Integer.MAX_VALUE;
                            int servingDbm = Integer.MAX_VALUE;
                            int servingRat = Integer.MAX_VALUE;
                            // Find the registered cell matching the current serving cell
                            for (CellInfo info : cells) {
                                // Only registered cells are compared with the serving identity,
                                // and a later match overwrites an earlier one. A GSM match sets no
                                // servingDbm, so GSM cells never get a neighbour count.
                                if (info.isRegistered()) {
                                    if (info instanceof CellInfoGsm) {
                                        CellIdentityGsm cellIdentity = ((CellInfoGsm) info).getCellIdentity();
                                        if (network.cell.isGsm()
                                                && NetworkStateHelper.matchesPlmn(cellIdentity.getMcc(), cellIdentity.getMnc(), operator)
                                                && cellIdentity.getLac() == network.cell.lac
                                                && cellIdentity.getCid() == network.cell.cellId) {
                                            arfcn = Reflection.invokeInt(cellIdentity, "getArfcn");
                                            servingRat = 1;
                                        }
                                    }
                                    if (info instanceof CellInfoWcdma) {
                                        CellInfoWcdma wcdma = (CellInfoWcdma) info;
                                        CellIdentityWcdma cellIdentity = wcdma.getCellIdentity();
                                        if (network.cell.isWcdma()
                                                && NetworkStateHelper.matchesPlmn(cellIdentity.getMcc(), cellIdentity.getMnc(), operator)
                                                && cellIdentity.getLac() == network.cell.lac
                                                && cellIdentity.getCid() == (network.cell.rnc << 16) + network.cell.cellId) {
                                            servingDbm = wcdma.getCellSignalStrength().getDbm();
                                            arfcn = Reflection.invokeInt(cellIdentity, "getUarfcn");
                                            servingRat = 2;
                                        }
                                    }
                                    if (info instanceof CellInfoLte) {
                                        CellInfoLte lte = (CellInfoLte) info;
                                        CellIdentityLte cellIdentity = lte.getCellIdentity();
                                        if (network.cell.isLte()
                                                && NetworkStateHelper.matchesPlmn(cellIdentity.getMcc(), cellIdentity.getMnc(), operator)
                                                && cellIdentity.getTac() == network.cell.tac
                                                && cellIdentity.getCi() == network.cell.cellId) {
                                            servingDbm = lte.getCellSignalStrength().getDbm();
                                            arfcn = Reflection.invokeInt(cellIdentity, "getEarfcn");
                                            servingRat = 3;
                                        }
                                    }
                                }
                            }
                            // When no registered cell matched, this stores Integer.MAX_VALUE.
                            NetworkStateHelper.setArfcn(network.cell, arfcn);

                            // Count co-channel neighbours within 5 dB of the serving cell
                            int strongNeighbors;
                            // Counting needs a valid channel and a serving dBm. Only unregistered
                            // cells of the serving technology on the same channel are counted.
                            if (arfcn > 0 && arfcn != Integer.MAX_VALUE && servingDbm != Integer.MAX_VALUE) {
                                strongNeighbors = 0;
                                for (CellInfo info : cells) {
                                    if (!info.isRegistered()) {
                                        if (info instanceof CellInfoWcdma && servingRat == 2) {
                                            CellInfoWcdma wcdma = (CellInfoWcdma) info;
                                            int dbm = wcdma.getCellSignalStrength().getDbm();
                                            if (Reflection.invokeInt(wcdma.getCellIdentity(), "getUarfcn") == arfcn
                                                    && dbm != Integer.MAX_VALUE) {
                                                // A neighbour counts when it is at most 5 dB weaker
                                                // than the serving cell. With serving at -90 dBm, a
                                                // neighbour at -95 counts and one at -96 does not.
                                                dbm += 5;
                                                if (dbm >= servingDbm) {
                                                    strongNeighbors++;
                                                }
                                            }
                                        }
                                        if (info instanceof CellInfoLte && servingRat == 3) {
                                            CellInfoLte lte = (CellInfoLte) info;
                                            int dbm = lte.getCellSignalStrength().getDbm();
                                            if (Reflection.invokeInt(lte.getCellIdentity(), "getEarfcn") == arfcn
                                                    && dbm != Integer.MAX_VALUE) {
                                                dbm += 5;
                                                if (dbm >= servingDbm) {
                                                    strongNeighbors++;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                strongNeighbors = Integer.MAX_VALUE;
                            }
                            // Counts of 0 to 2 map to Integer.MAX_VALUE, 3 to 6 map to 1 to 4, and
                            // 7 or more map to 5. For example, 4 strong neighbours give 2.
                            network.cell.neighborCount = strongNeighbors > 2 && strongNeighbors < 7 ? strongNeighbors - 2
                                    : strongNeighbors > 6 && strongNeighbors != Integer.MAX_VALUE ? 5 : Integer.MAX_VALUE;
                        }
                    } else {
                        // No cell info at all clears both the channel and the neighbour count.
                        NetworkStateHelper.setArfcn(network.cell, Integer.MAX_VALUE);
                        network.cell.neighborCount = Integer.MAX_VALUE;
                    }
                    if (monitor.isMonitoring() && monitor.serviceState == ServiceState.STATE_IN_SERVICE
                            && monitor.cellLogInfo != null) {
                        // The channel is logged only when it goes from unknown to a value, not
                        // when it changes between two known values.
                        if (previousArfcn == Integer.MAX_VALUE) {
                            monitor.cellLogInfo.arfcn.add(monitor.network.cell.arfcn);
                        }
                        // A changed neighbour count starts a new bDom value, for WCDMA and LTE
                        // only.
                        if (monitor.network.cell.neighborCount != previousNeighbors
                                && (monitor.network.cell.isWcdma() || monitor.network.cell.isLte())
                                && monitor.cellLogInfo != null) {
                            monitor.cellLogInfo.bDom.start(monitor.network.cell.neighborCount);
                        }
                    }
                }
                // Runs on every tick that passed the running check, whatever the API level, which
                // keeps polling going.
                pollTimer.schedule();
            }
        };
    }

    /**
     * A versioned profile supplies the flush period. Otherwise the call settings' default period
     * is used, the same value BatchFlushTask uses while records remain.
     */
    final long uploadPeriod() {
        return profile.hasVersion()? profile.flushPeriod: settings.defaultPeriod;
    }

}
