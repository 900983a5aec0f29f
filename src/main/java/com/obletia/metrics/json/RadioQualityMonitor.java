/*
 * Collects radio, data-rate, Wi-Fi and call statistics into reports per time slot, with one sample
 * per cell and speed band. update() keeps `period` tied to the slot that holds the current
 * `Clock.now()`, closing it through closePeriod and onPeriodClosed once the clock leaves it, and
 * opens a new one through updateCurrentCell only when none is open. Callbacks from the inner
 * CallDropDetector, ServiceStateMonitor and TrafficMonitor each forward to the subclass or to
 * setTrafficActive, call update(), and then record into `cellLogInfo`. isMonitoring gates
 * recording, and when it fails it also closes the current cell sample.
 */
package com.obletia.metrics.json;

import android.content.Context;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.obletia.util.Clock;
import com.obletia.util.CompatUtils;
import com.obletia.util.RepeatingTask;
import com.obletia.cellmonitor.CallSettings;
import com.obletia.cellmonitor.ProfileConfig;
import com.obletia.location.LocationFix;
import com.obletia.tracer.TracerEvents.TracerEvent;
import com.obletia.metrics.json.network.ServiceStateMonitor;
import com.obletia.tracer.monitor.radio.Identifiers;

import java.util.Map;
import java.util.regex.Pattern;

public abstract class RadioQualityMonitor {

    /**
     * Current service state: 0 in service, 1 out of service, 2 emergency only.
     */
    public int serviceState = Integer.MAX_VALUE;

    /**
     * Call and data states are recorded as a pair into each sample's `state` series by
     * updateCurrentCell.
     */
    public int callState = Integer.MAX_VALUE;

    public int dataState = Integer.MAX_VALUE;

    public final TelephonyManager telephony;

    /**
     * Copied into a sample only when updateCurrentCell creates it, so a later roaming change does
     * not alter an existing sample.
     */
    public boolean roaming = false;

    /**
     * Current SIM operator.
     */
    public final Identifiers.Plmn simOperator = new Identifiers.Plmn();

    /**
     * Current network operator.
     */
    public final Identifiers.Plmn networkOperator = new Identifiers.Plmn();


    /**
     * Current network+cell info.
     */
    public final NetworkStateHelper network = new NetworkStateHelper();
    /**
     * Current location info.
     */
    public final LocationFix location = new LocationFix();

    /**
     * Current configuration.
     */
    public ProfileConfig.NetConfig cellConfig;

    /**
     * Supplies `idNets` and `regexpNets` for selectCell, and the `installTime` copied into each
     * period.
     */
    public final ProfileConfig configRegistry;


    /**
     * The speed band of the current fix, -1 until known. Together with `speedMax`, this becomes
     * part of every sample id built by `withSpeedBand`.
     */
    public int speedMin = -1;

    public int speedMax = -1;
    /**
     * Current report period.
     * ALWAYS corresponds to the current timeslot [start, end].
     */
    public SampleReport period;
    /**
     * Current cell log.
     * Corresponds to what is in the current period.samples
     */
    public CellSample cellLogInfo;

    public ServiceStateMonitor wifiMonitor;
    /**
     * Rate measurement, started and stopped by setTrafficActive; its per-second summaries land in
     * the current cell's data series.
     */
    public final TrafficMonitor mobileMonitor;

    public final CallSettings settings;

    /**
     * Its events are counted per event code in the current cell sample.
     */
    public final CallDropDetector callTracker;

    /**
     * Triggers an update when the current period ends.
     */
    public final RepeatingTask signalAlarm;

    /**
     * Captured once in the constructor and stamped on every new period.
     */
    public final String deviceModel;
    public final String osVersion;

