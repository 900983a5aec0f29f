/*
 * Application subclass that runs the inherited startup, then registers Crashlytics crash reporting
 * through Fabric.
 */
package com.beltarex.gsmsignalmonitoring.app;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.beltarex.gsmlib.app.MonitoringApplication;

public class GSMApplication extends MonitoringApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }
}
