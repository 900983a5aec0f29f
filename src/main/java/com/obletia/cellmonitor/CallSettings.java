/*
 * Mutable settings holder that its user fills in field by field. Only the package name is fixed at
 * construction, and clientInfo joins it with the Android API level and the device model.
 */
package com.obletia.cellmonitor;

import android.content.Context;
import android.os.Build;

/**
 * How the engine reaches the gateway: the server list, the credentials and the default period of
 * the profile and upload timers.
 */
public final class CallSettings {

    /**
     * Gateway base URLs, tried in turn.
     */
    public String[] baseUrl = new String[0];
    public long defaultPeriod;
    public int connectTimeout;
    public int readTimeout;
    /**
     * Basic-authentication user and key; no user sends no credentials.
     */
    public String authName;
    public String authKey;

    private final String packageName;

    public CallSettings(Context context) {
        this.packageName = context.getPackageName();
    }

    /**
     * Identifies the client to the gateway.
     */
    public String clientInfo() {
        // A package a.b on API 30 gives "a.b; ANDROID_30; " followed by the model name.
        return packageName + "; ANDROID_" + Build.VERSION.SDK_INT + "; " + Build.MODEL;
    }
}