    public RadioQualityMonitor(final Context context, CallSettings params, ProfileConfig profileList, TelephonyManager telephonyManager) {
        this.deviceModel = Build.MODEL;
        // For example, API level 30 gives "ANDROID_30".
        this.osVersion = "ANDROID_" + Build.VERSION.SDK_INT;
        this.telephony = telephonyManager;
        this.settings = params;
        this.configRegistry = profileList;
        this.signalAlarm = new RepeatingTask() {
            @Override
            public void onTick() {
                update();
            }
        };
        // Each event goes to onCallEvent first, then update() may roll the period over, so the
        // count lands in the sample that is current after that check; isMonitoring may itself
        // clear that sample.
        this.callTracker = new CallDropDetector() {
            @Override
            protected void onEvent(TracerEvent event) {
                RadioQualityMonitor.this.onCallEvent(event);
                update();
                if (isMonitoring() && cellLogInfo != null) {
                    cellLogInfo.callEvents.increment(event.code);
                }
            }
        };

        // Activity changes go to setTrafficActive. Wi-Fi on/off starts or stops the current
        // sample's Wi-Fi timer, checked only for a non-null sample rather than through
        // isMonitoring.
        this.wifiMonitor = new ServiceStateMonitor(context) {
            @Override
            public void dispatchTraffic(int activity, TrafficMonitor.NetworkType networkType) {
                setTrafficActive(activity, networkType);
            }

            @Override
            public void onWifiStateChanged(boolean enabled) {
                update();
                if (cellLogInfo != null) {
                    if (enabled)
                        cellLogInfo.wifi.start();
                    else
                        cellLogInfo.wifi.stop();
                }
            }

        };
        // Per-second summaries are recorded only when monitoring, strictly in service and with a
        // positive `elapsedT`; the all-zero summaries sent on a stop carry `elapsedT` 0 and are
        // not recorded.
        this.mobileMonitor = new TrafficMonitor() {
            @Override
            protected void onDownlinkSample(final long userRate, final long channelRate, final long maxRate, final long downlinkV, final long elapsedT, NetworkType networkType) {
                RadioQualityMonitor.this.onDownlinkSample(userRate, channelRate, maxRate, networkType);


                update();
                if (isMonitoring() && serviceState == ServiceState.STATE_IN_SERVICE) {
                    if (cellLogInfo != null && elapsedT > 0) {
                        // MOBILE traffic fills the cellular series; any other network type fills
                        // the Wi-Fi series.
                        final boolean isCellularUp = (networkType == NetworkType.MOBILE);
                        if (isCellularUp) {
                            cellLogInfo.dataDlv.add((int) downlinkV);
                            cellLogInfo.dataDlrUsr.add((int) userRate, elapsedT);
                            cellLogInfo.dataDlrCnl.add((int) channelRate, elapsedT);
                            cellLogInfo.dataDlrMax.add((int) maxRate, elapsedT);
                        }
                        if (!isCellularUp) {
                            cellLogInfo.wifiDataDlv.add((int) downlinkV);
                            cellLogInfo.wifiDataDlrUsr.add((int) userRate, elapsedT);
                            cellLogInfo.wifiDataDlrCnl.add((int) channelRate, elapsedT);
                            cellLogInfo.wifiDataDlrMax.add((int) maxRate, elapsedT);
                        }
                    }
                }
            }

            @Override
            protected void onUplinkSample(final long userRate, final long channelRate, final long maxRate, final long uplinkV, final long elapsedT, NetworkType networkType) {
                // Mirrors the downlink handler for the uplink series.
                RadioQualityMonitor.this.onUplinkSample(userRate, channelRate, maxRate, networkType);

                update();
                if (isMonitoring() && serviceState == ServiceState.STATE_IN_SERVICE) {
                    if (cellLogInfo != null && elapsedT > 0) {
                        final boolean isCellularUp = (networkType == NetworkType.MOBILE);
                        if (isCellularUp) {
                            cellLogInfo.dataUlv.add((int) uplinkV);
                            cellLogInfo.dataUlrUsr.add((int) userRate, elapsedT);
                            cellLogInfo.dataUlrCnl.add((int) channelRate, elapsedT);
                            cellLogInfo.dataUlrMax.add((int) maxRate, elapsedT);
                        }
                        if (!isCellularUp) {
                            cellLogInfo.wifiDataUlv.add((int) uplinkV);
                            cellLogInfo.wifiDataUlrUsr.add((int) userRate, elapsedT);
                            cellLogInfo.wifiDataUlrCnl.add((int) channelRate, elapsedT);
                            cellLogInfo.wifiDataUlrMax.add((int) maxRate, elapsedT);
                        }
                    }
                }
            }
        };
    }
    public abstract void onDownlinkSample(final long userRate, final long channelRate, final long maxRate, final TrafficMonitor.NetworkType networkType);
    public abstract void onUplinkSample(final long userRate, final long channelRate, final long maxRate, final TrafficMonitor.NetworkType networkType);
    public abstract void onPeriodClosed(final SampleReport period);
    public abstract void onCallEvent(final TracerEvent event);

