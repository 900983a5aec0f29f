/*
 * Routes the service's incoming messages into start and stop, accuracy-mode changes, client
 * subscription, and feedback or measurement results that feed the cell monitor, and sends state,
 * location, rate and cause messages to every subscribed client. The position tracker and
 * measurement tracer are created lazily on the first message once permissions are granted, and
 * from then on they are shared with the listeners and the two repeating tasks. A start message
 * (what 1) wires both listeners and starts the backoff and battery tasks, and a stop message (what
 * 2) cancels the tasks before stopping both sources.
 */
package com.obletia.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.obletia.client.ClientEnums;
import com.obletia.client.FeedbackReport;
import com.obletia.client.MeasurementResult;
import com.obletia.location.FixListener;
import com.obletia.location.LocationFix;
import com.obletia.location.LocationTypes;
import com.obletia.location.SmartLocationTracker;
import com.obletia.tracer.Config;
import com.obletia.tracer.Tracer;
import com.obletia.tracer.TracerEvents;
import com.obletia.tracer.TracerListener;
import com.obletia.cellmonitor.CellMonitor;
import com.obletia.metrics.json.SampleReport;
import com.obletia.metrics.json.RadioQualityMonitor;
import com.obletia.metrics.json.TrafficMonitor;
import com.obletia.util.Clock;
import com.obletia.util.MessageFactory;
import com.obletia.util.RepeatingTask;

import java.util.ArrayList;

/**
 * handler of service events and tasks
 *
 */
public final class SmartLocationHandler extends Handler {

    /**
     * Created on the first handled message and reused afterwards; the listeners and both tasks
     * assume it is non-null, so they only run after a start message.
     */
    private SmartLocationTracker positionSource;
    private Tracer measurementTracer;

    private final Context context;

    /**
     * Subscribed client messengers, matched by binder; broadcast removes any whose binder is no
     * longer alive.
     */
    private final ArrayList<Messenger> clients;

    /**
     * Ticks periodically while running: each tick flushes the tracker and saves the tracer state,
     * and the delay grows after every tick.
     */
    private final BackoffTask backoffTask;
    private final BatteryCheckTask batteryTask;


    /**
     * Guards start and stop so that repeating either message does nothing.
     */
    private boolean running;

    public SmartLocationHandler(Context applicationContext) {
        this.context = applicationContext;

        this.running = false;
        this.clients = new ArrayList<Messenger>();

        this.backoffTask = new BackoffTask();
        this.batteryTask = new BatteryCheckTask();
    }

