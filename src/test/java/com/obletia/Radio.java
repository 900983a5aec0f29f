/*
 * Drives the emulated phone for tests. It sets SIM, operator, network type, service and call
 * state, cell, signal strength and data activity on Robolectric's telephony shadow, and location
 * fixes on the location shadow. Telephony changes go through onListenerThread, which delivers them
 * on the looper of the registered phone listener and waits for them. The time helpers either run
 * the main looper without moving the test clock (await, settle) or move the clock (idle,
 * startOfMinute), sleeping in real time so background threads can progress. service() and
 * profile() prepare what the SDK's service finds when it is bound or started.
 */
package com.obletia;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.obletia.service.ObletiaService;
import com.obletia.util.Clock;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the device's radio, fed through Robolectric's telephony shadow as the modem would.
 */
public final class Radio {

    public static ShadowTelephonyManager phone() {
        // Looked up on every call, so each helper works on the application's current telephony
        // shadow.
        return shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
    }

    /** SIM ready on operator plmn, camped on a network of that type (e.g. EDGE = GSM). */
    public static void network(String plmn, int networkType) {
        // Uses the same plmn as both SIM and network operator, so the phone appears to be on its
        // home network.
        phone().setSimState(TelephonyManager.SIM_STATE_READY);
        phone().setSimOperator(plmn);
        phone().setNetworkOperator(plmn);
        phone().setNetworkOperatorName("Stand-in Net");
        phone().setNetworkType(networkType);
    }

    /**
     * Runs a change that the shadow reports to the phone listener on the thread of that listener's
     * looper, where Android delivers it, and waits for it.
     */
    private static void onListenerThread(Runnable change) {
        PhoneStateListener listener = phone().getListener();
        // Reads the Handler that the listener's callback executor posts to, through the private
        // fields mExecutor and mHandler. Delivery happens on that handler's looper.
        Handler handler = listener == null ? null
                : ReflectionHelpers.getField(ReflectionHelpers.getField(listener.callback, "mExecutor"), "mHandler");
        // With no listener, or when this thread already runs the listener's looper, the change
        // runs directly on this thread.
        if (handler == null || handler.getLooper() == Looper.myLooper()) {
            change.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        handler.post(() -> {
            change.run();
            done.countDown();
        });
        // await runs the main looper while it polls. A handler on the main looper gets its task
        // run there; one on another thread runs it on that thread.
        await(() -> done.getCount() == 0);
    }

    public static void service(int state) {
        ServiceState serviceState = new ServiceState();
        // A fresh ServiceState with only its state set; its other fields keep their defaults.
        serviceState.setState(state);
        onListenerThread(() -> phone().setServiceState(serviceState));
    }

    public static void call(int state) {
        onListenerThread(() -> phone().setCallState(state));
    }

    public static void inService() {
        service(ServiceState.STATE_IN_SERVICE);
    }

    /** The shadow keeps data activity without telling listeners, so this tells them as the modem would. */
    public static void dataActivity(int activity) {
        phone().setDataActivity(activity);
        // Calls onDataActivity itself after updating the shadow, so a listener must already be
        // registered.
        onListenerThread(() -> phone().getListener().onDataActivity(activity));
    }

    public static void gsmCell(int lac, int cid) {
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(lac, cid);
        onListenerThread(() -> phone().setCellLocation(location));
    }

    public static void gsmSignal(int rssiDbm) {
        // Uses a bit error rate of 0.
        gsmSignal(rssiDbm, 0);
    }

    public static void gsmSignal(int rssiDbm, int bitErrorRate) {
        // Only the GSM part carries values; the CDMA, WCDMA, TD-SCDMA, LTE and NR parts are
        // default-constructed. The third GSM argument, the timing advance, is Integer.MAX_VALUE,
        // the value Android uses for unavailable.
        SignalStrength signal = new SignalStrength(new CellSignalStrengthCdma(),
                new CellSignalStrengthGsm(rssiDbm, bitErrorRate, Integer.MAX_VALUE), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
        onListenerThread(() -> phone().setSignalStrength(signal));
    }

    public static Location location(String provider, double lat, double lon, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        // Stamped with System.currentTimeMillis, which Robolectric's clock moves under idle, so a
        // fix made later in a test carries the later time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** A fix from the device's GPS or network provider, which must be enabled. */
    public static void fix(String provider, double lat, double lon, float accuracy) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled on every call, so a test need not enable it beforehand.
        shadowOf(manager).setProviderEnabled(provider, true);
        shadowOf(manager).simulateLocation(location(provider, lat, lon, accuracy));
    }

    /**
     * Grants the SDK's runtime permissions and creates ObletiaService, so that bindService reaches
     * it as Android would.
     */
    public static ObletiaService service() {
        Context app = RuntimeEnvironment.getApplication();
        // Granted before the service is created and bound.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ObletiaService.getRequiredPermissions());
        ObletiaService service = Robolectric.setupService(ObletiaService.class);
        // Registers the binder from a single onBind call for this component, so every later
        // bindService for the service returns that binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, ObletiaService.class), service.onBind(new Intent(app, ObletiaService.class)));
        return service;
    }

    /**
     * Leaves a fetched profile in the tracer's preferences, as an earlier run would, that measures
     * every network in 60 s windows.
     */
    public static void profile(String tracerKey) throws JSONException {
        // The stored value nests as {"profile": {"version": "1", "profile": PROFILE}}, with
        // PROFILE kept as a JSON string, not an object.
        JSONObject profile = new JSONObject().put("version", "1").put("profile", PROFILE);
        // The preferences file is named after the tracer key. commit writes it before any tracer
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(tracerKey, Context.MODE_PRIVATE).edit()
                .putString("MeasTracerProfile", new JSONObject().put("profile", profile).toString()).commit();
    }

    public static final String PROFILE = "{\"NET_LIST\":[{\"TYPE\":\"REGEXP\",\"ID\":\".*\",\"TIME_SAMPLING\":60}]}";

    /** Runs the main looper, without moving the clock, until the condition holds (at most 10 s). */
    public static boolean await(BooleanSupplier condition) {
        // At most 1000 rounds of idle plus a 10 ms sleep, about 10 s of real time. idle runs only
        // tasks already due, so the test clock stays put while other threads get real time.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        // One more idle and check after the loop, so a condition that becomes true in the last
        // round still counts. An interrupt returns false without this check.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Gives the service's worker thread and background tasks a moment, running the main looper. */
    public static void settle() {
        // Runs 20 rounds of 10 ms, about 200 ms of real time, with no condition to stop early.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Waits for the next minute, so that a 60 s report window opened now has almost a minute to go. */
    public static void startOfMinute() {
        // Moves to 500 ms past the next full minute. At Clock.now() = 125300: 125300 % 60000 =
        // 5300, the step is 60000 - 5300 + 500 = 55200, and the clock lands at 180500. Exactly on
        // a minute, it moves a whole 60.5 s.
        idle(60000 - Clock.now() % 60000 + 500);
    }

    /** Lets the given time pass on the main looper and the clocks. */
    public static void idle(long millis) {
        // idleFor advances the test clock and runs each main-looper task as its time comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
