package com.beltarex.gsmsignalmonitoring.app;

import sdk.kits.android.core.KitInitializer;

import com.crashreporting.kit.CrashReportingKit;
import com.beltarex.gsmlib.app.MonitoringApplication;

public class GSMApplication extends MonitoringApplication {

    @Override
    public void onCreate() {
        // Crash reporting is set up after the base application's own setup, once per process.
        super.onCreate();
        KitInitializer.initialize(this, new CrashReportingKit());
    }
}
