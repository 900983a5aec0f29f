/*
 * Times how long the signal stays at or past two threshold sets during a call and classifies how
 * the call ends. onSignalUpdate tests each reading against the DROP (index 0) and VOICE (index 1)
 * entries of `bearers`, starting or stopping each one; while either is active, a 1 s ticker adds
 * the elapsed time and may raise BAD_QUAL. finishCall stops both, picks an outcome from call
 * length, drop time, service and handover state, and emits END. Events pass through reportEvent to
 * the subclass's onEvent and are dropped while `running` is false.
 */
package com.obletia.metrics.json;

import android.telephony.ServiceState;

import com.obletia.util.Clock;
import com.obletia.util.RepeatingTask;
import com.obletia.tracer.TracerEvents.TracerEvent;

public abstract class CallDropDetector {

    /**
     * Position of the VOICE entry set by the constructor; only that entry can raise BAD_QUAL.
     */
    private static int voiceIndex = 1;
    private static int dropIndex = 0;


    /**
     * On the `Clock.elapsed()` scale; elapsedSinceStart subtracts it to hold back BAD_QUAL for 10
     * s and to measure call length.
     */
    public long startTime;

    public long handoverWindowStart;

    /**
     * Compared with `Clock.now()`, not `Clock.elapsed()`, to test whether the handover began
     * within 3 s or 8 s of the end.
     */
    public long handoverStartTime;

    public long iratCount;

    public long handoverCount;

    public long rat;

    public boolean running;

    /**
     * Holds one of the HandoverState values; finishCall treats any value other than NONE as a
     * handover.
     */
    public int handoverState;

    public int serviceState;

    public int previousHandoverState;

    public int lastCallState = -1;
    /**
     * Period 1000 ms; startBearer arms it, each tick re-arms it only while a bearer is active, and
     * stopBearer cancels it once neither is.
     */
    private final RepeatingTask ticker;

    public final BearerState[] bearers = new BearerState[2];

    public static final class HandoverState {
        public static final int NONE = 1;

        public static final int INTRA_RAT = 2;

        public static final int INTER_RAT = 3;

        public static final int SRVCC = 4;

        private static final int[] all = {NONE, INTRA_RAT, INTER_RAT, SRVCC};

        protected HandoverState() {

        }
    }


    /**
     * `Integer.MAX_VALUE` disables a check, so the VOICE entry ignores the LTE SNR and CQI. The
     * `rscpThreshold` and `ecnoThreshold` are compared with the UMTS values.
     */
    public CallDropDetector() {
        // VOICE limits are milder than DROP limits, so VOICE starts first as the signal worsens:
        // an LTE RSRP of -120 starts VOICE (-120 <= -119) but not DROP (-120 > -122).
        this.bearers[0] = new BearerState();
        bearers[0].bearerName = "DROP";
        bearers[0].gsmRssiThreshold = -103;
        bearers[0].gsmBerThreshold = 6;
        bearers[0].rscpThreshold = -109;
        bearers[0].ecnoThreshold = -150;
        bearers[0].lteRsrpThreshold = -122;
        bearers[0].lteRsrqThreshold = -18;
        bearers[0].lteSnrThreshold = -5;
        bearers[0].lteCqiThreshold = 2;

        this.bearers[1] = new BearerState();
        bearers[1].bearerName = "VOICE";
        bearers[1].gsmRssiThreshold = -102;
        bearers[1].gsmBerThreshold = 5;
        bearers[1].rscpThreshold = -106;
        bearers[1].ecnoThreshold = -150;
        bearers[1].lteRsrpThreshold = -119;
        bearers[1].lteRsrqThreshold = -17;
        bearers[1].lteSnrThreshold = Integer.MAX_VALUE;
        bearers[1].lteCqiThreshold = Integer.MAX_VALUE;
        // Each tick folds the elapsed time into the active bearers; with neither active it does
        // not re-schedule, so the timer lapses.
        this.ticker = new RepeatingTask() {
            @Override
            public void onTick() {
                if (bearers[0].active || bearers[1].active) {
                    accumulateTimes();
                    schedule();
                }
            }
        };
        this.ticker.setPeriod(1000L);
    }

    protected abstract void onEvent(TracerEvent event);

    /**
     * Emergency-only counts as in service, so finishCall does not treat it as lost service.
     */
    public final boolean isInService() {
        return serviceState == ServiceState.STATE_IN_SERVICE || serviceState == ServiceState.STATE_EMERGENCY_ONLY;
    }

