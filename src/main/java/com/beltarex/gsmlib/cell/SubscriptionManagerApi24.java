/*
 * Stores the manager through the base constructor; this subclass defines nothing further.
 */
package com.beltarex.gsmlib.cell;

import android.telephony.SubscriptionManager;

/**
 * SubscriptionManagerWrapper for API 24 and later.
 */
class SubscriptionManagerApi24 extends SubscriptionManagerWrapper {
    SubscriptionManagerApi24(SubscriptionManager subscriptionManager) {
        super(subscriptionManager);
    }
}
