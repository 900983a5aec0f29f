/*
 * Client side of the Messenger link to ObletiaService: it binds to the service, sends enable,
 * disable, mode, feedback and measurement messages, and dispatches the service's replies to
 * listeners. Requests made before the binding completes are kept in ConnectionSettings and
 * replayed from onServiceConnected, while ConnectionState holds what the service last reported.
 * The reply Messenger is registered with the service on connect and withdrawn in stop. The last
 * location is stored in one static LocationFix shared by every instance.
 */
package com.obletia.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.obletia.location.LocationFix;
import com.obletia.location.LocationTypes;
import com.obletia.service.ObletiaService;
import com.obletia.service.MessageReader;
import com.obletia.util.MessageFactory;

public class ObletiaConnection
{
    /**
     * One instance serves the whole process and is updated in place by copyFrom on each 103
     * message; getLastLocation hands out this same mutable object.
     */
    private static final LocationFix lastLocation = new LocationFix();

    private final Context context;
    private boolean started;
    private boolean bound;
    private final ConnectionSettings settings;
    private ConnectionState          connectionState;
    private ConnectionListener       listener;
    private MeasurementListener      feedbackListener;
    private Messenger serviceMessenger;
    private final Messenger replyMessenger;

    public ObletiaConnection(Context ctx)
    {
        this.context = ctx;
        this.started = false;
        this.bound = false;
        this.settings = new ConnectionSettings();
        this.connectionState = new ConnectionState();
        this.listener = null;
        this.feedbackListener = null;
        this.serviceMessenger = null;
        // Field initializers run before this body, so replyHandler and serviceConnection are
        // already built at this point.
        this.replyMessenger = new Messenger(this.replyHandler);
    }

    public Context getContext() {
        return context;
    }

    /**
     * A second call while already started does nothing.
     */
    public void start()
    {
        if (this.started)
            return;
        this.started = true;

        this.bindToService();
    }

    public void stop()
    {
        if (!this.started)
            return;
        this.started = false;

        // The unbind message (code 4) goes out while serviceMessenger is still set, before the
        // binding is dropped and the messenger is cleared below.
        if (this.bound) {
            sendMessage(MessageReader.buildBindMessage(this.replyMessenger, false));
            this.context.unbindService(serviceConnection);
        }

        this.bound = false;
        this.connectionState = new ConnectionState();
        this.serviceMessenger = null;
    }

    /**
     * The request is recorded first so that it is replayed on connect. When bound but not yet
     * connected, serviceMessenger is null and the send simply returns false.
     */
    public void enable()
    {
        settings.enabled = true;
        if (!this.bound)
            return;
        // 1: enable request
        sendMessage(MessageFactory.obtain(1));
    }

    public void disable()
    {
        this.settings.enabled = false;
        if (!this.bound)
            return;
        // 2: disable request
        sendMessage(MessageFactory.obtain(2));
    }

    /**
     * Kept like the enable flag, and replayed on connect.
     */
    public void setMode(LocationTypes.AccuracyMode mode)
    {
        this.settings.mode = mode;
        if (!this.bound)
            return;
        sendMessage(MessageReader.buildModeMessage(mode));
    }

    public void setListener(ConnectionListener listener)
    {
        this.listener = listener;
    }

    public void setMeasurementListener(MeasurementListener listener)
    {
        this.feedbackListener = listener;
    }

    /**
     * 201: the user's feedback, which the service counts in the current sample.
     */
    public boolean sendFeedback(FeedbackReport feedback)
    {
        // Like sendMeasurement, this returns false and drops the report when not connected;
        // neither kind of message is kept for replay.
        return sendMessage(MessageReader.buildFeedbackMessage(feedback));
    }

    /**
     * 202: a ping, download or upload result, which the service counts in the current sample.
     */
    public boolean sendMeasurement(MeasurementResult result)
    {
        Message m = MessageFactory.obtain(202);
        m.getData().putParcelable("measurement", result);
        return sendMessage(m);
    }

    /**
     * The state last reported by the service, for ConnectionListener.onStateChanged.
     */
    public LocationTypes.FixState getLocationState()
    {
        return connectionState.locationState;
    }

    public LocationTypes.AccuracyMode getMode()
    {
        return connectionState.mode;
    }

    public boolean isActive()
    {
        return connectionState.active;
    }

    public static LocationFix getLastLocation()
    {
        return lastLocation;
    }

