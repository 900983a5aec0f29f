/*
 * Builds and reads the Message objects exchanged between ObletiaConnection and ObletiaService,
 * keyed by their what codes: 3 and 4 for bind and unbind, 101 for mode, 102 for state, 103 for
 * location, 201 for feedback, and caller-chosen codes for measurement results. The static builders
 * fill a message's data Bundle, and an instance reads the one message placed in the public message
 * field.
 */
package com.obletia.service;

import android.os.Message;
import android.os.Messenger;

import com.obletia.client.FeedbackReport;
import com.obletia.location.LocationFix;
import com.obletia.location.LocationTypes;
import com.obletia.util.MessageFactory;

public final class MessageReader
{
    public Message message;

    public final boolean isFeedback()
    {
        return (this.message != null) && (this.message.what == 201);
    }

    /**
     * Like every getter except isFeedback, this needs message to be set. A missing key reads as 0
     * from getInt or getLong, or as null from getParcelable.
     */
    public final LocationTypes.AccuracyMode getMode()
    {
        return LocationTypes.AccuracyMode.fromCode(this.message.getData().getInt("mode"));
    }

    public final LocationFix getSmartLocation()
    {
        // Sets the class loader so the Bundle can unparcel the app's LocationFix; the same is done
        // for FeedbackReport below.
        this.message.getData().setClassLoader(LocationFix.class.getClassLoader());
        return this.message.getData().getParcelable("smartlocation");
    }

    public final FeedbackReport getFeedback()
    {
        this.message.getData().setClassLoader(FeedbackReport.class.getClassLoader());
        return this.message.getData().getParcelable("feedback");
    }

    public final long getUser() {return this.message.getData().getLong("user");}

    public final long getChannel() {return this.message.getData().getLong("channel");}

    public final long getPeak() {return this.message.getData().getLong("peak");}

    /**
     * A bind value of true gives code 3 and false gives code 4; replyTo is set in both cases.
     */
    public static Message buildBindMessage(Messenger replyTo, boolean bind)
    {
        Message m;
        if (bind)
            m = MessageFactory.obtain(3);
        else {
            m = MessageFactory.obtain(4);
        }
        m.replyTo = replyTo;
        return m;
    }

    public static Message buildModeMessage(LocationTypes.AccuracyMode mode)
    {
        Message m = MessageFactory.obtain(101);
        // mode must be non-null because its code is read here; the same holds for state and mode
        // in buildStateMessage.
        m.getData().putInt("mode", mode.code);
        return m;
    }

    /**
     * Code 102, which ObletiaConnection reads as a state update.
     */
    public static Message buildStateMessage(LocationTypes.FixState state, LocationTypes.AccuracyMode mode)
    {
        Message m = MessageFactory.obtain(102);
        m.getData().putInt("state", state.code);
        m.getData().putInt("mode", mode.code);
        return m;
    }

    public static Message buildLocationMessage(LocationFix location)
    {
        Message m = MessageFactory.obtain(103);
        m.getData().putParcelable("smartlocation", location);
        return m;
    }

    public static Message buildFeedbackMessage(FeedbackReport feedback)
    {
        Message m = MessageFactory.obtain(201);
        m.getData().putParcelable("feedback", feedback);
        return m;
    }

    static Message buildMeasurementMessage(int code, long user, long channel, long peak) {
        Message m = MessageFactory.obtain(code);
        m.getData().putLong("user", user);
        m.getData().putLong("channel", channel);
        m.getData().putLong("peak", peak);
        return m;
    }


}
