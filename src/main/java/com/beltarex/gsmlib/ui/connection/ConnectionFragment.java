/*
 * Shows connection details for each SIM slot: service state, operator name, logo and MCC/MNC,
 * network type, a roaming bar, and a table of up to nine cells with their identifiers and signal
 * strength. onViewCreated inflates the same section layout into two containers, and both start
 * hidden. While the fragment is resumed, service-state and monitor callbacks each call updateView.
 * updateView reads the monitors stored by the last onMonitorsChanged and the current SIM slot
 * layout, then binds or hides each section. The network type rank decides which table columns
 * appear, both in the header and in every row.
 */
package com.beltarex.gsmlib.ui.connection;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.cell.CellMonitor;
import com.beltarex.gsmlib.cell.CellSignal;
import com.beltarex.gsmlib.cell.MultiSimMonitor;
import com.beltarex.gsmlib.service.MonitoringState;
import com.beltarex.gsmlib.util.CellUtils;
import com.beltarex.gsmlib.util.FontProvider;
import com.beltarex.gsmlib.util.OperatorLookup;
import com.beltarex.gsmlib.util.ServiceStateText;
import com.beltarex.gsmlib.util.SignalColors;
import com.beltarex.gsmlib.util.SimSlots;
import com.beltarex.gsmlib.ui.views.StrengthBar;
import com.beltarex.gsmsignalmonitoring.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Receives SIM monitors as a MultiSimMonitor listener and redraws from the latest ones on every
 * service or monitor change.
 */
public class ConnectionFragment extends BaseFragment implements MultiSimMonitor.MonitorsListener {
    /**
     * These view references are set in onViewCreated and set to null again in onDestroyView.
     */
    private View progressBar;
    private ViewGroup sim1Container;
    private ViewGroup sim2Container;
    private View connectionWidgetsContainer;

    /**
     * These hold the last monitors passed to onMonitorsChanged and stay null until the first
     * callback. A null monitor makes bindSimInfo hide the section it would fill.
     */
    private CellMonitor sim1Info;
    private CellMonitor sim2Info;
    private CellMonitor singleSimInfo;
    /**
     * Built with each view and shared by every cell row to mark the primary cell. It is released
     * together with the views.
     */
    private VectorDrawableCompat crownDrawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The drawable uses the activity theme and is passed to every cell row that bindCells
        // binds.
        crownDrawable = VectorDrawableCompat.create(getContext().getResources(), R.drawable.ic_crown, getActivity().getTheme());

        connectionWidgetsContainer = view.findViewById(R.id.connection_widgets_container);
        progressBar = view.findViewById(R.id.progressBar);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        sim1Container = (ViewGroup) view.findViewById(R.id.connection_info_for_sim1_container);
        // Both containers get their own copy of one layout, so the same ids exist twice. Every
        // later lookup goes through the container's findViewById rather than the fragment root, so
        // it reaches the right section.
        inflateSimSection(sim1Container, R.string.sim_1, R.drawable.ic_sim_1, layoutInflater);

        sim2Container = (ViewGroup) view.findViewById(R.id.connection_info_for_sim2_container);
        inflateSimSection(sim2Container, R.string.sim_2, R.drawable.ic_sim_2, layoutInflater);

