/*
 * Home screen widget provider. It sends analytics events when the widget is enabled, disabled or
 * deleted, and on each update it pushes the bare widget layout with a tap handler on its root. A
 * tap sends a broadcast with the custom action "action_click" back to this same provider.
 * onReceive turns that broadcast into a click event and opens MonitoringBaseActivity. The cell
 * data in the widget is filled in by WidgetUpdater.
 */
package com.beltarex.gsmlib.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.beltarex.gsmlib.ui.activities.MonitoringBaseActivity;
import com.beltarex.gsmlib.util.Analytics;
import com.beltarex.gsmsignalmonitoring.R;

public class WidgetProvider extends AppWidgetProvider {

  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    super.onDeleted(context, appWidgetIds);
    Analytics.sendEvent("Widget", "WidgetDeleted", null);
  }

  @Override
  public void onEnabled(Context context) {
    super.onEnabled(context);
    Analytics.sendEvent("Widget", "WidgetEnabled", null);
  }

  @Override
  public void onDisabled(Context context) {
    super.onDisabled(context);
    Analytics.sendEvent("Widget", "WidgetDisabled", null);
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager,
      int[] appWidgetIds) {
    RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
        R.layout.widget_layout);
    // getClass() targets the runtime class, so a subclass receives its own click broadcasts.
    Intent intent = new Intent(context, getClass());
    intent.setAction("action_click");
    // With request code 0 and one fixed action, every widget instance shares a single
    // PendingIntent.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(
        context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    remoteViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
    appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // super runs first so that the standard widget broadcasts still reach onUpdate, onEnabled and
    // the others. The click action is not one of those and is handled below.
    super.onReceive(context, intent);
    if ("action_click".equals(intent.getAction())) {
      Analytics.sendEvent("Clicks", "WidgetOnClick", null);
      Intent openIntent = new Intent(context, MonitoringBaseActivity.class);
      // NEW_TASK is required to start an activity from a receiver context. CLEAR_TOP reuses an
      // existing MonitoringBaseActivity and drops the activities above it.
      openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
          Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(openIntent);
    }
  }
}
