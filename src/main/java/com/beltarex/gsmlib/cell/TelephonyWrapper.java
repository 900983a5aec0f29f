/*
 * Answers telephony queries for one SIM. In single-SIM mode each query calls the public
 * TelephonyManager method on the inherited telephonyManager field. In dual-SIM mode it calls
 * per-subscription overloads by reflection, with a long parameter on API 21 and an int parameter
 * from API 22. Those reflective calls take their argument from getSubscriptionId, which maps the
 * stored subscriptionId through the SubscriptionManager wrapper made in the constructor.
 * getAllCellInfo instead passes the stored value straight to a Method cached when the class loads.
 * A failed lookup yields NETWORK_TYPE_UNKNOWN, null or false rather than an exception.
 */
package com.beltarex.gsmlib.cell;

import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;
import com.beltarex.gsmlib.util.Reflection;
import com.beltarex.gsmlib.util.SimSlots;

import java.lang.reflect.Method;
import java.util.List;

class TelephonyWrapper extends TelephonyProvider {
    /**
     * Static, so it is looked up once in the block below and shared by every instance.
     */
    private static Method getAllCellInfoMethod;

    static {
        // The long overload is only looked up on Lollipop (API 21). If neither overload exists,
        // the field stays null, and dual-SIM getAllCellInfo then returns null.
        try { //Same method with different parameter type
            // getDeclaredMethod is used because the overload is not public; the int form is tried
            // first on every API level.
            getAllCellInfoMethod = TelephonyManager.class.getDeclaredMethod("getAllCellInfo", int.class);
        } catch (NoSuchMethodException e) {
            try {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    getAllCellInfoMethod = TelephonyManager.class.getDeclaredMethod("getAllCellInfo", long.class);
                }
            } catch (NoSuchMethodException ex) {
                getAllCellInfoMethod = null;
            }
        }
    }

    /**
     * Given at construction. getAllCellInfo passes it unchanged, while the other dual-SIM queries
     * first pass it through getSubscriptionId.
     */
    private final int subscriptionId;
    private final boolean dualSim;
    /**
     * getSubscriptionId accepts a null value here: it logs it and returns INVALID_SUBSCRIPTION_ID.
     */
    private SubscriptionManagerWrapper subscriptionWrapper;

    TelephonyWrapper(int subscriptionId, boolean isDualSim) {
        this.subscriptionId = subscriptionId;
        dualSim = isDualSim;
        subscriptionWrapper = SubscriptionManagerFactory.create();
    }

    @Override
    public void listen(PhoneStateListener listener, int flags) {
        telephonyManager.listen(listener, flags);
    }

    /**
     * Ignores dualSim and always queries the default subscription; it returns null below API 17,
     * where getAllCellInfo does not exist.
     */
    @Override
    public List<CellInfo> getCellInfo() {
        List<CellInfo> list = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            list = telephonyManager.getAllCellInfo();
        }
        return list;
    }

    /**
     * Single-SIM on API 17+ uses the public call. Dual-SIM, or single-SIM on older releases, uses
     * the cached overload with the raw subscriptionId. An exception from invoke is logged to
     * Crashlytics and, like a missing overload, gives null.
     */
    @Override
    public List<CellInfo> getAllCellInfo() {
        if (!dualSim && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return telephonyManager.getAllCellInfo();
        } else if (getAllCellInfoMethod != null) {
            try {
                return (List<CellInfo>)getAllCellInfoMethod.invoke(telephonyManager, subscriptionId);
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("deprecation")
    public List<NeighboringCellInfo> getNeighboringCells() {
        // Neighboring cells are reported only in single-SIM mode; dual-SIM always gets null.
        if (!dualSim) {
            return telephonyManager.getNeighboringCellInfo();
        }
        return null;
    }

    /**
     * Prefers the data network type and falls back to the voice network type when it is
     * NETWORK_TYPE_UNKNOWN, so UNKNOWN is returned only when both report it.
     */
    @Override
    public int getNetworkType() {
        int networkType = getRawNetworkType();
        if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            networkType = getVoiceNetworkType();
        }
        return networkType;
    }

    private int getRawNetworkType() {
        if (!dualSim) {
            return telephonyManager.getNetworkType();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The Integer cast relies on invokeWithArg returning the NETWORK_TYPE_UNKNOWN default
            // on any failure, so a missing overload never produces null here.
            return (Integer)Reflection.invokeWithArg(telephonyManager, "getNetworkType", int.class, getSubscriptionId(), TelephonyManager.NETWORK_TYPE_UNKNOWN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return (Integer)Reflection.invokeWithArg(telephonyManager, "getNetworkType", long.class, getSubscriptionId(), TelephonyManager.NETWORK_TYPE_UNKNOWN);
        }
        return TelephonyManager.NETWORK_TYPE_UNKNOWN;
    }

    private int getVoiceNetworkType() {
        if (!dualSim) {
            // The public getVoiceNetworkType exists from API 24; single-SIM on older releases
            // reports unknown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return telephonyManager.getVoiceNetworkType();
            } else {
                return TelephonyManager.NETWORK_TYPE_UNKNOWN;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return (Integer) Reflection.invokeWithArg(telephonyManager, "getVoiceNetworkType", int.class, getSubscriptionId(), TelephonyManager.NETWORK_TYPE_UNKNOWN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return (Integer) Reflection.invokeWithArg(telephonyManager, "getVoiceNetworkType", long.class, getSubscriptionId(), TelephonyManager.NETWORK_TYPE_UNKNOWN);
        }
        return TelephonyManager.NETWORK_TYPE_UNKNOWN;
    }

    /**
     * Returns the registered network's numeric operator code, or null when no branch applies or
     * the reflective lookup fails. API 24+ uses the int overload of getNetworkOperator, API 22–23
     * a separately named getNetworkOperatorForSubscription, and API 21 the long overload.
     */
    @Override
    public String getOperatorNumeric() {
        String mccMnc = null;
        if (!dualSim) {
            mccMnc = telephonyManager.getNetworkOperator();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return (String) Reflection.invokeWithArg(telephonyManager, "getNetworkOperator", int.class, getSubscriptionId(), null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mccMnc = (String)Reflection.invokeWithArg(telephonyManager, "getNetworkOperatorForSubscription", int.class, getSubscriptionId(), null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mccMnc = (String)Reflection.invokeWithArg(telephonyManager, "getNetworkOperator", long.class, getSubscriptionId(), null);
        }
        return mccMnc;
    }

    @Override
    public String getOperatorName() {
        String name = null;
        if (!dualSim) {
            name = telephonyManager.getNetworkOperatorName();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            name = (String)Reflection.invokeWithArg(telephonyManager, "getNetworkOperatorName", int.class, getSubscriptionId(), null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            name = (String)Reflection.invokeWithArg(telephonyManager, "getNetworkOperatorName", long.class, getSubscriptionId(), null);
        }
        return name;
    }

    @Override
    public boolean isNetworkRoaming() {
        // False is both the dual-SIM result below API 21 and the default when the reflective call
        // fails.
        boolean roaming = false;
        if (!dualSim) {
            roaming = telephonyManager.isNetworkRoaming();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            roaming = (Boolean)Reflection.invokeWithArg(telephonyManager, "isNetworkRoaming", int.class, getSubscriptionId(), false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return (Boolean)Reflection.invokeWithArg(telephonyManager, "isNetworkRoaming", long.class, getSubscriptionId(), false);
        }
        return roaming;
    }

    /**
     * Maps the stored subscriptionId through SubscriptionManager's getSubId, which returns an
     * array, and uses its first element. On API 21 the array is long[], and its first value is
     * narrowed to int. A null wrapper, a failed lookup (whose default array holds
     * INVALID_SUBSCRIPTION_ID) or an API below 21 gives INVALID_SUBSCRIPTION_ID.
     */
    int getSubscriptionId() {
        if (subscriptionWrapper == null) {
            // Calling SimSlots.getInstance builds the SimSlots singleton if it does not exist yet.
            Crashlytics.logException(new Exception("SubscriptionManagerWrapper is null. " +
                    "Dual SIM phone: " + SimSlots.getInstance().isDualSim()));
            return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        }
        SubscriptionManager subscriptionManager = subscriptionWrapper.subscriptionManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            int[] subId = (int[]) Reflection.invokeWithArg(subscriptionManager, "getSubId",
                    int.class, subscriptionId, new int[] {SubscriptionManager.INVALID_SUBSCRIPTION_ID});
            return subId != null ? subId[0] : SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long[] subId = (long[]) Reflection.invokeWithArg(subscriptionManager, "getSubId",
                    int.class, subscriptionId, new long[] {SubscriptionManager.INVALID_SUBSCRIPTION_ID});
            return subId != null ? (int)subId[0] : SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        }
        return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    }
}
