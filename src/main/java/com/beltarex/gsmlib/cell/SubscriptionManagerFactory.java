/*
 * Picks the SubscriptionManagerWrapper that matches the running API level. API 24 and up, and API
 * 22 to 23, wrap the manager from SubscriptionManager.from, while API 21 wraps an instance built
 * reflectively. Older releases get null, which callers must handle.
 */
package com.beltarex.gsmlib.cell;

import android.annotation.TargetApi;
import android.telephony.SubscriptionManager;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.util.Reflection;

class SubscriptionManagerFactory {

    static SubscriptionManagerWrapper create() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return new SubscriptionManagerApi24(getDefaultManager());
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            return new SubscriptionManagerApi22(getDefaultManager());
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return new SubscriptionManagerApi21(getReflectiveManager());
        }

        return null;
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private static SubscriptionManager getReflectiveManager() {
        return (SubscriptionManager) Reflection.createInstance("android.telephony.SubscriptionManager", (Object) null);
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
    private static SubscriptionManager getDefaultManager() {
        return SubscriptionManager.from(MonitoringApplication.getInstance());
    }
}