    /**
     * For each bearer, only the tests for the technologies the cell reports are run. A reading or
     * threshold of Integer.MAX_VALUE drops that term. Any remaining term at or past its limit
     * starts the bearer, and none stops it. Example: a GSM cell with RSSI -102 and BER 2 starts
     * VOICE (-102 <= -102) and stops DROP (-102 > -103, 2 < 6).
     */
    public final void onSignalUpdate(final NetworkStateHelper report) {
        if (!running)
            return;
        int i = 0;
        while (i < bearers.length) {
            if (report.cell.isGsm()) {
                if ((report.cell.gsmRssi != Integer.MAX_VALUE && bearers[i].gsmRssiThreshold != Integer.MAX_VALUE && report.cell.gsmRssi <= bearers[i].gsmRssiThreshold) || (report.cell.gsmBer != Integer.MAX_VALUE && bearers[i].gsmBerThreshold != Integer.MAX_VALUE && report.cell.gsmBer >= bearers[i].gsmBerThreshold)) {
                    startBearer(i);
                } else {
                    stopBearer(i);
                }
            }
            // If a cell reports more than one technology, the last block that runs decides the
            // bearer's state for this report.
            if (report.cell.isWcdma()) {
                if ((report.cell.wcdmaRssi != Integer.MAX_VALUE && bearers[i].rscpThreshold != Integer.MAX_VALUE && report.cell.wcdmaRssi <= bearers[i].rscpThreshold) || (report.cell.ecio != Integer.MAX_VALUE && bearers[i].ecnoThreshold != Integer.MAX_VALUE && report.cell.ecio <= bearers[i].ecnoThreshold)) {
                    startBearer(i);
                } else {
                    stopBearer(i);
                }
            }
            if (report.cell.isLte()) {
                if ((report.cell.rsrp != Integer.MAX_VALUE && bearers[i].lteRsrpThreshold != Integer.MAX_VALUE && report.cell.rsrp <= bearers[i].lteRsrpThreshold) || (report.cell.rsrq != Integer.MAX_VALUE && bearers[i].lteRsrqThreshold != Integer.MAX_VALUE && report.cell.rsrq <= bearers[i].lteRsrqThreshold) || (report.cell.rssnr != Integer.MAX_VALUE && bearers[i].lteSnrThreshold != Integer.MAX_VALUE && report.cell.rssnr <= bearers[i].lteSnrThreshold) || (report.cell.cqi != Integer.MAX_VALUE && bearers[i].lteCqiThreshold != Integer.MAX_VALUE && report.cell.cqi <= bearers[i].lteCqiThreshold)) {
                    startBearer(i);
                } else {
                    stopBearer(i);
                }
            }
            i++;
        }
    }

    private long elapsedSinceStart() {
        return Clock.elapsed() - startTime;
    }

    /**
     * Events reach onEvent only while running; finishCall therefore emits END before clearing the
     * flag.
     */
    public final void reportEvent(final TracerEvent event) {
        if (!running)
            return;
        onEvent(event);
    }

    /**
     * An already-active bearer keeps its start time, so repeated bad readings do not restart the
     * stretch. A new stretch resets `recentDuration` to 0, while `totalDuration` keeps growing
     * across stretches.
     */
    private void startBearer(final int index) {
        if (!running)
            return;
        if (bearers[index].active) {
            return;
        }
        bearers[index].active = true;
        bearers[index].lastStartTime = Clock.elapsed();
        bearers[index].recentDuration = 0L;
        ticker.schedule();
    }

    private void stopBearer(final int index) {
        if (!running)
            return;
        if (!bearers[index].active) {
            return;
        }
        // Accumulating while the bearer is still active credits the time since the last tick;
        // clearing `active` first would lose it.
        accumulateTimes();
        bearers[index].active = false;
        // Once stopped, `lastStartTime` marks when the stretch ended; finishCall measures
        // `sinceDropEnd` from it.
        bearers[index].lastStartTime = Clock.elapsed();
        // The ticker goes on while the other bearer is still active.
        if (!bearers[dropIndex].active && !bearers[voiceIndex].active) {
            ticker.cancel();
        }
    }

    /**
     * For each active bearer, adds the time since `lastStartTime` to both durations and moves
     * `lastStartTime` to now, so repeated calls never count time twice.
     */
    private void accumulateTimes() {
        if (!running)
            return;
        for (int i = 0; i < bearers.length; i++) {
            if (bearers[i].active) {
                final long dt = Clock.elapsed() - bearers[i].lastStartTime;
                bearers[i].lastStartTime = Clock.elapsed();
                bearers[i].totalDuration += dt;
                bearers[i].recentDuration += dt;
                // BAD_QUAL fires only for VOICE after the call's first 10 s, when the current
                // stretch reaches 5 s or all stretches reach 7 s; both durations then reset.
                // Example: after a 4 s stretch, a new one fires 3 s in, when the total hits 7 s.
                if (i == voiceIndex && elapsedSinceStart() > 10000L) {
                    if (bearers[i].recentDuration >= 5000L || bearers[i].totalDuration >= 7000L) {
                        bearers[i].totalDuration = 0L;
                        bearers[i].recentDuration = 0L;
                        reportEvent(TracerEvent.BAD_QUAL);
                    }
                }
            }
        }
    }