    /**
     * Returns false instead of throwing when not connected, when m is null, or when the send
     * raises RemoteException.
     */
    private boolean sendMessage(Message m)
    {
        try
        {
            if (this.serviceMessenger != null && m != null) {
                serviceMessenger.send(m);
                return true;
            }
            return false;
        } catch (RemoteException e) {
            return false;
        }
    }

    private void bindToService()
    {
        try
        {
            Intent intent = new Intent(this.context, ObletiaService.class);

            // The data is built from this object's hash code, so each instance's bind Intent
            // differs from another instance's under Intent.filterEquals.
            intent.setData(Uri.parse("hivexclient://" + Integer.toHexString(hashCode())));
            // bound records that bindService accepted the request, not that onServiceConnected has
            // run yet.
            this.bound = this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);

            connectionState = new ConnectionState();
        } catch (RuntimeException e) {
            // binding failed; the connection stays unbound
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {

            serviceMessenger = new Messenger(service);

            // Replay order is enable or disable, then mode, then the bind message carrying
            // replyMessenger. A null setting means it was never requested, so nothing is sent for
            // it.
            if (settings.enabled != null)
            {
                if (settings.enabled)
                    sendMessage(MessageFactory.obtain(1));
                else {
                    sendMessage(MessageFactory.obtain(2));
                }

            }

            if (settings.mode != null) {
                sendMessage(MessageReader.buildModeMessage(settings.mode));
            }
            sendMessage(MessageReader.buildBindMessage(replyMessenger, true));
        }

        public void onServiceDisconnected(ComponentName className)
        {
            bound = false;
            serviceMessenger = null;

            // Rebinds only while start is in effect; after stop, the connection stays down.
            if (started)
                bindToService();
        }
    };

    /**
     * Handler() takes the Looper of the thread that constructs this object, so that thread must
     * have one, and replies are handled on it.
     */
    private final Handler replyHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            MessageReader reader = new MessageReader();
            reader.message = msg;

            // 102: state update
            if (reader.message != null && reader.message.what == 102) {
                // Missing keys read as 0 from the Bundle. active is true for every state other
                // than OFF.
                connectionState.locationState = LocationTypes.FixState.fromCode(reader.message.getData().getInt("state"));
                connectionState.mode = reader.getMode();
                connectionState.active = (connectionState.locationState != LocationTypes.FixState.OFF);

                if (listener != null)
                    listener.onStateChanged();
                return;
            }

            // 103: location update
            if (reader.message != null && reader.message.what == 103) {
                // The static copy is updated before the listener is told, so getLastLocation
                // already returns the new fix inside onLocationChanged.
                lastLocation.copyFrom(reader.getSmartLocation());

                if (listener != null)
                    listener.onLocationChanged(reader.getSmartLocation());
                return;
            }
            // isFeedback matches code 201. A message that matches none of these codes falls
            // through and is ignored.
            if (reader.isFeedback()) {
                if (feedbackListener != null)
                    feedbackListener.onFeedback(reader.getFeedback());
                return;
            }
            // 304..307: measurement results
            if (reader.message != null && reader.message.what == 304) {
                if (feedbackListener != null)
                    feedbackListener.onPingResult(reader.getUser(), reader.getChannel(), reader.getPeak());
                return;
            }
            if (reader.message != null && reader.message.what == 305)
            {
                if (feedbackListener != null)
                    feedbackListener.onDownloadResult(reader.getUser(), reader.getChannel(), reader.getPeak());
                return;
            }
            if (reader.message != null && reader.message.what == 306)
            {
                if (feedbackListener != null)
                    feedbackListener.onUploadResult(reader.getUser(), reader.getChannel(), reader.getPeak());
                return;
            }
            if (reader.message != null && reader.message.what == 307)
            {
                if (feedbackListener != null)
                    feedbackListener.onPeakResult(reader.getUser(), reader.getChannel(), reader.getPeak());
                return;}
        }
    };

    /**
     * State reported by the service. It is reset to defaults on every successful bind request and
     * on stop, and read by getLocationState, getMode and isActive.
     */
    private class ConnectionState
    {
        private boolean active = false;
        private LocationTypes.AccuracyMode mode = null;
        private LocationTypes.FixState locationState = null;

    }

    /**
     * Requested settings, kept across reconnects. A null value means the setting was never
     * requested, so onServiceConnected sends nothing for it.
     */
    private class ConnectionSettings
    {
        private Boolean enabled = null;
        private LocationTypes.AccuracyMode mode = null;

    }
}