    /**
     * Each message type is checked in turn, and most branches return once handled. The lazy
     * creation above happens before any type check, so even a subscribe message sets up both
     * sources.
     */
    @Override
    public void handleMessage(Message msg) {

        // Without permissions every message is dropped, including subscribe, so no state reply is
        // sent.
        if (!ObletiaService.hasPermissions(context)) return;

        if (positionSource == null)
            positionSource = new SmartLocationTracker(context, "com.obletia.service.smartposition");

        if (measurementTracer == null)
            measurementTracer = new Tracer(context, "com.obletia.service.meastracer");

        // Wraps the raw message so that mode and feedback payloads can be read through it.
        MessageReader reader = new MessageReader();
        reader.message = msg;

        // lifecycle: start
        if (reader.message != null && reader.message.what == 1) {
            // A second start while running is ignored, so listeners and tasks are not wired twice.
            if (running) return;
            running = true;

            // The tracer listener is set before the tracker starts because onFixChanged calls
            // tracer.listener.onLocation on recorded fixes.
            measurementTracer.listener = tracerListener;
            measurementTracer.start();

            positionSource.listener = positionListener;
            positionSource.notifyListener();
            // Sets the state the tracker already holds; start() restores its persisted state.
            positionSource.setState(positionSource.state);
            positionSource.start();

            // The backoff task first fires after 30 s and lengthens from there, while the battery
            // check is set to a zero period and started immediately.
            backoffTask.lastTime = Clock.now();
            backoffTask.schedule(30000L);
            batteryTask.setPeriod(0L);
            batteryTask.start();

            //reply with current status
            broadcast(clients, MessageReader.buildStateMessage(positionSource.state, positionSource.mode));
            return;
        }

        // lifecycle: stop
        if (reader.message != null && reader.message.what == 2) {
            // Stop is a no-op when not running, so no state broadcast is sent in that case.
            if (!running) return;

            // The tasks are cancelled before the sources stop, because the battery tick calls
            // start() on both sources and the backoff tick flushes the tracker.
            batteryTask.cancel();
            backoffTask.cancel();

            positionSource.stop();
            measurementTracer.stop();

            running = false;

            //reply with current status
            broadcast(clients, MessageReader.buildStateMessage(positionSource.state, positionSource.mode));
            return;
        }

        // set accuracy mode
        if (reader.message != null && reader.message.what == 101) {
            // The mode is only stored and persisted when it differs from the current one; the
            // preference entry is skipped when prefs is null, but commitPrefs is still called.
            LocationTypes.AccuracyMode newMode = reader.getMode();

            SmartLocationTracker tracker = positionSource;
            if (tracker.mode != newMode) {
                tracker.mode = newMode;
                tracker.notifyListener();
                if (tracker.prefs != null) {
                    tracker.prefsEditor.putInt("SmartPositionMode", LocationTypes.AccuracyMode.codeOf(tracker.mode));
                }
                tracker.commitPrefs();
                // restart the search for a source in the new mode
                if (tracker.state != LocationTypes.FixState.OFF) {
                    // Clearing the state first means the value passed to setState differs from the
                    // current one even if the tracker was already waiting. A tracker that is OFF
                    // stays OFF.
                    tracker.state = null;
                    tracker.setState(LocationTypes.FixState.WAIT_SOURCE);
                }
            }
            return;
        }

        // subscribe to state
        if (reader.message != null && reader.message.what == 3) {
            Messenger replyTo = reader.message.replyTo;
            //add client to list
            boolean found = false;
            // A client already registered under the same binder is not added again, but it still
            // receives the state reply below.
            for (int i = clients.size() - 1; i >= 0; i--) {
                if (clients.get(i).getBinder().equals(replyTo.getBinder())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Add client to list
                clients.add(replyTo);
            }
            //send to client initial state
            sendSafely(replyTo, MessageReader.buildStateMessage(positionSource.state, positionSource.mode));
            // The second message repeats the same state and mode; the tracker restores its
            // persisted state itself when it starts.
            sendSafely(replyTo, MessageReader.buildStateMessage(positionSource.state, positionSource.mode));
            return;
        }

        // unsubscribe from state
        if (reader.message != null && reader.message.what == 4) {
            // Walks backwards so that remove(i) never shifts an entry that has not been checked
            // yet, and removes every entry sharing the binder.
            Messenger replyTo = reader.message.replyTo;

            // Remove the given client from the list
            for (int i = clients.size() - 1; i >= 0; i--) {
                if (clients.get(i).getBinder().equals(replyTo.getBinder())) {
                    clients.remove(i);
                }
            }
            return;
        }

        // Feedback counts a cause in the current cell log only while the engine runs, the recorder
        // is monitoring and a cell log is open; otherwise it is dropped.
        if (reader.isFeedback()) {
            FeedbackReport report = reader.getFeedback();
            CellMonitor engine = measurementTracer.engine;
            if (engine.running) {
                RadioQualityMonitor recorder = engine.stateMachine;
                recorder.update();
                if (recorder.isMonitoring() && recorder.cellLogInfo != null) {
                    recorder.cellLogInfo.fb.increment(report.getCause().getValue());
                }
            }
        }

        // measurement result
        if (reader.message != null && reader.message.what == 202) {
            // The class loader must be set on the bundle before the MeasurementResult parcelable
            // is read.
            reader.message.getData().setClassLoader(MeasurementResult.class.getClassLoader());
            MeasurementResult result = reader.message.getData().getParcelable("measurement");

            CellMonitor engine = measurementTracer.engine;
            if (engine.running) {
                RadioQualityMonitor recorder = engine.stateMachine;
                recorder.update();
                if (recorder.isMonitoring() && recorder.cellLogInfo != null) {
                    // Ping, download and upload results go to their own accumulators in the
                    // current cell log; other types are ignored.
                    switch (result.getType()) {
                        case MEAS_PING_TIME:
                            recorder.cellLogInfo.fbPing.addFrom(result);
                            return;
                        case MEAS_DOWNLOAD:
                            recorder.cellLogInfo.fbDnld.addFrom(result);
                            return;
                        case MEAS_UPLOAD:
                            recorder.cellLogInfo.fbUpld.addFrom(result);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    /**
     * Returns false only when the binder is dead, which is broadcast's signal to drop the client;
     * a RemoteException on a live binder still returns true.
     */
    private static boolean sendSafely(Messenger target, Message message) {
        if (!target.getBinder().isBinderAlive()) {
            return false;
        }
        try {
            target.send(message);
        } catch (RemoteException e) {
            // ignored, the client stays registered
        }
        return true; // keep the client even if sending failed
    }


    /**
     * Iterates from the end so that removing a dead client does not skip the next one. Each client
     * gets its own copy of the message, because a Message handed to a Messenger should not be sent
     * again.
     */
    private static void broadcast(ArrayList<Messenger> clients, Message message) {
        for (int i = clients.size() - 1; i >= 0; i--) {
            Message msg = MessageFactory.copy(message);
            if (!sendSafely(clients.get(i), msg)) {
                //client is dead
                clients.remove(i);
            }
        }
    }

    private final TracerListener tracerListener = new TracerListener() {

        @Override
        public void onLocation(LocationFix fix) {
            // Sent as code 303 for fixes that onFixChanged recorded into the cell monitor.
            Message msg = MessageFactory.obtain(303);
            msg.getData().putParcelable("smartlocation", fix);
            broadcast(clients, msg);
        }


        @Override
        public void onEvent(TracerEvents.TracerEvent tracerEvent) {
            // Events collect between START and END. The START clear discards leftovers from an
            // unfinished call, and the END clear starts the next call fresh.
            CauseObserver observer = causeObserver;
            if (tracerEvent == TracerEvents.TracerEvent.START) {
                observer.events.clear();
            }
            observer.events.add(tracerEvent);
            //classify the call once its end event has arrived
            if (observer.events.contains(TracerEvents.TracerEvent.END)) {
                // The causes are checked by priority: an abnormally short call counts as no access
                // even if drop or bad-quality events are also present, and a drop beats bad
                // quality. An END with none of these events reports nothing.
                if (observer.events.contains(TracerEvents.TracerEvent.FAILURE_ABNORMALLY_SHORT)) {
                    observer.notifyCause(ClientEnums.CauseType.CALL_NO_ACCESS);
                } else if (observer.events.contains(TracerEvents.TracerEvent.FAILURE_DROP)
                        || observer.events.contains(TracerEvents.TracerEvent.FAILURE_DROP_HO)
                        || observer.events.contains(TracerEvents.TracerEvent.FAILURE_DROP_HO_IRAT)
                        || observer.events.contains(TracerEvents.TracerEvent.FAILURE_DROP_HO_SRVCC)
                        || observer.events.contains(TracerEvents.TracerEvent.FAILURE_DROP_HO_SRVCC_RADIO)) {
                    observer.notifyCause(ClientEnums.CauseType.CALL_DROPPED);
                } else if (observer.events.contains(TracerEvents.TracerEvent.BAD_QUAL)) {
                    observer.notifyCause(ClientEnums.CauseType.CALL_BAD_QUALITY);
                }
            }
            if (tracerEvent == TracerEvents.TracerEvent.END) {
                observer.events.clear();
            }
        }

        @Override
        public void onDownlink(long userRate, long channelRate, long maxRate, TrafficMonitor.NetworkType networkType) {
            if (networkType != TrafficMonitor.NetworkType.NOT_VALID) {
                // Mobile downlink rates are sent with code 304 and other networks' with 306. NOT_VALID
                // samples are not sent.
                broadcast(clients, networkType == TrafficMonitor.NetworkType.MOBILE ? MessageReader.buildMeasurementMessage(304, userRate, channelRate, maxRate) : MessageReader.buildMeasurementMessage(306, userRate, channelRate, maxRate));
            }
        }

        @Override
        public void onUplink(long userRate, long channelRate, long maxRate, TrafficMonitor.NetworkType networkType) {
            if (networkType != TrafficMonitor.NetworkType.NOT_VALID) {
                // Uplink rates use code 305 for mobile and 307 for other networks.
                broadcast(clients, networkType == TrafficMonitor.NetworkType.MOBILE ? MessageReader.buildMeasurementMessage(305, userRate, channelRate, maxRate) : MessageReader.buildMeasurementMessage(307, userRate, channelRate, maxRate));
            }
        }


    };


    /**
     * Receives the tracker's callbacks once a start message has set it as the tracker's listener.
     */
    private final FixListener positionListener = new FixListener() {


        // The callback arguments are not used; the tracker's current state and mode are read and
        // broadcast instead.
        @Override
        public void onStateChanged(LocationTypes.FixState state, LocationTypes.AccuracyMode mode) {
            broadcast(clients, MessageReader.buildStateMessage(positionSource.state, positionSource.mode));
        }

        @Override
        public void onFixChanged(LocationFix fix) {

            // A fix counts as recorded only if the engine runs, the recorder is monitoring, and
            // the fix is still valid after the accuracy and age filter.
            Tracer tracer = measurementTracer;
            CellMonitor engine = tracer.engine;
            boolean recorded;
            if (engine.running) {
                RadioQualityMonitor recorder = engine.stateMachine;
                recorder.update();
                recorder.location.copyFrom(fix);
                if (recorder.isMonitoring()) {
                    // drop fixes that are too inaccurate or stale
                    if (recorder.location.isValid() && (recorder.location.getAccuracy() > recorder.cellConfig.maxPosDev || recorder.location.getAgeMillis() > recorder.cellConfig.timeSampling)) {
                        // Resetting marks the fix invalid, so the next check closes the cell. For
                        // example, a fix whose accuracy exceeds maxPosDev, or whose age exceeds
                        // timeSampling, ends up in clearCell.
                        recorder.location.reset();
                    }
                    if (recorder.location.isValid()) {
                        // close the area once the fix moved too far from it
                        if (recorder.period != null) {
                            SampleReport area = recorder.period;
                            LocationFix last = recorder.location;
                            float distance;
                            if (last == null) {
                                distance = Float.MAX_VALUE;
                            } else {
                                float[] results = new float[3];
                                Location.distanceBetween(last.getLatitude(), last.getLongitude(), area.smplLat, area.smplLon, results);
                                distance = results[0];
                            }
                            // Location.distanceBetween gives metres in results[0]. The area is
                            // closed once the fix is farther than distSampling from the area's
                            // point.
                            if (distance > recorder.cellConfig.distSampling) {
                                recorder.closePeriod();
                            }
                        }
                        // Speed may be NaN when the fix has none. In that case an open cell log
                        // with any speed bound other than -1 is closed, and a new one gets no
                        // band.
                        double speed = recorder.location.getSpeed();
                        // close the sample once the speed leaves its band
                        if (recorder.cellLogInfo != null) {
                            int minSpeed = recorder.cellLogInfo.speedMin;
                            int maxSpeed = recorder.cellLogInfo.speedMax;
                            if (!Double.isNaN(speed)) {
                                // The bounds are widened and then truncated. With speedMin 10 the
                                // lower limit is (int)(8.99999998) = 8, and with speedMax 20 the
                                // upper limit is (int)(22.00000003) = 22, so speed 8.5 keeps the
                                // cell while 7.9 or 22.5 closes it.
                                if ((int) (minSpeed * 0.8999999985098839) > speed || speed > (int) (maxSpeed * 1.1000000014901161)) {
                                    recorder.clearCell();
                                }
                            } else if (minSpeed != -1 || maxSpeed != -1) {
                                recorder.clearCell();
                            }
                        }
                        // This also runs right after the cell was cleared above, so a fresh cell
                        // log is opened with the band of the current speed.
                        if (recorder.cellLogInfo == null) {
                            recorder.speedMin = -1;
                            recorder.speedMax = -1;
                            if (!Double.isNaN(speed)) {
                                // pick the speed band the fix falls into
                                for (int i = 0; i < Config.speedRanges.length; i++) {
                                    // The low bound is inclusive and the high bound exclusive, and
                                    // the first matching range wins; a speed outside every range
                                    // leaves both bounds at -1.
                                    int low = Config.speedRanges[i][0];
                                    int high = Config.speedRanges[i][1];
                                    if (low <= speed && speed < high) {
                                        recorder.speedMin = low;
                                        recorder.speedMax = high;
                                        break;
                                    }
                                }
                            }
                            recorder.updateCurrentCell();
                        }
                        if (recorder.cellLogInfo != null) {
                            // All three accumulators receive the same filtered fix.
                            recorder.cellLogInfo.qposNet.add(recorder.location);
                            recorder.cellLogInfo.speed.add(recorder.location);
                            recorder.cellLogInfo.qposGps.add(recorder.location);
                        }
                        recorded = true;
                    } else {
                        recorder.clearCell();
                        recorded = false;
                    }
                } else {
                    recorded = false;
                }
            } else {
                recorded = false;
            }

            // Recorded fixes are also sent as code 303 through the tracer listener, while every
            // fix, recorded or not, is broadcast below as a location message.
            if (recorded) {
                tracer.listener.onLocation(fix);
            }

            //broadcast to clients
            broadcast(clients, MessageReader.buildLocationMessage(fix));
        }

        @Override
        public void onLocationChanged(LocationTypes.FixSource source, Location location) {

            // Raw platform locations from any source are sent to clients as code 104 under the key
            // "location".
            Message msg = MessageFactory.obtain(104);
            msg.getData().putParcelable("location", location);
            broadcast(clients, msg);
        }

    };

    /**
     * Turns each cause classified in onEvent into a feedback message sent to all clients.
     */
    private final CauseObserver causeObserver = new CauseObserver() {


        @Override
        public void notifyCause(ClientEnums.CauseType causeType) {
            FeedbackReport feedback = new FeedbackReport(causeType);
            //broadcast to clients
            broadcast(clients, MessageReader.buildFeedbackMessage(feedback));
        }

    };


    /**
     * Runs only while the handler is running; once running is false, no further tick is scheduled.
     */
    private final class BackoffTask extends RepeatingTask {
        /**
         * Set at start and on each tick, recording when the last flush happened.
         */
        long lastTime = 0;

        @Override
        public void onTick() {
            if (running) {
                lastTime = Clock.now();

                positionSource.flush();
                measurementTracer.saveState();

                // The delay grows by one minute per tick up to ten minutes. From the initial 30000
                // ms the next delays are 90000, 150000 and so on, until min() caps them at 600000.
                final long nextDelay = Math.min(delay + 60 * 1000, 600 * 1000); //-- interval grows by a minute up to 10 minutes
                schedule(nextDelay);
            }
        }
    }


    /**
     * reacts to battery and CPU load dynamically
     */
    private final class BatteryCheckTask extends RepeatingTask {
        /**
         * A negative maxActivity disables the energy budget: the check simply repeats every minute
         * without touching the sources.
         */
        @Override
        public void onTick() {
            if (measurementTracer.profiler.maxActivity < 0) {
                schedule(60 * 1000);
                return;
            }

            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(null, ifilter);

            // Passing a null receiver returns the sticky battery intent without registering
            // anything. If it is null, the status is treated as unknown, which counts as not
            // charging.
            int status = (batteryStatus != null) ? batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : BatteryManager.BATTERY_STATUS_UNKNOWN;

            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

            // Without an intent, level 0 over scale 1 gives 0 %. A scale of 0 is caught below, so
            // the division never uses a zero scale.
            int level = (batteryStatus != null) ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : 0;
            int scale = (batteryStatus != null) ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : 1;

            // For example, level 95 at scale 100 gives 0.95, which is above 0.90, so a charging
            // device resets the meter.
            float batteryPct = scale == 0 ? 0 : (float) level / scale;


            // The tracker's active time is the energy measure compared against the tracer's
            // budget; both are in whatever unit the timer reports.
            final long batteryEnergy = positionSource.activeTimer.getTotal();
            final long maxEnergyBudget = measurementTracer.profiler.maxActivity;

            //pause monitoring once the energy budget is reached while not charging
            boolean shouldPause = !isCharging && (batteryEnergy >= maxEnergyBudget);
            // The meter is reset only while charging, when the status is full or the level is
            // above 90 %.
            boolean shouldResetMeter = isCharging && ((status == BatteryManager.BATTERY_STATUS_FULL) || (batteryPct > 0.90));

            // When not paused, both sources are started and the backoff restarts on every tick.
            // This check is what resumes work after a pause once charging begins.
            if (!shouldPause) {
                measurementTracer.start();
                positionSource.start();
                backoffTask.reset();
            } else {
                // When paused, the backoff is cancelled along with the sources, so nothing is
                // flushed until the budget check passes again.
                backoffTask.cancel();
                positionSource.stop();
                measurementTracer.stop();
            }

            if (shouldResetMeter) {
                // reset the energy meter, keeping it running if it was
                boolean wasRunning = positionSource.activeTimer.isRunning();
                // Restoring to 0 may leave the timer stopped, so it is restarted if it was running
                // before.
                positionSource.activeTimer.restore(0);
                if (wasRunning) {
                    positionSource.activeTimer.start();
                }
            }

            // The battery check repeats every minute whether or not monitoring was paused.
            schedule(60 * 1000);
        }
    }


}
