/*
 * Drives the home-screen widget through Robolectric's widget shadow. Each test places a widget,
 * feeds a cell, and starts and stops the monitoring service. It then reads the rendered views back
 * to check which containers show and what they say. SimSlots is static and shared with the
 * service, so it is reset before and after every test to keep slot state from leaking between
 * tests.
 */
package com.beltarex.gsmlib.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beltarex.gsmlib.CellFeed;
import com.beltarex.gsmlib.service.MonitoringService;
import com.beltarex.gsmlib.ui.activities.MonitoringBaseActivity;
import com.beltarex.gsmlib.util.SignalColors;
import com.beltarex.gsmlib.util.SimSlots;
import com.beltarex.gsmsignalmonitoring.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
  private Application app;
  private AppWidgetManager widgets;
  private int widgetId;

  /**
   * Each test gets a freshly created widget with the real layout. Resetting SimSlots first keeps
   * state from an earlier test out of the first render.
   */
  @Before public void placeWidget() {
    app = RuntimeEnvironment.getApplication();
    SimSlots.reset();
    widgets = AppWidgetManager.getInstance(app);
    widgetId = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.widget_layout);
  }

  @After public void reset() {
    SimSlots.reset();
  }

  /**
   * Looks the view up in the widget's current rendering, so every call sees the latest update.
   */
  private View view(int id) {
    return shadowOf(widgets).getViewFor(widgetId).findViewById(id);
  }

  private String text(int id) {
    return ((TextView) view(id)).getText().toString();
  }

  @Test public void showsNoDataWhileTheServiceIsOffAndTheFedCellWhileItRuns() {
    assertEquals(View.VISIBLE, view(R.id.widget_message).getVisibility());
    assertEquals(app.getString(R.string.widget_msg_no_data), text(R.id.widget_message));

    // The cell is fed before the service starts, so the service's first update can show it.
    CellFeed.gsm(1234, 77, -73);
    ServiceController<MonitoringService> service = Robolectric.buildService(MonitoringService.class).create();
    // Runs whatever the service queued on the main looper before the widget is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.GONE, view(R.id.widget_message).getVisibility());
    assertEquals(View.VISIBLE, view(R.id.widget_container_for_sim_1).getVisibility());
    assertEquals(View.GONE, view(R.id.widget_container_for_sim_2).getVisibility());
    assertEquals("EDGE", text(R.id.widget_sim_1_network_type));
    assertEquals("1234", text(R.id.widget_sim_1_cid));
    assertEquals("LAC", text(R.id.widget_sim_1_ac_label));
    assertEquals("77", text(R.id.widget_sim_1_ac));
    assertEquals("-73", text(R.id.widget_sim_1_rssi));
    // -73 dBm is (-73 + 113) / 2 = 20 ASU, so the RSSI takes the quality colour of 20.
    assertEquals(SignalColors.qualityColor(20), ((TextView) view(R.id.widget_sim_1_rssi)).getCurrentTextColor());
    // A GSM cell has no RSRP, so that row stays hidden.
    assertEquals(View.GONE, view(R.id.widget_sim_1_rsrp_container).getVisibility());

    service.destroy();
    // Destroying the service alone brings the message back and hides the data, with no idle
    // needed.
    assertEquals(View.VISIBLE, view(R.id.widget_message).getVisibility());
    assertEquals(View.GONE, view(R.id.widget_container).getVisibility());
  }

  @Test public void aTapOpensTheMainScreen() {
    // Tapping the widget root fires its click intent, and idling lets the started activity be
    // recorded.
    view(R.id.widget).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(MonitoringBaseActivity.class.getName(), started.getComponent().getClassName());
    // The flags must match exactly, so any extra flag fails the test.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
  }
}
