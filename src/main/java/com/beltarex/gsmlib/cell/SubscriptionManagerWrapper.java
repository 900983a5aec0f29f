/*
 * Package-private base holding one SubscriptionManager. The field is set once in the constructor
 * and read directly, as a final field, by code in the same package.
 */
package com.beltarex.gsmlib.cell;

import android.telephony.SubscriptionManager;

/**
 * Holds the SubscriptionManager that TelephonyWrapper maps slot indexes to subscription ids with.
 * SubscriptionManagerFactory makes the form that fits the API level.
 */
abstract class SubscriptionManagerWrapper {
    final SubscriptionManager subscriptionManager;

    SubscriptionManagerWrapper(SubscriptionManager subscriptionManager) {
        this.subscriptionManager = subscriptionManager;
    }
}
