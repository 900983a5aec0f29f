/*
 * Like the other API variants, it only passes the manager to the base class.
 */
package com.beltarex.gsmlib.cell;

import android.telephony.SubscriptionManager;

/**
 * SubscriptionManagerWrapper for API 22 and 23.
 */
class SubscriptionManagerApi22 extends SubscriptionManagerWrapper {
    SubscriptionManagerApi22(SubscriptionManager subscriptionManager) {
        super(subscriptionManager);
    }
}
