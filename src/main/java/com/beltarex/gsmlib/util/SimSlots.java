/*
 * Detects whether the device has two SIM slots, which slots hold a ready SIM and which slot is
 * active. The result is kept in a lazily built singleton until reset drops it. getInstance probes
 * by API level: SubscriptionManager from API 22, reflective TelephonyManager calls on API 21, and
 * on older releases a chain of reflective multi-SIM calls where each failure moves on to the next.
 * It then picks the active slot from the two presence flags, asking for the default subscription
 * when both SIMs are in.
 */
package com.beltarex.gsmlib.util;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;
import com.beltarex.gsmlib.app.MonitoringApplication;

import java.lang.reflect.Method;

public final class SimSlots {
    private static SimSlots instance;

    /**
     * -1 when no slot is usable, otherwise 0 or 1.
     */
    private int activeSlot;
    private boolean dualSim;
    /**
     * Null means unknown; a null sim2Present after probing is handled as a single-SIM device.
     */
    private Boolean sim1Present;
    private Boolean sim2Present;

    private SimSlots() {
        activeSlot = -1;
    }

    public static SimSlots getInstance() {
        if (instance == null) {
            instance = new SimSlots();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager subscriptionManager;

                subscriptionManager = (SubscriptionManager) (MonitoringApplication.getInstance()
                            .getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE));
                // Slot 0 counts as present when it has an active subscription.
                SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
                instance.sim1Present = subscriptionInfo != null;
                // On a single-SIM device slot 1 is never queried, which leaves sim2Present null
                // for the single-SIM branch below.
                instance.dualSim = subscriptionManager.getActiveSubscriptionInfoCountMax() > 1;
                if (instance.dualSim) {
                    subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1);
                    instance.sim2Present = subscriptionInfo != null;
                }
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                TelephonyManager telephonyManager = (TelephonyManager) MonitoringApplication.getInstance()
                        .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

                // invokeNoArg only finds methods declared on the runtime class; if the lookup
                // fails, the default 0 makes the device single-SIM.
                int phoneCount = (Integer) Reflection.invokeNoArg(telephonyManager, "getPhoneCount", 0);
                instance.dualSim = phoneCount > 1;