        // This runs on every view creation, so the save action stays hidden each time this view is
        // shown again.
        hideSaveAction();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The fragment drops its hold on the old view hierarchy here. setViewVisible ignores null
        // views, so visibility calls made after this point do nothing.
        sim2Container = null;
        sim1Container = null;
        progressBar = null;
        connectionWidgetsContainer = null;
        crownDrawable = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are added here and removed in onPause() in reverse order, so updates arrive only
        // between the two calls.
        MonitoringApplication.getInstance().addServiceListener(this);
        MonitoringApplication.getMultiSimMonitor().addListener(this);
    }

    @Override
    public void onPause() {
        // Listeners are removed before super.onPause(), so no callback reaches this fragment once
        // it is paused.
        MonitoringApplication.getMultiSimMonitor().removeListener(this);
        MonitoringApplication.getInstance().removeServiceListener(this);
        super.onPause();
    }

    private void hideSaveAction() {
        // The host must be an AppCompatActivity. The save action is hidden and its
        // listener removed so it does nothing while this view is shown.
        View saveAction = ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.action_bar_save);
        saveAction.setVisibility(View.GONE);
        saveAction.setOnClickListener(null);
    }

    @Override
    public void onServiceStateChanged(MonitoringState monitoringState) {
        super.onServiceStateChanged(monitoringState);
        // A service change reuses the monitors already stored, so the screen redraws without
        // waiting for new monitor data.
        updateView();
    }

    @Override
    public void onMonitorsChanged(CellMonitor sim1Info, CellMonitor sim2Info, CellMonitor singleSimInfo) {
        // The monitors are stored before redrawing because updateSimSections reads the fields, not
        // these parameters.
        this.sim1Info = sim1Info;
        this.sim2Info = sim2Info;
        this.singleSimInfo = singleSimInfo;
        updateView();
    }

    private void updateView() {
        // The progress bar is hidden on the first update of either kind, and nothing here shows it
        // again.
        setViewVisible(progressBar, false);

        // Only ServiceOn shows the widgets. In any other state the whole container is hidden and
        // the SIM sections are not rebound, so they keep their last contents until service
        // returns.
        if(MonitoringApplication.getInstance().getServiceState() == MonitoringState.ServiceOn) {
            setViewVisible(connectionWidgetsContainer, true);
            updateSimSections();
        } else {
            setViewVisible(connectionWidgetsContainer, false);
        }
    }

    private void updateSimSections() {
        // There are three layouts. If a SIM is present on a dual-SIM device, each slot monitor
        // fills its own section. If a SIM is present on a single-SIM device, only the slot-1
        // monitor is shown. If no SIM is present in either slot, singleSimInfo fills the first
        // section. The second section is hidden in the last two cases.
        if(SimSlots.getInstance().isSimPresent(0) || SimSlots.getInstance().isSimPresent(1)) {
            if(SimSlots.getInstance().isDualSim()) {
                bindSimInfo(sim1Container, sim1Info);
                bindSimInfo(sim2Container, sim2Info);
            } else {
                bindSimInfo(sim1Container, sim1Info);
                setViewVisible(sim2Container, false);
            }
        } else {
            bindSimInfo(sim1Container, singleSimInfo);
            setViewVisible(sim2Container, false);
        }
    }

    /**
     * When the monitor is present, its sub id decides the path. A value of -1 binds the section
     * without any slot check. Any other value is used as a slot index and must have a SIM present
     * to be bound. With no SIM in that slot on a dual-SIM device, the section shows "not ready"
     * only if the other slot has a SIM, and is hidden otherwise. On a single-SIM device, or for an
     * index other than 0 or 1, the section's visibility is left as it was.
     */
    private void bindSimInfo(ViewGroup simContainer, CellMonitor simInfo) {
        if(simInfo == null) {
            setViewVisible(simContainer, false);
        } else {
            updateSimHeader(simContainer);
            int slotToDisplay = simInfo.getSubId();
            if (slotToDisplay == -1) {
                setViewVisible(simContainer, true);
                // The bind order matters. bindCellTable sets the table's visibility before the
                // headers and rows are filled. Each bind also re-shows a part that an earlier
                // showSimNotReady may have hidden.
                int networkType = simInfo.getNetworkType();
                bindServiceState(simContainer, simInfo);
                bindOperator(simContainer, simInfo);
                bindNetworkType(simContainer, networkType);
                bindRoaming(simContainer, simInfo, networkType);
                bindCellTable(simContainer, simInfo);
                setCellTableHeaders(simContainer, networkType);
                bindCells(simContainer, simInfo, networkType);
            } else {
                if (SimSlots.getInstance().isSimPresent(slotToDisplay)) {
                    setViewVisible(simContainer, true);
                    int networkType = simInfo.getNetworkType();
                    bindServiceState(simContainer, simInfo);
                    bindOperator(simContainer, simInfo);
                    bindNetworkType(simContainer, networkType);
                    bindRoaming(simContainer, simInfo, networkType);
                    bindCellTable(simContainer, simInfo);
                    setCellTableHeaders(simContainer, networkType);
                    bindCells(simContainer, simInfo, networkType);
                } else if (SimSlots.getInstance().isDualSim()) {
                    // slot indices: 0 is SIM 1, 1 is SIM 2
                    switch (slotToDisplay) {
                        case 0: {
                            if (SimSlots.getInstance().isSimPresent(1)) {
                                setViewVisible(simContainer, true);
                                showSimNotReady(simContainer);
                            } else {
                                setViewVisible(simContainer, false);
                            }

                            break;
                        }
                        case 1: {
                            if (SimSlots.getInstance().isSimPresent(0)) {
                                setViewVisible(simContainer, true);
                                showSimNotReady(simContainer);
                            } else {
                                setViewVisible(simContainer, false);
                            }

                            break;
                        }
                    }

                }
            }
        }
    }

    /**
     * This replaces the status text and hides the operator, network type, roaming and table parts.
     * The header keeps the visibility set by updateSimHeader.
     */
    private void showSimNotReady(ViewGroup simContainer) {
        String text = getString(R.string.summary_info_status_sim_not_ready);
        ((TextView)simContainer.findViewById(R.id.connection_info_for_sim_status)).setText(text);
        setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_operator_info_container), false);
        setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_network_type), false);
        setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_roaming_bar), false);
        setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_cell_info_table), false);
    }

    private void updateSimHeader(ViewGroup simContainer) {
        SimSlots slots = SimSlots.getInstance();
        // The header only appears on a dual-SIM device with at least one SIM present. A single-SIM
        // device never shows the slot title.
        boolean showHeader = slots.isDualSim() && (slots.isSimPresent(0) || slots.isSimPresent(1));
        setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_header), showHeader);
    }


    private void bindServiceState(ViewGroup simContainer, CellMonitor simInfo) {
        ServiceState state = simInfo.getServiceState();
        // A monitor with no service state yet is shown as out of service.
        int serviceState = state != null ? state.getState() : ServiceState.STATE_OUT_OF_SERVICE;
        int statusRes = ServiceStateText.serviceStateToResId(serviceState);
        // A resource id of 0 leaves the status empty. Otherwise the text is upper-cased with the
        // default locale.
        String status = statusRes != 0 ? getString(statusRes).toUpperCase() : "";
        ((TextView)simContainer.findViewById(R.id.connection_info_for_sim_status)).setText(status);
    }

    private void bindOperator(ViewGroup simContainer, CellMonitor simInfo) {
        String operator = simInfo.getOperatorName();
        String mccMnc = simInfo.getOperator();
        // The operator block is shown if either the name or the MCC/MNC string is non-empty. If
        // both are empty, nothing below runs and the old texts stay hidden.
        boolean isOperatorAvailable = !TextUtils.isEmpty(operator) || !TextUtils.isEmpty(mccMnc);
        setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_operator_info_container), isOperatorAvailable);

        if(isOperatorAvailable) {
            ((TextView)simContainer.findViewById(R.id.connection_info_for_sim_operator)).setText(operator);
            // The logo is looked up by name first, then by the MCC/MNC string. If neither lookup
            // finds one, setBackgroundResource(0) clears the background so a logo from an earlier
            // operator does not remain.
            Integer operatorDrawable = OperatorLookup.findLogoByName(operator);
            if (operatorDrawable == null) {
                operatorDrawable = OperatorLookup.findLogoByMccMnc(simInfo.getOperator());
            }
            boolean showOperatorLogo = operatorDrawable != null;
            setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_operator_logo), showOperatorLogo);
            simContainer.findViewById(R.id.connection_info_for_sim_operator_logo).setBackgroundResource(operatorDrawable != null ? operatorDrawable : 0);

            // The first three characters are the MCC and the rest is the MNC. For example, "12345"
            // gives "123" and "45", and "123" gives "123" and an empty MNC. A string shorter than
            // three characters gives a null MCC and an empty MNC, so both fields show nothing.
            String mcc = !TextUtils.isEmpty(mccMnc) && mccMnc.length() >= 3 ? mccMnc.substring(0, 3) : null;
            ((TextView) simContainer.findViewById(R.id.connection_info_for_sim_mcc)).setText(mcc);
            String mnc = !TextUtils.isEmpty(mccMnc) && mccMnc.length() >= 3 ? mccMnc.substring(3) : "";
            ((TextView) simContainer.findViewById(R.id.connection_info_for_sim_mnc)).setText(mnc);

        }
    }

    private void bindNetworkType(ViewGroup simContainer, int networkType) {
        // The label is hidden when CellUtils returns an empty name for this network type.
        String networkTypeName = CellUtils.getNetworkTypeName(networkType);
        ((TextView)simContainer.findViewById(R.id.connection_info_for_sim_network_type)).setText(networkTypeName);
        boolean drawNetworkType = !"".equals(networkTypeName);
        setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_network_type), drawNetworkType);
    }

    /**
     * The bar is red while roaming and dark grey otherwise. It is shown under the same rule as the
     * network type label, so the two appear and disappear together.
     */
    private void bindRoaming(ViewGroup simContainer, CellMonitor simInfo, int networkType) {
        String networkTypeName = CellUtils.getNetworkTypeName(networkType);

        if(simInfo.isNetworkRoaming()) {
            simContainer.findViewById(R.id.connection_info_for_sim_roaming_bar).setBackgroundResource(R.drawable.widget_box_rounded_red);
        } else {
            simContainer.findViewById(R.id.connection_info_for_sim_roaming_bar).setBackgroundResource(R.drawable.widget_box_rounded_dark_grey);
        }
        boolean drawNetworkType = !"".equals(networkTypeName);
        setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_roaming_bar), drawNetworkType);
    }

    private void bindCellTable(ViewGroup simContainer, CellMonitor simInfo) {
        // The table is shown only when the monitor reports at least one cell. Its rows are still
        // bound, and hidden, by bindCells.
        boolean drawCellTable= simInfo.getCells().size() > 0;
        setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_cell_info_table), drawCellTable);

    }

    private void setCellTableHeaders(ViewGroup simContainer, int networkType) {
        // Ranks 0–2 show LAC and RSSI, plus RNC unless the network is EDGE or GPRS. Rank 3 shows
        // only RSSI among these columns. Rank 4 shows TAC and RSRP. The CID header is never
        // toggled. A rank outside 0–4 leaves the headers as they were. bindCellRow uses the same
        // rank cases, so headers and row cells line up.
        int rank = CellUtils.getNetworkTypeRank(networkType);
        switch(rank) {
            case 4: {
                setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_table_header_lac), false);
                setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_table_header_tac), true);
                setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_table_header_rnc), false);
                setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_table_header_rssi), false);
                setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_table_header_rsrp), true);
                break;
            }
            case 3: {
                setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_table_header_lac), false);
                setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_table_header_tac), false);
                setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_table_header_rnc), false);
                setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_table_header_rssi), true);
                setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_table_header_rsrp), false);
                break;
            }
            case 0:
            case 1:
            case 2: {
                setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_table_header_lac), true);
                setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_table_header_tac), false);
                boolean showRnc = !(networkType == TelephonyManager.NETWORK_TYPE_EDGE || networkType == TelephonyManager.NETWORK_TYPE_GPRS);
                setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_table_header_rnc), showRnc);
                setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_table_header_rssi), true);
                setViewVisible(simContainer.findViewById(R.id.connection_info_for_sim_table_header_rsrp), false);
                break;
            }
        }
    }

    private void bindCells(ViewGroup simContainer, CellMonitor simInfo, int networkType) {
        // Cells are copied out of the SparseArray and sorted in reverse of CellSignal's natural
        // ordering. Row 0 gets the cell that compares greatest, which requires CellSignal to be
        // Comparable.
        SparseArray<CellSignal> cells = simInfo.getCells();
        List<CellSignal> cellsToDraw = new LinkedList<>();
        for(int i = 0; i < cells.size(); i++) {
            cellsToDraw.add(cells.valueAt(i));
        }
        Collections.sort(cellsToDraw, Collections.reverseOrder());

        // The settings are read once per bind and passed to all nine rows, so every row uses the
        // same formatting.
        boolean formatHex = MonitoringApplication.getSettings().isHexFormat();
        boolean showLocation = MonitoringApplication.getSettings().isDisplayLocationData();
        boolean allLac = MonitoringApplication.getSettings().isLocationSearchEnabled();

        // The layout has exactly nine rows. Rows past the number of cells get null and are hidden,
        // and cells past the ninth are not shown. For example, with three cells, rows 0–2 are
        // filled and rows 3–8 are hidden.
        for(int i = 0; i < 9; i++) {
            ViewGroup cellRow = null;
            switch(i) {
                case 0: {
                    cellRow = (ViewGroup) simContainer.findViewById(R.id.cells_info_row_0);
                    break;
                }
                case 1: {
                    cellRow = (ViewGroup) simContainer.findViewById(R.id.cells_info_row_1);
                    break;
                }
                case 2: {
                    cellRow = (ViewGroup)simContainer.findViewById(R.id.cells_info_row_2);
                    break;
                }
                case 3: {
                    cellRow = (ViewGroup) simContainer.findViewById(R.id.cells_info_row_3);
                    break;
                }
                case 4: {
                    cellRow = (ViewGroup) simContainer.findViewById(R.id.cells_info_row_4);
                    break;
                }
                case 5: {
                    cellRow = (ViewGroup) simContainer.findViewById(R.id.cells_info_row_5);
                    break;
                }
                case 6: {
                    cellRow = (ViewGroup) simContainer.findViewById(R.id.cells_info_row_6);
                    break;
                }
                case 7: {
                    cellRow = (ViewGroup) simContainer.findViewById(R.id.cells_info_row_7);
                    break;
                }
                case 8: {
                    cellRow = (ViewGroup) simContainer.findViewById(R.id.cells_info_row_8);
                    break;
                }
            }

            // The index is checked against the list size, so fewer than nine cells never causes an
            // out-of-range get.
            CellSignal cell = i < cellsToDraw.size() ? cellsToDraw.get(i) : null;
            bindCellRow(cellRow, cell, crownDrawable, networkType, formatHex, showLocation, allLac);
        }
    }

    /**
     * A null cell hides the row and leaves its views untouched. Otherwise each column is filled or
     * hidden by network type rank, matching setCellTableHeaders. A cell id or area code of -1 is
     * shown as "-".
     */
    private void bindCellRow(ViewGroup cellRow, CellSignal cell, VectorDrawableCompat crownDrawable, int networkType, boolean formatHex, boolean showLocation, boolean allLac) {
        setViewVisible(cellRow, cell != null);

        if(cell != null) {
            int rank = CellUtils.getNetworkTypeRank(networkType);
            int cellId = cell.getRawCid();
            int areaCode = cell.getAreaCode();
            int signal = cell.getAsu();

            // The CID text colour is derived from the raw cell id alone, with no signal input.
            int cidColor = SignalColors.cellColor(cellId);

            ImageView primaryCellMarker = ((ImageView) cellRow.findViewById(R.id.connection_info_for_sim_table_row_primary));
            TextView cid = (TextView)cellRow.findViewById(R.id.connection_info_for_sim_table_row_cid);
            TextView rnc = ((TextView)cellRow.findViewById(R.id.connection_info_for_sim_table_row_rnc));
            TextView lac = ((TextView)cellRow.findViewById(R.id.connection_info_for_sim_table_row_lac));
            TextView tac = ((TextView)cellRow.findViewById(R.id.connection_info_for_sim_table_row_tac));
            StrengthBar rssi = ((StrengthBar)cellRow.findViewById(R.id.connection_info_for_sim_table_row_rssi));
            StrengthBar rsrp = ((StrengthBar)cellRow.findViewById(R.id.connection_info_for_sim_table_row_rsrp));
            TextView location = ((TextView)cellRow.findViewById(R.id.connection_info_for_sim_table_row_location));

            // Setting null on a non-primary cell clears a crown left over from an earlier bind of
            // the same row.
            primaryCellMarker.setImageDrawable(cell.isPrimary() ? crownDrawable : null);

            cid.setTextColor(cidColor);

            switch(rank) {
                case 0:
                case 1:
                case 2: {
                    String cellIdStr = cellId == -1 ? "-" : CellUtils.formatShort(cellId, formatHex);
                    cid.setText(cellIdStr);
                    if(networkType != TelephonyManager.NETWORK_TYPE_EDGE && networkType != TelephonyManager.NETWORK_TYPE_GPRS) {
                        // RNC is shown as "-" unless the cell id needs more than 16 bits. For
                        // example, 65535 gives "-" and 65536 goes to formatShortHigh.
                        boolean highCellId = cellId > 65535;
                        String rncStr = !highCellId ? "-" : CellUtils.formatShortHigh(cellId, formatHex);
                        rnc.setText(rncStr);
                        rnc.setVisibility(View.VISIBLE);
                    } else {
                        // EDGE and GPRS rows hide RNC, matching the header rule in
                        // setCellTableHeaders.
                        rnc.setVisibility(View.GONE);
                    }
                    String lacStr = areaCode == -1 ? "-" : CellUtils.formatHexOrDec(areaCode, formatHex);
                    lac.setText(lacStr);
                    lac.setVisibility(View.VISIBLE);
                    tac.setVisibility(View.GONE);

                    rssi.setVisibility(View.VISIBLE);
                    // At ranks 0–2, the ASU value becomes dBm for the text, a percent for the bar
                    // length and a colour. A dBm result of 0 is shown as "-", but the bar and
                    // colour are still set.
                    int signalValue = CellUtils.getAsuToDbm(signal);
                    int level = CellUtils.asuToPercent(signal);
                    int color  = SignalColors.qualityColor(signal);
                    rssi.setStrength(signalValue == 0 ? "-" : Integer.toString(signalValue), color, level);

                    rsrp.setVisibility(View.GONE);
                    break;
                }
                case 3: {
                    String cellIdStr = cellId == -1 ? "-" : CellUtils.formatInt(cellId, formatHex);
                    cid.setText(cellIdStr);
                    rnc.setVisibility(View.GONE);
                    lac.setVisibility(View.GONE);
                    tac.setVisibility(View.GONE);

                    rssi.setVisibility(View.VISIBLE);

                    // At rank 3, the same signal value is normalised for the text and is also
                    // passed to the dBm-based percent and the level colour. A normalised 0 is
                    // shown as "-".
                    int signalValue = CellUtils.normalizeAsu(signal);
                    int level = CellUtils.dbmToPercent(signal);
                    int color  = SignalColors.levelColor(signal);
                    rssi.setStrength(signalValue == 0 ? "-" : Integer.toString(signalValue), color, level);

                    rsrp.setVisibility(View.GONE);
                    break;
                }
                case 4: {
                    String cellIdStr = cellId == -1 ? "-" : CellUtils.formatPair(cellId, formatHex);
                    cid.setText(cellIdStr);
                    rnc.setVisibility(View.GONE);
                    lac.setVisibility(View.GONE);
                    String tacStr = areaCode == -1 ? "-" : CellUtils.formatIntOrHex(areaCode, formatHex);
                    tac.setText(tacStr);
                    tac.setVisibility(View.VISIBLE);

                    rssi.setVisibility(View.GONE);

                    // At rank 4, the row shows RSRP instead of RSSI. Integer.MAX_VALUE is shown as
                    // "-", while the percent and colour are still computed from that value.
                    int rsrpValue = cell.getRsrp();
                    int level = CellUtils.rsrpToPercent(rsrpValue);
                    int color  = SignalColors.dbmColor(rsrpValue);
                    rsrp.setStrength(rsrpValue == Integer.MAX_VALUE ? "-" : Integer.toString(rsrpValue), color, level);
                    rsrp.setVisibility(View.VISIBLE);
                    break;
                }
            }

            // Location text comes from the data store, keyed by cell id and area code, with the
            // location-search setting passed through. It is hidden when the setting is off or the
            // store returns null.
            if(showLocation) {
                String cellData = MonitoringApplication.getDataStore().locations.getCellData(cellId, areaCode, allLac);
                if(cellData != null) {
                    location.setVisibility(View.VISIBLE);
                    location.setText(cellData);
                } else {
                    location.setVisibility(View.GONE);
                }
            } else {
                location.setVisibility(View.GONE);
            }

        }

    }


    /**
     * removeAllViews runs before inflation, so building a section again does not stack a second
     * copy. The header gets its title and a left-side icon, and the section starts hidden until
     * bindSimInfo decides to show it.
     */
    private void inflateSimSection(ViewGroup simContainer, int titleId, int titleDrawableId, LayoutInflater layoutInflater) {
        simContainer.removeAllViews();
        layoutInflater.inflate(R.layout.connection_info_for_sim, simContainer, true);
        applyTypefaces(simContainer);
        ((TextView) simContainer.findViewById(R.id.connection_info_for_sim_header)).setText(titleId);
        VectorDrawableCompat titleDrawable = VectorDrawableCompat.create(getActivity().getResources(), titleDrawableId, getActivity().getTheme());
        ((TextView)simContainer.findViewById(R.id.connection_info_for_sim_header)).setCompoundDrawablesWithIntrinsicBounds(titleDrawable, null, null, null);
        simContainer.setVisibility(View.GONE);
    }


    /**
     * Null views are ignored, so callers can pass lookups that may fail or fields cleared in
     * onDestroyView.
     */
    private void setViewVisible(View view, boolean visible) {
        if(view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Labels, network type and roaming bar use the normal style. Table headers and row values use
     * bold, except the location text. The typeface is fetched once and reused for all views.
     */
    private void applyTypefaces(ViewGroup simContainer) {
        Typeface typeface = FontProvider.getTypeface();

        applyTypeface((TextView) simContainer.findViewById(R.id.connection_info_for_sim_status_label), typeface, false);
        applyTypeface((TextView) simContainer.findViewById(R.id.connection_info_for_sim_operator_label), typeface, false);
        applyTypeface((TextView) simContainer.findViewById(R.id.connection_info_for_sim_mcc_label), typeface, false);
        applyTypeface((TextView) simContainer.findViewById(R.id.connection_info_for_sim_mnc_label), typeface, false);

        applyTypeface((TextView) simContainer.findViewById(R.id.connection_info_for_sim_network_type), typeface, false);
        // The roaming bar is cast to TextView, so the layout must declare it as one.
        applyTypeface((TextView) simContainer.findViewById(R.id.connection_info_for_sim_roaming_bar), typeface, false);

        ViewGroup cellHeader = (ViewGroup) simContainer.findViewById(R.id.cells_info_header);
        applyHeaderTypeface(cellHeader, typeface);

        ViewGroup cellRow0 = (ViewGroup) simContainer.findViewById(R.id.cells_info_row_0);
        applyRowTypeface(cellRow0, typeface);

        ViewGroup cellRow1 = (ViewGroup) simContainer.findViewById(R.id.cells_info_row_1);
        applyRowTypeface(cellRow1, typeface);

        ViewGroup cellRow2 = (ViewGroup) simContainer.findViewById(R.id.cells_info_row_2);
        applyRowTypeface(cellRow2, typeface);

        ViewGroup cellRow3 = (ViewGroup) simContainer.findViewById(R.id.cells_info_row_3);
        applyRowTypeface(cellRow3, typeface);

        ViewGroup cellRow4 = (ViewGroup) simContainer.findViewById(R.id.cells_info_row_4);
        applyRowTypeface(cellRow4, typeface);
        ViewGroup cellRow5 = (ViewGroup) simContainer.findViewById(R.id.cells_info_row_5);
        applyRowTypeface(cellRow5, typeface);

        ViewGroup cellRow6 = (ViewGroup) simContainer.findViewById(R.id.cells_info_row_6);
        applyRowTypeface(cellRow6, typeface);

        ViewGroup cellRow7 = (ViewGroup) simContainer.findViewById(R.id.cells_info_row_7);
        applyRowTypeface(cellRow7, typeface);

        ViewGroup cellRow8 = (ViewGroup) simContainer.findViewById(R.id.cells_info_row_8);
        applyRowTypeface(cellRow8, typeface);
    }

    private void applyHeaderTypeface(ViewGroup cellHeader, Typeface typeface) {
        applyTypeface((TextView) cellHeader.findViewById(R.id.connection_info_for_sim_table_header_cid), typeface, true);
        applyTypeface((TextView) cellHeader.findViewById(R.id.connection_info_for_sim_table_header_rnc), typeface, true);
        applyTypeface((TextView) cellHeader.findViewById(R.id.connection_info_for_sim_table_header_lac), typeface, true);
        applyTypeface((TextView) cellHeader.findViewById(R.id.connection_info_for_sim_table_header_tac), typeface, true);
        applyTypeface((TextView) cellHeader.findViewById(R.id.connection_info_for_sim_table_header_rsrp), typeface, true);
        applyTypeface((TextView) cellHeader.findViewById(R.id.connection_info_for_sim_table_header_rssi), typeface, true);
    }

    private void applyRowTypeface(ViewGroup cellRow, Typeface typeface) {
        applyTypeface((TextView)cellRow.findViewById(R.id.connection_info_for_sim_table_row_cid), typeface, true);
        applyTypeface((TextView)cellRow.findViewById(R.id.connection_info_for_sim_table_row_rnc), typeface, true);
        applyTypeface((TextView)cellRow.findViewById(R.id.connection_info_for_sim_table_row_lac), typeface, true);
        applyTypeface((TextView)cellRow.findViewById(R.id.connection_info_for_sim_table_row_tac), typeface, true);
        // Casting the RSRP and RSSI row views to TextView requires StrengthBar to be a TextView
        // subclass; otherwise a ClassCastException is thrown.
        applyTypeface((TextView)cellRow.findViewById(R.id.connection_info_for_sim_table_row_rsrp), typeface, true);
        applyTypeface((TextView)cellRow.findViewById(R.id.connection_info_for_sim_table_row_rssi), typeface, true);
        applyTypeface((TextView)cellRow.findViewById(R.id.connection_info_for_sim_table_row_location), typeface, false);

    }

    /**
     * A missing view is skipped instead of failing.
     */
    private void applyTypeface(TextView textView, Typeface typeface, boolean bold) {
        if(textView != null) {
            textView.setTypeface(typeface, bold ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

}
