/*
 * Gives per-slot telephony access on pre-Lollipop dual-SIM devices whose TelephonyManager has
 * hidden methods taking a slot index. The three methods are looked up once in a static block.
 * isSupported, which TelephonyProviderFactory checks before constructing this class, is true only
 * when all three were found. Each call invokes one of them with the slot and turns any failure
 * into an IllegalStateException carrying only the message. Cell info here is not slot-specific,
 * and neighbouring cells are never reported.
 */
package com.beltarex.gsmlib.cell;

import android.annotation.TargetApi;
import android.telephony.CellInfo;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Method;
import java.util.List;

public class DualSimTelephony extends TelephonyProvider {
    private static Method getTelephonyPropertyMethod;
    private static Method isNetworkRoamingMethod;
    private static Method listenMethod;

    private final int slot;

    static {
        try {
            getTelephonyPropertyMethod = TelephonyManager.class.getDeclaredMethod(
                    "getTelephonyProperty", new Class[]{String.class, int.class, String.class});

            isNetworkRoamingMethod = TelephonyManager.class.getDeclaredMethod(
                    "isNetworkRoamingDs", new Class[]{int.class});

            listenMethod = TelephonyManager.class.getDeclaredMethod(
                    "listenDs", new Class[]{int.class, PhoneStateListener.class, int.class});
        } catch (NoSuchMethodException e) {
            getTelephonyPropertyMethod = null;
            isNetworkRoamingMethod = null;
            listenMethod = null;
        }
    }

    DualSimTelephony(int slot) {
        super();
        this.slot = slot;
    }

    static boolean isSupported() {
        return getTelephonyPropertyMethod != null &&
                isNetworkRoamingMethod != null &&
                listenMethod != null;
    }

    @Override
    public void listen(PhoneStateListener listener, int events) {
        try {
            assert listenMethod != null;
            listenMethod.invoke(telephonyManager, slot, listener, events);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public List<CellInfo> getCellInfo() {
        // Returns null below API 17, which makes CellMonitor skip its registered-cell signal
        // lookup.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 ? telephonyManager.getAllCellInfo() : null;
    }

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    public List<CellInfo> getAllCellInfo() {
        return telephonyManager.getAllCellInfo();
    }

    @Override
    public int getNetworkType() {
        try {
            assert getTelephonyPropertyMethod != null;
            // The property is expected as a name and a number separated by a colon: "LTE:13"
            // yields 13, and the default "Unknown:0" yields 0. A value with other than two parts
            // is logged to Crashlytics and returns NETWORK_TYPE_UNKNOWN. A non-numeric number ends
            // in IllegalStateException.
            String prop = (String) getTelephonyPropertyMethod.invoke(telephonyManager, "gsm.network.type", slot, "Unknown:0");

            if (!prop.contains(":") || prop.split(":").length != 2) {
                Crashlytics.logException(new Exception("Unknown network type format in TelephonyManagerWrapperDs", new Exception(prop)));
            }

            if (prop == null)
                return TelephonyManager.NETWORK_TYPE_UNKNOWN;

            String[] tokens = prop.split(":");
            if (tokens.length != 2)
                return TelephonyManager.NETWORK_TYPE_UNKNOWN;

            return Integer.valueOf(tokens[1]);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public String getOperatorNumeric() {
        try {
            assert getTelephonyPropertyMethod != null;
            // Operator values come from per-slot system properties, with an empty string as the
            // default.
            return (String) getTelephonyPropertyMethod.invoke(telephonyManager, "gsm.operator.numeric", slot, "");
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public String getOperatorName() {
        try {
            assert getTelephonyPropertyMethod != null;
            return (String) getTelephonyPropertyMethod.invoke(telephonyManager, "gsm.operator.alpha", slot, "");
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public boolean isNetworkRoaming() {
        try {
            assert isNetworkRoamingMethod != null;
            // The reflective result is unboxed to boolean.
            return (boolean) isNetworkRoamingMethod.invoke(telephonyManager, slot);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public List<NeighboringCellInfo> getNeighboringCells() {
        // Always returns null, so CellMonitor adds no neighbouring cells on its fallback path.
        return null;
    }

}