    /**
     * Checks and sets current broad period, cell and session.
     */
    public final void update() {
        if (!isMonitoring()) return;
        final long stamp = Clock.now();


        if (period != null) {
            // check period end
            if (stamp >= period.smplEnd) {
                closePeriod();
            }
        }

        // check period start
        if (period != null && stamp < period.smplStart) {
            closePeriod();
        }

        // An open period only has its alarm re-armed for the time left, e.g. 12000 ms when 12 s
        // remain; a new period and cell are looked up only when none is open.
        if (period != null) {
            signalAlarm.schedule(period.smplEnd - stamp);
        } else {
            updateCurrentCell();
        }
    }


    /**
     * Runs `update()` under the old configuration before switching. On a layer swap, an exact code
     * match wins. Otherwise the first pattern that matches the whole code is used, in the map's
     * iteration order. An incomplete `simOperator` yields no configuration.
     */
    final public void selectCell(final boolean swappedLayers) {
        update();
        if (swappedLayers) {
            // look up the configuration by exact code first, then by pattern
            ProfileConfig.NetConfig config = null;
            if (simOperator.isComplete()) {
                final String code = simOperator.toCode();
                config = configRegistry.idNets.get(code);
                if (config == null) {
                    for (Map.Entry<String, ProfileConfig.NetConfig> entry : configRegistry.regexpNets.entrySet()) {
                        if (Pattern.matches(entry.getKey(), code)) {
                            config = entry.getValue();
                            break;
                        }
                    }
                }
            }
            // Assigned even when null, so a SIM with no match clears the configuration.
            cellConfig = config;
        }
        // Without a configuration isMonitoring is false, so any open period is closed and handed
        // to onPeriodClosed.
        if (cellConfig == null)
            closePeriod();
    }

    /**
     * Starts or stops traffic rate measurement.
     */
    public final void setTrafficActive(int activity, TrafficMonitor.NetworkType networkType) {
        // Only the first activity other than DATA_ACTIVITY_NONE starts measurement and fixes
        // `currentNetwork`; while running, later type changes are ignored until activity returns
        // to NONE and stops it.
        update();
        if (!mobileMonitor.running && activity != TelephonyManager.DATA_ACTIVITY_NONE) {
            // start measuring rate
            mobileMonitor.currentNetwork = networkType;
            if (!mobileMonitor.running) {
                mobileMonitor.running = true;
                // Resetting clears the previous readings, so the first byte reading becomes a
                // baseline and yields no rate.
                mobileMonitor.downlink.reset();
                mobileMonitor.uplink.reset();
                mobileMonitor.rateTicker.schedule();
                mobileMonitor.sampleTicker.schedule();
                // Takes the first byte reading at once; a rate needs two readings.
                mobileMonitor.sampleTicker.fireNow();
            }
            return;
        }
        if (mobileMonitor.running && activity == TelephonyManager.DATA_ACTIVITY_NONE) {
            // nothing we can measure rate without connectivity
            mobileMonitor.stop();
        }
    }

    /**
     * Cell export makes sense only if radio info is absolutely reliable.
     */
    public final boolean isMonitoring() {
        // In service needs a configuration, a complete operator and a known `rat` and `cellId`;
        // emergency-only needs a configuration and operator; out of service needs a configuration
        // only. Any other state, including the initial Integer.MAX_VALUE, gives false.
        boolean monitoringNetwork = serviceState == ServiceState.STATE_IN_SERVICE && cellConfig != null && networkOperator.isComplete() && network.cell.rat != Integer.MAX_VALUE && network.cell.cellId != Integer.MAX_VALUE;
        if (serviceState == ServiceState.STATE_EMERGENCY_ONLY) {
            monitoringNetwork = cellConfig != null && networkOperator.isComplete();
        }
        if (serviceState == ServiceState.STATE_OUT_OF_SERVICE) {
            monitoringNetwork = cellConfig != null;
        }
        // A failing check also closes the current sample, so callers cannot rely on `cellLogInfo`
        // surviving this call.
        if (!monitoringNetwork && cellLogInfo != null) {
            clearCell();
        }
        return monitoringNetwork;
    }