    /**
     * Bearers are stopped first so the durations are final. The drop threshold is 3 s for
     * `rat` 3 and 1 s otherwise. A call of 3 s or less is abnormally short. Up to 10 s,
     * enough drop time means a plain drop. After that, a recent drop stretch that ended at most 8
     * s before the end, or lost service, counts as a drop, classed by a handover change within the
     * last 8 s. Every path ends with `END` and `running` false. When not running, `reportEvent`
     * emits nothing.
     */
    final public void finishCall() {
        if (running) {
            for (int i = 0; i < bearers.length; i++) {
                stopBearer(i);
            }
            final boolean noService = !isInService();
            final boolean isHandover = (handoverState != HandoverState.NONE);
            final boolean isOngoingDrop = (bearers[dropIndex].lastStartTime > 0);
            final long dropTotal = bearers[dropIndex].totalDuration;
            final long dropRecent = bearers[dropIndex].recentDuration;
            final long sinceHandover = Clock.now() - handoverStartTime;
            final long sinceDropEnd = Clock.elapsed() - bearers[dropIndex].lastStartTime;
            // Example: with `rat` not 3, an 8 s call whose DROP bearer was active 1.2 s in total
            // ends as FAILURE_DROP.
            final long callDropTime = rat == 3L ? 3000L : 1000L;
            final long callTime = elapsedSinceStart();
            if (callTime <= 3000L) {
                reportEvent(TracerEvent.FAILURE_ABNORMALLY_SHORT);
            } else if (callTime <= 10000L && isOngoingDrop && dropTotal >= callDropTime) {
                reportEvent(TracerEvent.FAILURE_DROP);
            } else {
                final boolean isMediaChangeDrop = isOngoingDrop && dropRecent >= callDropTime && sinceDropEnd <= 8000L;
                // An SRVCC handover within 3 s of the end counts as a drop by itself; between 3
                // and 8 s it needs the radio drop above, and otherwise the general checks below
                // decide.
                if (isHandover && sinceHandover <= 8000L && handoverState == HandoverState.SRVCC) {
                    if (sinceHandover <= 3000L) {
                        reportEvent(TracerEvent.FAILURE_DROP_HO_SRVCC);
                        reportEvent(TracerEvent.END);
                        running = false;
                        return;
                    }
                    if (isMediaChangeDrop) {
                        reportEvent(TracerEvent.FAILURE_DROP_HO_SRVCC_RADIO);
                        reportEvent(TracerEvent.END);
                        running = false;
                        return;
                    }
                }
                if (noService || isMediaChangeDrop) {
                    if (isHandover && sinceHandover <= 8000L) {
                        // A recent INTER_RAT handover is reported as IRAT; INTRA_RAT, and SRVCC
                        // that fell through, are reported as FAILURE_DROP_HO.
                        if (handoverState == HandoverState.INTER_RAT)
                            reportEvent(TracerEvent.FAILURE_DROP_HO_IRAT);
                        else
                            reportEvent(TracerEvent.FAILURE_DROP_HO);
                    } else {
                        reportEvent(TracerEvent.FAILURE_DROP);
                    }
                }
            }
        }
        reportEvent(TracerEvent.END);
        running = false;
    }

    /**
     * Forgets a call in progress without classifying it, as when measuring stops. The next call
     * state is then taken as the first one seen.
     */
    public final void reset() {
        ticker.cancel();
        for (BearerState bearer : bearers) {
            bearer.active = false;
            bearer.lastStartTime = 0L;
            bearer.totalDuration = 0L;
            bearer.recentDuration = 0L;
        }
        running = false;
        handoverState = HandoverState.NONE;
        lastCallState = -1;
    }

    /**
     * While active, `lastStartTime` is the start of the current stretch; once stopped, it is its
     * end. `recentDuration` covers the current or last stretch, and `totalDuration` covers every
     * stretch since the last reset or BAD_QUAL report.
     */
    public final class BearerState {

        public long lastStartTime;
        public boolean active;
        public long totalDuration;
        public long recentDuration;
        String bearerName;
        int gsmRssiThreshold, gsmBerThreshold, rscpThreshold, ecnoThreshold, lteRsrpThreshold, lteRsrqThreshold, lteSnrThreshold, lteCqiThreshold;

    }


}
