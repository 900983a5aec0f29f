/*
 * Application class that starts crash reporting, whose annotation lists the fields each report
 * carries, and hands out analytics trackers that are built on the first request and cached per
 * TrackerName.
 */
package com.beltarex.gsmsignalmonitoring;


import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.beltarex.gsmlib.app.MonitoringApplication;

import java.util.HashMap;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

// Reports configuration
@ReportsCrashes(
        customReportContent = { ReportField.USER_CRASH_DATE, ReportField.APP_VERSION_NAME, ReportField.APP_VERSION_CODE,
                ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.STACK_TRACE, ReportField.CRASH_CONFIGURATION,
                ReportField.SHARED_PREFERENCES },
        formUri = "http://crashreports.example/acra_reports/reports_gsm.php",
        formKey = "")

public class GSMApplication extends MonitoringApplication {

    HashMap trackers = new HashMap();

    @Override
    public void onCreate() {
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        // ACRA.init runs before super.onCreate so that failures during the base class's startup
        // are already reported.
        super.onCreate();
    }

    /**
     * Gets the {@link Tracker} for the given name, creating it on first use.
     * @return tracker
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        // Synchronized so that two threads asking for the same name at once cannot both build a
        // tracker. APP_TRACKER uses a tracking id, GLOBAL_TRACKER uses an XML config, and every
        // other name falls through to the ecommerce config.
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker;
            if( trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker("UA-XXXXXXX-X");
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(R.xml.global_tracker);
            } else {
                tracker = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            trackers.put(trackerId, tracker);
        }
        return (Tracker) trackers.get(trackerId);
    }

}
