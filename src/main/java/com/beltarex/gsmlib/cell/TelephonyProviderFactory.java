/*
 * Chooses the TelephonyProvider for a subscription. On Lollipop and later it returns a
 * TelephonyWrapper told whether the device is dual-SIM. Before that it returns a plain wrapper on
 * single SIM, and otherwise tries the Gemini methods, then the Ds methods, then a dual-SIM
 * TelephonyWrapper. subId is passed to the vendor classes as their slot index.
 */
package com.beltarex.gsmlib.cell;

import com.beltarex.gsmlib.util.SimSlots;

final class TelephonyProviderFactory {

    static TelephonyProvider create(int subId) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return new TelephonyWrapper(subId, SimSlots.getInstance().isDualSim());
        }

        if (!SimSlots.getInstance().isDualSim()) {
            return new TelephonyWrapper(subId, false);
        }

        if (GeminiTelephony.isSupported()) {
            return new GeminiTelephony(subId);
        }
        if (DualSimTelephony.isSupported()) {
            return new DualSimTelephony(subId);
        }

        // Fallback when no vendor dual-SIM API is available
        return new TelephonyWrapper(subId, true);
    }

}
