/*
 * Gives per-slot telephony access on dual-SIM devices whose TelephonyManager exposes hidden Gemini
 * methods. Six methods are looked up once in a static block. isSupported, which
 * TelephonyProviderFactory checks before trying DualSimTelephony, is true only when every one was
 * found. The operator, network type, neighbouring cell and listen calls pass the slot and wrap any
 * failure in an IllegalStateException with only the message. Roaming comes from the default
 * TelephonyManager, and both CellInfo methods return null.
 */
package com.beltarex.gsmlib.cell;

import android.telephony.CellInfo;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Dual-SIM Gemini
 */

class GeminiTelephony extends TelephonyProvider {
    private static Method getDefaultSimMethod;
    private static Method getNetworkOperatorMethod;
    private static Method getNetworkOperatorNameMethod;
    private static Method getNetworkTypeMethod;
    private static Method getNeighboringCellInfoMethod;
    private static Method listenMethod;

    private final int slot;

    static {
        try {
            // getDefaultSim only has to exist for isSupported to pass; it is never invoked in this
            // class.
            getDefaultSimMethod = TelephonyManager.class.getDeclaredMethod("getDefaultSim");

            getNetworkOperatorMethod = TelephonyManager.class.getDeclaredMethod(
                    "getNetworkOperatorGemini", new Class[]{int.class});

            getNetworkOperatorNameMethod = TelephonyManager.class.getDeclaredMethod(
                    "getNetworkOperatorNameGemini", new Class[]{int.class});

            getNetworkTypeMethod = TelephonyManager.class.getDeclaredMethod(
                    "getNetworkTypeGemini", new Class[]{int.class});

            getNeighboringCellInfoMethod = TelephonyManager.class.getDeclaredMethod(
                    "getNeighboringCellInfoGemini", new Class[]{int.class});

            listenMethod = TelephonyManager.class.getDeclaredMethod(
                    "listenGemini", new Class[]{PhoneStateListener.class, int.class, int.class});
        } catch (NoSuchMethodException e) {
            getDefaultSimMethod = null;
            getNetworkOperatorMethod = null;
            getNetworkOperatorNameMethod = null;
            getNetworkTypeMethod = null;
            getNeighboringCellInfoMethod = null;
            listenMethod = null;
        }
    }

    GeminiTelephony(int slot) {
        super();
        this.slot = slot;
    }

    static boolean isSupported() {
        return getDefaultSimMethod != null &&
                getNetworkOperatorMethod != null &&
                getNetworkOperatorNameMethod != null &&
                getNetworkTypeMethod != null &&
                getNeighboringCellInfoMethod != null &&
                listenMethod != null;
    }

    @Override
    public void listen(PhoneStateListener listener, int events) {
        try {
            assert listenMethod != null;
            // The argument order is listener, events, slot, unlike the DualSimTelephony variant,
            // which takes the slot first.
            listenMethod.invoke(telephonyManager, listener, events, slot);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public List<NeighboringCellInfo> getNeighboringCells() {
        try {
            assert getNeighboringCellInfoMethod != null;
            Object result = getNeighboringCellInfoMethod.invoke(telephonyManager, slot);
            // Anything other than a List, including null, becomes null, which CellMonitor treats
            // as no neighbours.
            if (result instanceof List<?>) {
                return (List<NeighboringCellInfo>) result;
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public int getNetworkType() {
        try {
            assert getNetworkTypeMethod != null;
            // The boxed result is unboxed. A null result would surface through the catch as
            // IllegalStateException.
            return (int) getNetworkTypeMethod.invoke(telephonyManager, slot);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public String getOperatorNumeric() {
        try {
            assert getNetworkOperatorMethod != null;
            return (String) getNetworkOperatorMethod.invoke(telephonyManager, slot);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public String getOperatorName() {
        try {
            assert getNetworkOperatorNameMethod != null;
            return (String) getNetworkOperatorNameMethod.invoke(telephonyManager, slot);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public boolean isNetworkRoaming() {
        // Not slot-specific: both slots report the default TelephonyManager's roaming state.
        return telephonyManager.isNetworkRoaming();
    }

    @Override
    public List<CellInfo> getCellInfo() {
        // There is no CellInfo support on this path. Both list methods return null, so
        // CellMonitor's registered-cell lookup and its CellInfo-based network type and operator
        // fallbacks find nothing.
        return null;
    }

    @Override
    public List<CellInfo> getAllCellInfo() {
        return null;
    }

}
