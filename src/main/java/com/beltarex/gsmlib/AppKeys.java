/*
 * Fixes the build's store as a compile-time constant. AD_KEY and key are aliases holding that same
 * value.
 */
package com.beltarex.gsmlib;

import com.beltarex.gsmlib.util.AdUnitIds;

/**
 * The store this build is made for. It picks the ad unit, the store links and the key sent with
 * analytics events.
 */
public final class AppKeys {
    public static final AdUnitIds.Store STORE = AdUnitIds.Store.EGooglePlay;
    public static final AdUnitIds.Store AD_KEY = STORE;
    public static final AdUnitIds.Store key = STORE;
}
