/*
 * Tracks the cells seen by one subscription and rebuilds a snapshot of them whenever telephony
 * state changes. It registers as a PhoneStateListener through a TelephonyProvider chosen by
 * TelephonyProviderFactory and caches the latest service state, cell location, signal strength and
 * cell info from its callbacks. Each callback calls refresh, which runs collectCells and then
 * notifies the CellsChangedListener. collectCells prefers the provider's CellInfo list and
 * otherwise falls back to the cached location, signal strength and neighbouring cells, storing
 * CellSignal entries keyed by cell id and keeping the prior map as previousCells. Nothing is
 * collected before start, and after stop refresh does nothing.
 */
package com.beltarex.gsmlib.cell;

import android.os.Build;
import android.os.Handler;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.beltarex.gsmlib.util.CellUtils;
import com.beltarex.gsmlib.util.Reflection;
import com.beltarex.gsmlib.util.SimSlots;

import java.util.List;

public class CellMonitor extends PhoneStateListener {
    private static final String TAG = "b";

    /**
     * Cell info updates are requested only on API 17 and later, where LISTEN_CELL_INFO exists.
     * Below that the flag contributes 0, and the other three events still drive refresh.
     */
    private static final int FLAGS =
            LISTEN_CELL_LOCATION |
                    LISTEN_SERVICE_STATE |
                    LISTEN_SIGNAL_STRENGTHS |
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? LISTEN_CELL_INFO : 0);

    private final TelephonyProvider telephony;
    private final int subId;
    private final CellsChangedListener listener;

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the monitor. That thread must have a Looper, and polls run on it.
     */
    private final Handler handler = new Handler();

    /**
     * Time of the latest collectCells call in milliseconds. pollTask compares against it to skip a
     * poll when a callback already refreshed within the last 4 seconds.
     */
    private long lastUpdate;
    private boolean listening;
    /**
     * Example: a collection at t=10000 schedules this task for t=14000, but a callback collects
     * again at t=12000. At 14000 the check 14000 >= 16000 fails and the poll is skipped, while the
     * task posted at 12000 fires at 16000 and refreshes.
     */
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() >= lastUpdate + 4000L) {
                refresh();
            }
        }
    };

    private ServiceState serviceState;
    private CellLocation cellLocation;
    private SignalStrength signalStrength;
    private List<CellInfo> cellInfos;

    private SparseArray<CellSignal> cells = new SparseArray<CellSignal>();
    private SparseArray<CellSignal> previousCells = new SparseArray<CellSignal>();

    /**
     * MultiSimMonitor builds one monitor per slot, passing -1 when no SIM is present. The provider
     * is created here so the listener can be bound to its subscription before start registers it.
     */
    CellMonitor(int subId, CellsChangedListener listener) {
        this.subId = subId;
        this.listener = listener;
        this.telephony = TelephonyProviderFactory.create(subId);

        // This runs only on dual-SIM devices with a real slot. PhoneStateListener's hidden
        // subscription field is set by reflection so the registration in start targets this
        // subscription rather than the default one. TelephonyWrapper supplies its own subscription
        // id, while the DualSimTelephony path writes the slot number itself. GeminiTelephony needs
        // neither, because its listen call passes the slot.
        if (SimSlots.getInstance().isDualSim() && subId != -1) {
            if (telephony instanceof TelephonyWrapper) {
                Reflection.setSuperField(this, "mSubId", ((TelephonyWrapper) telephony).getSubscriptionId());
            } else if (telephony instanceof DualSimTelephony) {
                Reflection.setSuperField(this, "mSubscription", subId);
            }
        }
    }

    /**
     * listening is set before registering because callbacks may arrive right away, and refresh
     * ignores them while listening is false. The posted poll makes a first collection happen even
     * if no callback arrives.
     */
    void start() {
        listening = true;
        telephony.listen(this, FLAGS);
        handler.post(pollTask);
    }

    void stop() {
        // Pending polls are removed before unregistering so none rebuilds the cells after stop. A
        // callback already queued then finds listening false.
        listening = false;
        handler.removeCallbacks(pollTask);
        telephony.listen(this, LISTEN_NONE);
    }

    /**
     * Each callback stores its payload before refreshing. collectCells reads cellLocation and
     * signalStrength on its fallback path, and getNetworkType and getOperator consult
     * serviceState.
     */
    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);

        this.serviceState = serviceState;
        refresh();
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        super.onCellLocationChanged(location);

        this.cellLocation = location;
        refresh();
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);

        this.signalStrength = signalStrength;
        refresh();
    }

    @Override
    public void onCellInfoChanged(List<CellInfo> cellInfos) {
        super.onCellInfoChanged(cellInfos);
        this.cellInfos = cellInfos;
        refresh();
    }

    /**
     * Every call, whether from a callback or from the poll, rebuilds the whole snapshot and
     * notifies the listener only after the new map is complete. It then schedules another poll 4
     * seconds later.
     */
    private void refresh() {
        // Callbacks or polls already queued when stop ran end here and are dropped.
        if (!listening) {
            return;
        }
        collectCells();
        listener.onCellsChanged();
        // Just to keep up-to-date every 4 seconds
        handler.postDelayed(pollTask, 4000L);
    }

    private void collectCells() {
        lastUpdate = System.currentTimeMillis();
        // The old map is kept rather than cleared, so references handed out by getCells stay
        // intact and callers can compare the two snapshots. Entries go into a fresh map.
        previousCells = cells;
        cells = new SparseArray<CellSignal>();

        // Обновление сот
        int netType = getNetworkType();
        // The rank selects which CellInfo subclass is accepted below: ranks 0 to 2 take GSM and
        // WCDMA entries, 3 takes CDMA and 4 takes LTE. Any other rank leaves the map empty.
        int netRank = CellUtils.getNetworkTypeRank(netType);

        // registeredCells is used only on the fallback path, to recover a missing GSM or WCDMA
        // signal level. neighboringCells drives the CellInfo path.
        List<CellInfo> registeredCells = telephony.getCellInfo();
        List<CellInfo> neighboringCells = telephony.getAllCellInfo();

        // CellInfo classes exist only from API 17, so the list is used only there and only when
        // CellUtils accepts it. Otherwise the fallback branch builds the snapshot.
        boolean hasCellInfo = CellUtils.isCellInfoValid(neighboringCells) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;

        if (hasCellInfo) {
            switch (netRank) {
                case 0:
                case 1:
                case 2:
                    for (CellInfo info : neighboringCells) {
                        // CellInfoWcdma exists from API 18, so on API 17 only GSM entries are
                        // taken. primary comes from isRegistered, so serving and neighbouring
                        // cells share one map.
                        if ((info instanceof CellInfoGsm) || (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 && info instanceof CellInfoWcdma)) {
                            boolean primary = info.isRegistered();
                            int cellId = CellUtils.getCellId(info);

                            // The cell id is the map key, so entries with no usable id (-1 or 0)
                            // or no area code (-1) are skipped.
                            if (cellId == -1 || cellId == 0) {
                                continue;
                            }
                            int lac = CellUtils.getLac(info);
                            if (lac == -1) {
                                continue;
                            }
                            int asu = CellUtils.getSignalStrengthAsu(info);
                            int arfcn = CellUtils.getArfcn(info);
                            int bsic = CellUtils.getBsic(info);
                            String operator = CellUtils.getMccMnc(info);

                            // Integer.MAX_VALUE in the rsrp slot marks that non-LTE cells have no
                            // RSRP.
                            CellSignal signal = new CellSignal(subId, cellId, lac, operator, netType, arfcn, bsic, asu,
                                    Integer.MAX_VALUE, primary);
                            // append with a key already present replaces its value, so when two
                            // entries share a cell id the later one wins.
                            cells.append(cellId, signal);
                        }
                    }

                    break;
                case 3:
                    for (CellInfo info : neighboringCells) {
                        if (!(info instanceof CellInfoCdma)) {
                            continue;
                        }
                        boolean primary = info.isRegistered();
                        int cellId = CellUtils.getCellId(info);

                        if (cellId == -1 || cellId == 0) {
                            continue;
                        }

                        // As on the fallback path, the asu field holds the CDMA dBm.
                        int asu = ((CellInfoCdma) info).getCellSignalStrength().getCdmaDbm();
                        int bsic = CellUtils.getBsic(info);
                        String operator = getOperator();

                        // CDMA entries carry no area code or channel here, so -1 is stored for
                        // both. The operator comes from getOperator rather than from the entry.
                        CellSignal signal = new CellSignal(subId, cellId, -1, operator, netType, -1, bsic, asu,
                                Integer.MAX_VALUE, primary);
                        cells.append(cellId, signal);

                    }
                    break;
                case 4:
                    for (CellInfo info : neighboringCells) {
                        if (!(info instanceof CellInfoLte))
                            continue;

                        boolean primary = info.isRegistered();
                        int cellId = CellUtils.getCellId(info);

                        if (cellId == -1 || cellId == 0) {
                            continue;
                        }

                        // For LTE the tracking area code is stored in the area code slot, and the
                        // same -1 rule applies.
                        int lac = CellUtils.getTac(info);
                        if (lac == -1) {
                            continue;
                        }

                        int asu = CellUtils.getSignalStrengthAsu(info);
                        // LTE is the only case that fills rsrp, taken from CellUtils.getLteDbm.
                        int rsrp = CellUtils.getLteDbm(info);
                        int arfcn = CellUtils.getArfcn(info);
                        int bsic = CellUtils.getBsic(info);
                        String operator = CellUtils.getMccMnc(info);

                        CellSignal signal = new CellSignal(subId, cellId, lac, operator, netType, arfcn, bsic, asu, rsrp, primary);
                        cells.append(cellId, signal);
                    }

                    break;
                default:
                    break;
            }
        } else {
            // On the fallback path only the serving cell is derived, from the cached cellLocation
            // and signalStrength, plus neighbours for GPRS and EDGE. The operator is looked up
            // once and shared by every entry built here.
            List<NeighboringCellInfo> neighCells = telephony.getNeighboringCells();
            String operator = getOperator();
            switch (netRank) {
                case 0:
                case 1:
                case 2: {
                    // If no cell location callback has delivered a usable id yet, the break leaves
                    // the map empty for this pass.
                    int cellId = CellUtils.getCellIdFromLocation(cellLocation);

                    if (cellId == -1 || cellId == 0) {
                        break;
                    }

                    int lac = CellUtils.getLacFromLocation(cellLocation);
                    int asu = CellUtils.getGsmAsu(signalStrength);

                    // An ASU of 99 or 0 from SignalStrength counts as missing. On API 17 and
                    // later, the registered CellInfo with the same cell id supplies the value
                    // instead, when one is found.
                    if ((asu == 99 || asu == 0) && registeredCells != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        CellInfo registeredCell = CellUtils.findRegisteredCell(registeredCells, cellId);
                        if (registeredCell != null) {
                            asu = CellUtils.getSignalStrengthAsu(registeredCell);
                        }
                    }
                    // If the value is still unknown, or is 0 on rank 2, the hidden mWcdmaRscp
                    // field is read and converted. An RSCP of -85 gives (-85 + 113) / 2 = 14, and
                    // -113 gives 0. A null field value leaves asu unchanged.
                    if (asu == 99 || (asu == 0 && netRank == 2)) {
                        Integer rscp = (Integer) Reflection.getField(signalStrength, "mWcdmaRscp");
                        if (rscp != null) {
                            asu = (rscp + 113) / 2;
                        }
                    }
                    CellSignal currCell = new CellSignal(subId, cellId, lac, operator, netType, -1, -1, asu, Integer.MAX_VALUE, true);
                    cells.append(cellId, currCell);

                    // Neighbouring cells are added only when the list is non-empty and the network
                    // type is GPRS or EDGE. They are stored as non-primary, with no channel or
                    // BSIC.
                    if (neighCells != null && neighCells.size() > 0 && (netType == TelephonyManager.NETWORK_TYPE_EDGE || netType == TelephonyManager.NETWORK_TYPE_GPRS)) {
                        for (NeighboringCellInfo neighCell : neighCells) {
                            int neighCellId = CellUtils.getNeighborCellId(neighCell);
                            int neighLac = CellUtils.getNeighborLac(neighCell);
                            if (neighCellId == -1 || neighCellId == 0 || neighLac == -1) {
                                continue;
                            }
                            // A neighbour whose id matches an entry already present is skipped, so
                            // the serving cell built above is never overwritten.
                            if (cells.indexOfKey(neighCellId) < 0) {
                                // The neighbour's RSSI value goes into the asu slot.
                                int neighRssi = CellUtils.getNeighborRssi(neighCell);
                                CellSignal neighbour = new CellSignal(subId, neighCellId, neighLac, operator, netType,
                                        -1, -1, neighRssi, Integer.MAX_VALUE, false);
                                cells.append(neighCellId, neighbour);
                            }
                        }
                    }
                    break;
                }
                case 3: {
                    int cellId = CellUtils.getCellIdFromLocation(cellLocation);

                    if (cellId == -1 || cellId == 0) {
                        break;
                    }
                    // The CDMA serving cell stores no area code, and no neighbours are added for
                    // this rank.
                    int asu = CellUtils.getCdmaDbm(signalStrength);
                    CellSignal currCell = new CellSignal(subId, cellId, -1, operator, netType,
                            -1, -1, asu, Integer.MAX_VALUE, true);
                    cells.append(cellId, currCell);
                    break;
                }
                case 4: {
                    int cellId = CellUtils.getCellIdFromLocation(cellLocation);

                    if (cellId == -1 || cellId == 0) {
                        break;
                    }
                    // The LTE area code is read from the cell location through getGsmLac. Both the
                    // signal level and RSRP come from the cached SignalStrength.
                    int lac = CellUtils.getGsmLac(cellLocation);
                    int asu = CellUtils.getLteSignalStrength(signalStrength);
                    int rsrp = CellUtils.getLteRsrp(signalStrength);
                    CellSignal currCell = new CellSignal(subId, cellId, lac, operator, netType, -1, -1, asu, rsrp, true);
                    cells.append(cellId, currCell);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public int getSubId() {
        return this.subId;
    }

    public ServiceState getServiceState() {
        return this.serviceState;
    }

    /**
     * The network type falls back in order: first the provider's value, then ServiceState's hidden
     * getNetworkType and getVoiceNetworkType called by reflection with UNKNOWN as the default,
     * then the first registered CellInfo. serviceState stays null until the first service state
     * callback, and while it is null the middle step is skipped.
     */
    public int getNetworkType() {
        int netType = telephony.getNetworkType();
        if (netType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            // The API has the information
            if (serviceState != null) {
                netType = (Integer) Reflection.invokeNoArg(serviceState, "getNetworkType",
                        TelephonyManager.NETWORK_TYPE_UNKNOWN);
                if (netType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                    netType = (Integer) Reflection.invokeNoArg(serviceState, "getVoiceNetworkType",
                            TelephonyManager.NETWORK_TYPE_UNKNOWN);
                }
            }
            // The API might know
            if (netType == TelephonyManager.NETWORK_TYPE_UNKNOWN &&
                    android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // A registered entry maps to a representative type: GSM to GPRS, LTE to LTE and,
                // from API 18, WCDMA to UMTS. Registered CDMA entries match none of these, so the
                // loop continues and UNKNOWN can still be returned.
                List<CellInfo> registered = telephony.getAllCellInfo();
                if (registered != null && !registered.isEmpty()) {
                    for (CellInfo info : registered) {
                        if (info.isRegistered()) {
                            if (info instanceof CellInfoGsm) {
                                return TelephonyManager.NETWORK_TYPE_GPRS;
                            }
                            if (info instanceof CellInfoLte) {
                                return TelephonyManager.NETWORK_TYPE_LTE;
                            }

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                                    info instanceof CellInfoWcdma) {
                                return TelephonyManager.NETWORK_TYPE_UMTS;
                            }
                        }
                    }
                }
            }
        }

        return netType;
    }

    public boolean isNetworkRoaming() {
        return telephony.isNetworkRoaming();
    }

    public String getOperatorName() {
        return telephony.getOperatorName();
    }

    /**
     * Tries the provider's numeric operator, then the cached ServiceState, then the MCC/MNC of the
     * first registered CellInfo on API 17 and later. The first non-empty string from the first two
     * sources wins, while the third source's value is returned as CellUtils gives it.
     */
    public String getOperator() {
        String operator = telephony.getOperatorNumeric();
        if (!TextUtils.isEmpty(operator)) {
            return operator;
        }

        if (serviceState != null) {
            operator = serviceState.getOperatorNumeric();
            if (!TextUtils.isEmpty(operator)) {
                return operator;
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            List<CellInfo> registered = telephony.getAllCellInfo();
            if (registered != null && !registered.isEmpty()) {
                for (CellInfo info : registered) {
                    if (info.isRegistered()) {
                        return CellUtils.getMccMnc(info);
                    }
                }
            }
        }

        // Returns an empty string when no source has an operator. collectCells stores this in each
        // fallback entry.
        return "";
    }

    /**
     * Returns the map itself, not a copy. The next collection replaces it with a new map, and the
     * same object is then what getPreviousCells returns.
     */
    public SparseArray<CellSignal> getCells() {
        return this.cells;
    }

    /**
     * Empty before the first collection. Afterwards it holds the snapshot that preceded the
     * current one.
     */
    public SparseArray<CellSignal> getPreviousCells() {
        return this.previousCells;
    }


    /**
     * Called once per collection, after cells and previousCells have been updated, on the thread
     * that ran refresh.
     */
    interface CellsChangedListener {

        void onCellsChanged();
    }
}