    /**
     * Records the RAT and sets each rate series' technology and resolution, only in service.
     * User-rate resolution is 4 for every RAT. Channel and max resolutions grow with `rat`: 1
     * gives 16384 down and 8192 up, 2 gives 131072 and 65536, and 3 gives 262144 and 131072. Any
     * other value leaves them as they were.
     */
    public final void updateRadioStats() {
        if (cellLogInfo == null) {
            return;
        }
        if (serviceState != ServiceState.STATE_IN_SERVICE) {
            return;
        }
        final int type = network.cell.rat;
        cellLogInfo.net.add(type);
        cellLogInfo.dataDlrUsr.technology = type;
        cellLogInfo.dataDlrCnl.technology = type;
        cellLogInfo.dataDlrMax.technology = type;
        cellLogInfo.dataUlrUsr.technology = type;
        cellLogInfo.dataUlrCnl.technology = type;
        cellLogInfo.dataUlrMax.technology = type;
        cellLogInfo.dataDlrUsr.resolution = 4;
        cellLogInfo.dataUlrUsr.resolution = 4;
        if (type == 1) {
            cellLogInfo.dataDlrCnl.resolution = 8 * 2 * 1024;
            cellLogInfo.dataUlrCnl.resolution = 4 * 2 * 1024;
            cellLogInfo.dataDlrMax.resolution = 8 * 2 * 1024;
            cellLogInfo.dataUlrMax.resolution = 4 * 2 * 1024;
        }
        if (type == 2) {
            cellLogInfo.dataDlrCnl.resolution = 64 * 2 * 1024;
            cellLogInfo.dataUlrCnl.resolution = 32 * 2 * 1024;
            cellLogInfo.dataDlrMax.resolution = 64 * 2 * 1024;
            cellLogInfo.dataUlrMax.resolution = 32 * 2 * 1024;
        }
        if (type == 3) {
            cellLogInfo.dataDlrCnl.resolution = 128 * 2 * 1024;
            cellLogInfo.dataUlrCnl.resolution = 64 * 2 * 1024;
            cellLogInfo.dataDlrMax.resolution = 128 * 2 * 1024;
            cellLogInfo.dataUlrMax.resolution = 64 * 2 * 1024;
        }
    }

    /**
     * For example, with `speedMin` 30 and `speedMax` 60, "$OUT_OF_SERVICE$" becomes
     * "$OUT_OF_SERVICE$.(30-60)".
     */
    private String withSpeedBand(final String logId) {
        return logId + ".(" + speedMin + "-" + speedMax + ")";
    }