                // A failed lookup returns 0, which is not SIM_STATE_READY, so the slot counts as
                // absent.
                int simState = (Integer)Reflection.invokeWithArg(telephonyManager, "getSimState", int.class, 0, 0);
                instance.sim1Present = simState == TelephonyManager.SIM_STATE_READY;
                if (instance.dualSim) {
                    simState = (Integer)Reflection.invokeWithArg(telephonyManager, "getSimState", int.class, 1, 0);
                    instance.sim2Present = simState == TelephonyManager.SIM_STATE_READY;
                }
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) MonitoringApplication.getInstance()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Below API 21, slot 0 starts from the public state and is overwritten by
                // whichever probe below succeeds.
                instance.sim1Present = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
                Object slot0Manager;
                // If every probe fails this stays null, which makes dualSim false at the end.
                instance.sim2Present = null;
                try {
                    slot0Manager = Reflection.invokeStatic("android.telephony.MultiSimTelephonyManager",
                            "getDefault", int.class, 0, null);
                    Object slot1Manager = Reflection.invokeStatic("android.telephony.MultiSimTelephonyManager",
                            "getDefault", int.class, 1, null);
                    // Two equal results, including both null when the class or method is absent,
                    // mean there are no separate managers per slot. The exception then sends
                    // control to the getSimStateGemini fallback.
                    if (slot0Manager == slot1Manager) {
                        throw new RuntimeException("MultiSimTelephonyManager is same for both SIM slots");
                    }
                    instance.sim1Present = queryGeminiSimState(0);
                    instance.sim2Present = queryGeminiSimState(1);
                } catch (RuntimeException e) {
                    try {
                        instance.sim1Present = querySimState("getSimStateGemini", 0);
                        instance.sim2Present = querySimState("getSimStateGemini", 1);
                    } catch (SimStateException e1) {
                        try {
                            instance.sim1Present = querySimState("getSimState", 0);
                            instance.sim2Present = querySimState("getSimState", 1);
                        } catch (SimStateException e2) {
                            // When all probes fail, the flags keep the values last assigned to
                            // them.
                            Crashlytics.logException(new Exception("SIM states unknown"));
                        }
                    }
                } catch (SimStateException e) {
                    // The same fallback chain as above, reached when queryGeminiSimState fails
                    // with a SimStateException.
                    try {
                        instance.sim1Present = querySimState("getSimStateGemini", 0);
                        instance.sim2Present = querySimState("getSimStateGemini", 1);
                    } catch (SimStateException e1) {
                        try {
                            instance.sim1Present = querySimState("getSimState", 0);
                            instance.sim2Present = querySimState("getSimState", 1);
                        } catch (SimStateException e2) {
                            Crashlytics.logException(new Exception("SIM states unknown"));
                        }
                    }
                }
                // Dual SIM is inferred only from obtaining a second-slot state.
                instance.dualSim = instance.sim2Present != null;
            }

            // Single SIM or an unknown second slot: slot 0 is active only if its SIM is ready.
            if (instance.sim2Present == null) { //Single SIM
                if (instance.sim1Present) {
                    instance.activeSlot = 0;
                } else {
                    instance.activeSlot = -1;
                }
            } else if (instance.sim1Present && instance.sim2Present) { //Both SIMs are inserted
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    SubscriptionManager subscriptionManager;

                    subscriptionManager = (SubscriptionManager) (MonitoringApplication.getInstance()
                            .getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE));
                    // -1 marks an unresolved default subscription; the slot then stays -1 and is
                    // replaced by 0 below.
                    int subId = -1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        subId = SubscriptionManager.getDefaultSubscriptionId();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        // On API 22–23 the default id comes from a reflective getDefaultSubId, and
                        // a failed lookup gives -1.
                        subId = (Integer)Reflection.invokeNoArg(subscriptionManager, "getDefaultSubId", -1);
                    }
                    if (subId != -1) {
                        android.telephony.SubscriptionInfo info = subscriptionManager.getActiveSubscriptionInfo(subId);
                        // Slot indices other than 0 and 1 are ignored, which leaves -1, as does a
                        // default id that no active subscription holds.
                        int simSlotIndex = info == null ? -1 : info.getSimSlotIndex();
                        if (simSlotIndex == 0 || simSlotIndex == 1) {
                            instance.activeSlot = simSlotIndex;
                        }
                    }
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    TelephonyManager telephonyManager = (TelephonyManager) MonitoringApplication.getInstance()
                            .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    // API 21 uses long subscription ids and maps one to a slot through a
                    // reflective static getSlotId.
                    long subId = (Long) Reflection.invokeNoArg(telephonyManager, "getDefaultSubscription", -1L);
                    if (subId != -1) {
                        int simSlotIndex = (Integer)Reflection.invokeStatic("android.telephony.SubscriptionManager", "getSlotId",
                                long.class, subId, -1);
                        if (simSlotIndex == 0 || simSlotIndex == 1) {
                            instance.activeSlot = simSlotIndex;
                        }
                    }
                }
                // When the default cannot be resolved, slot 0 is assumed, and the device model and
                // SDK level are logged.
                if (instance.activeSlot == -1) {
                    Throwable t = new Throwable("Unable to define active SIM slot index.",
                            new Exception("Model: " + Build.MODEL + ". Android: " + Build.VERSION.SDK_INT));
                    Crashlytics.logException(t);
                    instance.activeSlot = 0;
                }
            } else if (!instance.sim1Present && instance.sim2Present) {
                instance.activeSlot = 1;
            } else if (instance.sim1Present && !instance.sim2Present) {
                instance.activeSlot = 0;
            } else { //sim1Present == sim2Present == false
                instance.activeSlot = -1;
            }
        }
        return instance;
    }

    /**
     * The next getInstance call probes all slots again.
     */
    public static void reset() {
        instance = null;
    }

    public boolean isDualSim() {
        return dualSim;
    }

    /**
     * Comparing with Boolean.TRUE treats null (unknown) as absent; slots other than 0 and 1 always
     * report absent.
     */
    public boolean isSimPresent(int slotIndex) {
        switch (slotIndex) {
            case 0:
                return sim1Present == Boolean.TRUE;
            case 1:
                return sim2Present == Boolean.TRUE;
        }
        return false;
    }

    public int getActiveSlot() {
        return activeSlot;
    }

    //* SIM states

    private static Boolean querySimState(String methodName, int subscriptionId) throws SimStateException {
        // Calls the public int-argument method named methodName (getMethod also finds inherited
        // ones) on the telephony service. The result, parsed from its string form, is compared
        // with SIM_STATE_READY, and a null result gives null. Any failure becomes a
        // SimStateException carrying the method name.
        TelephonyManager telephonyManager = (TelephonyManager)(MonitoringApplication.getInstance()
                .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
        try {
            Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
            Method simState = telephonyClass.getMethod(methodName, int.class);
            Object response = simState.invoke(telephonyManager, subscriptionId);

            return response != null ?
                    Integer.parseInt(response.toString()) == TelephonyManager.SIM_STATE_READY :
                    null;
        } catch (Exception e) {
            throw new SimStateException(methodName);
        }
    }

    /**
     * A ClassCastException from the cast below reaches getInstance as a RuntimeException. A null
     * manager instead fails inside the try and becomes a SimStateException with no message.
     */
    private static Boolean queryGeminiSimState(int slotIndex) throws SimStateException {
        Object manager;
        TelephonyManager telephonyManager;
        manager = Reflection.invokeStatic("android.telephony.MultiSimTelephonyManager",
                "getDefault", int.class, slotIndex, null);
        telephonyManager = (TelephonyManager)manager;
        try {
            return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            throw new SimStateException(null);
        }
    }

    //* Exceptions

    private static class SimStateException extends Exception {
        /**
         * Checked marker for a failed SIM-state probe; the message is the method name or null.
         */
        SimStateException(String methodName) {
            super(methodName);
        }
    }
}
