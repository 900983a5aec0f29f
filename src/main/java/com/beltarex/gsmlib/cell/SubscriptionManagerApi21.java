/*
 * Hands the given manager to the base constructor and adds no behaviour of its own.
 */
package com.beltarex.gsmlib.cell;

import android.telephony.SubscriptionManager;

/**
 * SubscriptionManagerWrapper for API 21, where the manager is built by reflection.
 */
class SubscriptionManagerApi21 extends SubscriptionManagerWrapper {
    SubscriptionManagerApi21(SubscriptionManager subscriptionManager) {
        super(subscriptionManager);
    }
}