    /**
     * Checks and sets current cell as well as session (begin, end) info.
     */
    public final void updateCurrentCell() {
        if (!isMonitoring()) {
            return;
        }
        // Slots align to multiples of `timeSampling`: with 900000 and a stamp of 1000000, the slot
        // is [900000, 1800000).
        if (period == null && location.isValid()) {
            // register new timeslot
            final long stamp = Clock.now();
            final long timePeriodStart = stamp - stamp % cellConfig.timeSampling;
            final long timePeriodEnd = timePeriodStart + cellConfig.timeSampling;
            period = new SampleReport(configRegistry);
            period.hmccHmnc.copyFrom(simOperator);
            period.appFrom = configRegistry.installTime;
            period.model = deviceModel;
            period.osVersion = osVersion;
            period.smplStart = timePeriodStart;
            period.smplEnd = timePeriodEnd;
            period.smplLat = location.getLatitude();
            period.smplLon = location.getLongitude();
            period.hmccHmnc.copyFrom(simOperator);
            // The new period starts without a current sample; the lookups below choose or create
            // one.
            cellLogInfo = null;

            // The alarm calls update() at slot end, which closes this period.
            signalAlarm.schedule(period.smplEnd - Clock.now());
        }
        // Without a valid location no period is opened and nothing is recorded.
        if (period == null) {
            return;
        }
        if (serviceState == ServiceState.STATE_IN_SERVICE) {
            // The id is the cell key plus the speed band. For a GSM cell with lac 7 and cellId 12,
            // it is the operator code followed by ".7.12.(30-60)"; the same cell in another speed
            // band gets its own sample.
            final String id = withSpeedBand(MonitorUtil.buildCellKey(networkOperator, network.cell));
            cellLogInfo = period.samples.get(id);
            // Identity fields are set only when a sample is created; revisits within the period
            // only add ARFCN, RAT, network type and call/data state.
            if (cellLogInfo == null) {
                // register new session
                cellLogInfo = newCellStats(id);
                cellLogInfo.roaming.value = roaming;
                cellLogInfo.mccMnc.copyFrom(networkOperator);
                final String operatorName = telephony.getNetworkOperatorName();
                if (operatorName != null && !operatorName.isEmpty()) {
                    cellLogInfo.operator.value = operatorName;
                }
                cellLogInfo.cid.add(network.cell.cellId);
                cellLogInfo.rnc.add(network.cell.rnc);
                cellLogInfo.lac.add(network.cell.lac);
                cellLogInfo.tac.add(network.cell.tac);
                cellLogInfo.psc.add(network.cell.psc);
                cellLogInfo.pci.add(network.cell.pci);

                period.samples.put(cellLogInfo.id, cellLogInfo);
            }
            cellLogInfo.arfcn.add(network.cell.arfcn);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cellLogInfo.volte.value = CompatUtils.invokeBoolean(telephony, "isVolteAvailable");
            }
            updateRadioStats();
            cellLogInfo.type.start(network.cell.networkType);
            cellLogInfo.state.add(callState, dataState);
        }
        // Out-of-service and emergency samples have no cell identity, so all such time in one
        // speed band shares a single sample per period; only the emergency one records call and
        // data state.
        if (serviceState == ServiceState.STATE_OUT_OF_SERVICE) {
            final String id = withSpeedBand("$OUT_OF_SERVICE$");
            cellLogInfo = period.samples.get(id);
            if (cellLogInfo == null) {
                cellLogInfo = newCellStats(id);
                period.samples.put(cellLogInfo.id, cellLogInfo);
            }
        }
        if (serviceState == ServiceState.STATE_EMERGENCY_ONLY) {
            final String id = withSpeedBand("$EMERGENCY_ONLY$");
            cellLogInfo = period.samples.get(id);
            if (cellLogInfo == null) {
                cellLogInfo = newCellStats(id);
                period.samples.put(cellLogInfo.id, cellLogInfo);
            }
            cellLogInfo.state.add(callState, dataState);
        }
        // Whatever the state, the current sample restarts its visibility timer, takes the
        // location, and starts its Wi-Fi timer when Wi-Fi is connected.
        if (cellLogInfo != null) {
            cellLogInfo.vis.start();
            cellLogInfo.speed.add(location);
            cellLogInfo.qposNet.add(location);
            cellLogInfo.qposGps.add(location);
            if (wifiMonitor.wifiConnected)
                cellLogInfo.wifi.start();
        }
    }

    /**
     * The band is copied at creation; a later change of band yields a new id and thus a new
     * sample.
     */
    private CellSample newCellStats(final String id) {
        final CellSample stats = new CellSample();
        stats.id = id;
        stats.speedMin = speedMin;
        stats.speedMax = speedMax;
        return stats;
    }

    /**
     * Closes current session and current period.
     */
    public final void closePeriod() {
        // The cell is closed first so its series are final when onPeriodClosed receives the
        // period; the alarm is cancelled so it does not fire for a period that is gone.
        clearCell();
        if (period != null) {
            signalAlarm.cancel();
            onPeriodClosed(period);
            period = null;
        }
    }

    /**
     * Closes current session.
     */
    public final void clearCell() {
        if (cellLogInfo != null) {
            // we can close the current session for various reasons
            final CellSample oldBuffer = cellLogInfo;
            // Every timer and series is closed before the reference is dropped; the sample stays
            // in `period.samples`, so a later updateCurrentCell with the same id reuses it.
            oldBuffer.speed.close();
            oldBuffer.qposNet.close();
            oldBuffer.qposGps.close();
            oldBuffer.vis.stop();
            oldBuffer.wifi.stop();
            oldBuffer.type.close();
            oldBuffer.state.close();
            oldBuffer.dataDlrCnl.close();
            oldBuffer.dataDlrMax.close();
            oldBuffer.dataDlrUsr.close();
            oldBuffer.dataUlrCnl.close();
            oldBuffer.dataUlrMax.close();
            oldBuffer.dataUlrUsr.close();
            oldBuffer.wifiDataDlrCnl.close();
            oldBuffer.wifiDataDlrMax.close();
            oldBuffer.wifiDataDlrUsr.close();
            oldBuffer.wifiDataUlrCnl.close();
            oldBuffer.wifiDataUlrMax.close();
            oldBuffer.wifiDataUlrUsr.close();
            oldBuffer.gRssi.close();
            oldBuffer.gBer.close();
            oldBuffer.wRscp.close();
            oldBuffer.wEcio.close();
            oldBuffer.lRsrp.close();
            oldBuffer.lRsrq.close();
            oldBuffer.lSnr.close();
            oldBuffer.lCqi.close();
            oldBuffer.bDom.close();
            cellLogInfo = null;
        }
    }
}
