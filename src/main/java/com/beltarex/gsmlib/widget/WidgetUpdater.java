/*
 * Redraws every placed instance of WidgetProvider's widget from the monitoring state and the cell
 * monitors. onMonitorsChanged stores the slot 0, slot 1 and default monitors and then redraws.
 * onServiceStateChanged redraws with whatever monitors were stored last, so they are null until
 * the first onMonitorsChanged call. Each updateWidget call builds a fresh RemoteViews, decides
 * which SIM sections to show, and passes each shown section to bindCellViews. bindCellViews fills
 * in network type, cell id, area code and signal values from the monitor's primary cell.
 */
package com.beltarex.gsmlib.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatDrawableManager;
import android.telephony.ServiceState;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.cell.CellMonitor;
import com.beltarex.gsmlib.cell.CellSignal;
import com.beltarex.gsmlib.cell.MultiSimMonitor;
import com.beltarex.gsmlib.service.MonitoringState;
import com.beltarex.gsmlib.service.StateListener;
import com.beltarex.gsmlib.util.CellUtils;
import com.beltarex.gsmlib.util.SignalColors;
import com.beltarex.gsmlib.util.SimSlots;
import com.beltarex.gsmsignalmonitoring.R;

public class WidgetUpdater implements MultiSimMonitor.MonitorsListener,
    StateListener {
  /**
   * Built once, when the class loads, from the application instance. That instance must exist
   * before this class is first used.
   */
  private static final ComponentName widgetComponent = new ComponentName(
      MonitoringApplication.getInstance(), WidgetProvider.class);

  /**
   * Written only in onMonitorsChanged. Any of the three may be null, and a null monitor hides its
   * section.
   */
  private CellMonitor sim1Monitor, sim2Monitor, fallbackMonitor;

  @Override
  public void onServiceStateChanged(MonitoringState state) {
    updateWidget();
  }

  @Override
  public void onMonitorsChanged(CellMonitor slot0Monitor,
      CellMonitor slot1Monitor, CellMonitor defaultMonitor) {
    sim1Monitor = slot0Monitor;
    sim2Monitor = slot1Monitor;
    fallbackMonitor = defaultMonitor;
    updateWidget();
  }

  private void updateWidget() {
    AppWidgetManager widgetManager = AppWidgetManager
        .getInstance(MonitoringApplication.getInstance());
    int[] ids = widgetManager.getAppWidgetIds(widgetComponent);
    // With no widget placed there is nothing to draw, and the remaining steps are skipped.
    if(ids.length == 0) {
      return;
    }

    RemoteViews widgetView = new RemoteViews(
        MonitoringApplication.getInstance().getPackageName(), R.layout.widget_layout);

    MonitoringState state = MonitoringApplication.getInstance().getServiceState();
    // With the service off, only the no-data message is shown, the cell container is hidden and
    // the monitors are not read. Every other state falls through to the full redraw.
    switch (state) {
      case ServiceOff:
        widgetView.setTextViewText(R.id.widget_message,
            MonitoringApplication.getInstance().getString(R.string.widget_msg_no_data));
        widgetView.setViewVisibility(R.id.widget_message, View.VISIBLE);
        widgetView.setViewVisibility(R.id.widget_container, View.GONE);
        widgetManager.updateAppWidget(ids, widgetView);
        return;
      default:
        break;
    }

    // Each update starts from the bare layout, so the visibility of the message and of the
    // container is set again every time.
    widgetView.setViewVisibility(R.id.widget_message, View.GONE);
    widgetView.setViewVisibility(R.id.widget_container, View.VISIBLE);

    // On a single-SIM device, and on a dual-SIM device with no SIM inserted, only the slot 1
    // section is shown and its SIM icon is hidden.
    if (!SimSlots.getInstance().isDualSim()) {
      widgetView.setViewVisibility(R.id.widget_container_for_sim_1, View.VISIBLE);
      widgetView.setViewVisibility(R.id.widget_container_for_sim_2, View.GONE);
      widgetView.setViewVisibility(R.id.widget_sim_1_icon, View.GONE);
    } else if (!SimSlots.getInstance().isSimPresent(0) &&
        !SimSlots.getInstance().isSimPresent(1)) {
      widgetView.setViewVisibility(R.id.widget_container_for_sim_1, View.VISIBLE);
      widgetView.setViewVisibility(R.id.widget_container_for_sim_2, View.GONE);
      widgetView.setViewVisibility(R.id.widget_sim_1_icon, View.GONE);
    } else {
      // On a dual-SIM device with at least one SIM, each section follows its own slot. For
      // example, a SIM only in slot index 1 hides section 1 and shows section 2. The section 1
      // icon is still set visible.
      if (SimSlots.getInstance().isSimPresent(0)) {
        widgetView.setViewVisibility(R.id.widget_container_for_sim_1, View.VISIBLE);
      } else {
        widgetView.setViewVisibility(R.id.widget_container_for_sim_1, View.GONE);
      }
      if (SimSlots.getInstance().isSimPresent(1)) {
        widgetView.setViewVisibility(R.id.widget_container_for_sim_2, View.VISIBLE);
      } else {
        widgetView.setViewVisibility(R.id.widget_container_for_sim_2, View.GONE);
      }
      widgetView.setViewVisibility(R.id.widget_sim_1_icon, View.VISIBLE);
    }

    boolean hexFormat = MonitoringApplication.getSettings().isHexFormat();
    // Per-slot monitors are used when any SIM is present. Otherwise fallbackMonitor is drawn into
    // the slot 1 views. A slot whose monitor is null is hidden.
    if (SimSlots.getInstance().isSimPresent(0) || SimSlots.getInstance().isSimPresent(1)) {
      if (sim1Monitor != null) {
        // Slot index 0 maps to the sim_1 view ids and slot index 1 to the sim_2 ids.
        bindCellViews(widgetView, sim1Monitor, hexFormat,
            R.id.widget_sim_1_cell_data_container,
            R.id.widget_sim_1_service_state,
            R.id.widget_sim_1_icon,
            R.id.widget_sim_1_network_type,
            R.id.widget_sim_1_ac_container,
            R.id.widget_sim_1_ac_label,
            R.id.widget_sim_1_ac,
            R.id.widget_sim_1_cid,
            R.id.widget_sim_1_rssi_container,
            R.id.widget_sim_1_rssi,
            R.id.widget_sim_1_rsrp_container,
            R.id.widget_sim_1_rsrp);
      } else {
        widgetView.setViewVisibility(R.id.widget_container_for_sim_1, View.GONE);
      }
      // Slot 2 is bound only on dual-SIM devices, even if sim2Monitor is set.
      if (SimSlots.getInstance().isDualSim()) {
        if (sim2Monitor != null) {
          bindCellViews(widgetView, sim2Monitor, hexFormat,
              R.id.widget_sim_2_cell_data_container,
              R.id.widget_sim_2_service_state,
              R.id.widget_sim_2_icon,
              R.id.widget_sim_2_network_type,
              R.id.widget_sim_2_ac_container,
              R.id.widget_sim_2_ac_label,
              R.id.widget_sim_2_ac,
              R.id.widget_sim_2_cid,
              R.id.widget_sim_2_rssi_container,
              R.id.widget_sim_2_rssi,
              R.id.widget_sim_2_rsrp_container,
              R.id.widget_sim_2_rsrp);
        } else {
          widgetView.setViewVisibility(R.id.widget_container_for_sim_2, View.GONE);
        }
      }
    } else {
      if (fallbackMonitor != null) {
        bindCellViews(widgetView, fallbackMonitor, hexFormat,
            R.id.widget_sim_1_cell_data_container,
            R.id.widget_sim_1_service_state,
            R.id.widget_sim_1_icon,
            R.id.widget_sim_1_network_type,
            R.id.widget_sim_1_ac_container,
            R.id.widget_sim_1_ac_label,
            R.id.widget_sim_1_ac,
            R.id.widget_sim_1_cid,
            R.id.widget_sim_1_rssi_container,
            R.id.widget_sim_1_rssi,
            R.id.widget_sim_1_rsrp_container,
            R.id.widget_sim_1_rsrp);
      } else {
        widgetView.setViewVisibility(R.id.widget_container_for_sim_1, View.GONE);
      }
    }

    // One push applies the same views to every placed widget id.
    widgetManager.updateAppWidget(ids, widgetView);
  }

  /**
   * Fills one SIM section from monitor, and the view id arguments choose which section. Views a
   * branch does not touch keep their layout defaults, because the caller builds a new RemoteViews
   * for each update.
   */
  private void bindCellViews(RemoteViews cellsContainer, CellMonitor monitor, boolean hexFormat,
      int cellDataContainerId, int serviceStateTextViewId, int simIndicatorId,
      int networkTypeTextViewId, int acLabelContainer, int acLabelId, int acId, int cidId,
      int rssiContainer, int rssiId, int rsrpContainer, int rsrpId) {

    int networkType = monitor.getNetworkType();
    // The rank is worked out before the null check but is used only when the state is in service
    // or emergency only.
    int networkTypeRank = CellUtils.getNetworkTypeRank(networkType);
    ServiceState serviceState = monitor.getServiceState();
    // Without a service state, both the cell data and the status text become invisible and nothing
    // else is set.
    if (serviceState == null) {
      cellsContainer.setViewVisibility(cellDataContainerId, View.INVISIBLE);
      cellsContainer.setViewVisibility(serviceStateTextViewId, View.INVISIBLE);
      return;
    }

    // States other than the four handled below leave the section as the layout defines it.
    switch (serviceState.getState()) {
      // Radio off and out of service both show a status string in place of the cell data.
      case ServiceState.STATE_POWER_OFF:
        cellsContainer.setViewVisibility(cellDataContainerId, View.INVISIBLE);
        cellsContainer.setViewVisibility(serviceStateTextViewId, View.VISIBLE);
        cellsContainer.setTextViewText(serviceStateTextViewId, MonitoringApplication
            .getInstance().getString(R.string.summary_info_status_radio_off));
        break;
      case ServiceState.STATE_OUT_OF_SERVICE:
        cellsContainer.setViewVisibility(cellDataContainerId, View.INVISIBLE);
        cellsContainer.setViewVisibility(serviceStateTextViewId, View.VISIBLE);
        cellsContainer.setTextViewText(serviceStateTextViewId, MonitoringApplication
            .getInstance().getString(R.string.summary_info_status_out_of_service));
        break;

      case ServiceState.STATE_IN_SERVICE:
      case ServiceState.STATE_EMERGENCY_ONLY:
        cellsContainer.setViewVisibility(cellDataContainerId, View.VISIBLE);
        cellsContainer.setViewVisibility(serviceStateTextViewId, View.INVISIBLE);

        int iconRes;
        // The icon follows the passed view id. The sim_2 id gets the SIM 2 drawable, and every
        // other id gets SIM 1, including the sim_1 id used for the fallback monitor.
        if (simIndicatorId == R.id.widget_sim_2_icon) {
          iconRes = R.drawable.ic_sim_2;
        } else {
          iconRes = R.drawable.ic_sim_1;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          cellsContainer.setImageViewResource(simIndicatorId, iconRes);
        } else {
          // Older versions cannot load vector icons into RemoteViews, so render them to a bitmap
          Drawable drawable = AppCompatDrawableManager.get().getDrawable(
              MonitoringApplication.getInstance(), iconRes);
          // The bitmap takes the drawable's intrinsic size, and setBounds makes the drawable fill
          // the whole canvas before it is drawn.
          Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
              drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
          drawable.draw(canvas);
          cellsContainer.setImageViewBitmap(simIndicatorId, bitmap);
        }

        String networkTypeName = CellUtils.getNetworkTypeName(networkType);
        cellsContainer.setTextViewText(networkTypeTextViewId, networkTypeName);
        // Inside this case the state test always holds, so visibility depends only on whether the
        // type name is empty.
        boolean isNetworkTypeVisible = (serviceState.getState() ==
            ServiceState.STATE_IN_SERVICE ||
            serviceState.getState() == ServiceState.STATE_EMERGENCY_ONLY) &&
                !"".equals(networkTypeName);
        cellsContainer.setViewVisibility(networkTypeTextViewId, isNetworkTypeVisible ?
            View.VISIBLE : View.GONE);

        SparseArray<CellSignal> cells = monitor.getCells();
        CellSignal primaryCell = null;
        // The first cell flagged primary wins, in the SparseArray's ascending key order. If no
        // cell is flagged, the sentinels below apply.
        for (int j = 0; j < cells.size(); j += 1) {
          CellSignal signal = cells.valueAt(j);
          if (signal.isPrimary()) {
            primaryCell = signal;
            break;
          }
        }

        // Without a primary cell, cid and area code are -1 and show as dashes. asu is 99 and is
        // passed to the conversions below.
        int cid = primaryCell == null ? -1 : primaryCell.getRawCid();
        int ac = primaryCell == null ? -1 : primaryCell.getAreaCode();
        int asu = primaryCell == null ? 99 : primaryCell.getAsu();
        String cidString = "-";
        String acString = "-";
        String rssiString = "-";
        // Each value defaults to a dash in white. The defaults remain on whichever of RSSI or RSRP
        // the rank hides, and on all four values when the rank matches no case.
        int rssiColor = Color.WHITE;
        String rsrpString = "-";
        int rsrpColor = Color.WHITE;

        switch (networkTypeRank) {
          // Rank 0 shows the cid in short form, the LAC label with the area code, and RSSI in dBm
          // colored by asu quality, and hides RSRP.
          case 0:
            cidString = cid == -1 ? "-" : CellUtils.formatShort(cid, hexFormat);
            cellsContainer.setViewVisibility(acLabelContainer, View.VISIBLE);
            cellsContainer.setTextViewText(acLabelId,
                MonitoringApplication.getInstance().getString(R.string.summary_info_lac_label));
            acString = ac == -1 ? "-" : CellUtils.formatHexOrDec(ac, hexFormat);
            cellsContainer.setViewVisibility(rssiContainer, View.VISIBLE);
            int dbm0 = CellUtils.getAsuToDbm(asu);
            // A conversion result of 0 means no usable value and is shown as a dash.
            rssiString = dbm0 == 0 ? "-" : Integer.toString(dbm0);
            rssiColor = SignalColors.qualityColor(asu);
            cellsContainer.setViewVisibility(rsrpContainer, View.GONE);
            break;
          case 1:
          // Ranks 1 and 2 take the same steps as rank 0.
          case 2:
            cidString = cid == -1 ? "-" : CellUtils.formatShort(cid, hexFormat);
            cellsContainer.setViewVisibility(acLabelContainer, View.VISIBLE);
            cellsContainer.setTextViewText(acLabelId,
                MonitoringApplication.getInstance().getString(R.string.summary_info_lac_label));
            acString = ac == -1 ? "-" : CellUtils.formatHexOrDec(ac, hexFormat);
            cellsContainer.setViewVisibility(rssiContainer, View.VISIBLE);
            int dbm1 = CellUtils.getAsuToDbm(asu);
            rssiString = dbm1 == 0 ? "-" : Integer.toString(dbm1);
            rssiColor = SignalColors.qualityColor(asu);
            cellsContainer.setViewVisibility(rsrpContainer, View.GONE);
            break;
          case 3:
            // Rank 3 shows the cid in int form and hides the area code row. Its RSSI row shows the
            // normalized asu, colored by level, where 0 becomes a dash.
            cidString = cid == -1 ? "-" : CellUtils.formatInt(cid, hexFormat);
            cellsContainer.setViewVisibility(acLabelContainer, View.GONE);
            cellsContainer.setViewVisibility(rssiContainer, View.VISIBLE);
            int asuNormalized = CellUtils.normalizeAsu(asu);
            rssiString = asuNormalized == 0 ? "-" : Integer.toString(asuNormalized);
            rssiColor = SignalColors.levelColor(asu);
            cellsContainer.setViewVisibility(rsrpContainer, View.GONE);
            break;
          case 4:
            // Rank 4 shows the cid in pair form, the TAC label with the area code, and RSRP in
            // place of RSSI, colored by its dBm value.
            cidString = cid == -1 ? "-" : CellUtils.formatPair(cid, hexFormat);
            cellsContainer.setViewVisibility(acLabelContainer, View.VISIBLE);
            cellsContainer.setTextViewText(acLabelId,
                MonitoringApplication.getInstance().getString(R.string.summary_info_tac_label));
            acString = ac == -1 ? "-" : CellUtils.formatIntOrHex(ac, hexFormat);
            cellsContainer.setViewVisibility(rssiContainer, View.GONE);
            cellsContainer.setViewVisibility(rsrpContainer, View.VISIBLE);
            // Integer.MAX_VALUE marks an unknown RSRP, both when there is no primary cell and when
            // getRsrp returns it, and shows as a dash. A reading of -95 prints "-95".
            int rsrp = primaryCell == null ? Integer.MAX_VALUE : primaryCell.getRsrp();
            rsrpString = rsrp == Integer.MAX_VALUE ? "-" : Integer.toString(rsrp);
            rsrpColor = SignalColors.dbmColor(rsrp);
            break;
        }
        // All texts and colors are written for every rank, so hidden views also receive the dash
        // defaults.
        cellsContainer.setTextViewText(cidId, cidString);
        cellsContainer.setTextViewText(acId, acString);
        cellsContainer.setTextViewText(rssiId, rssiString);
        cellsContainer.setTextColor(rssiId, rssiColor);
        cellsContainer.setTextViewText(rsrpId, rsrpString);
        cellsContainer.setTextColor(rsrpId, rsrpColor);
        break;
    }
  }
}
