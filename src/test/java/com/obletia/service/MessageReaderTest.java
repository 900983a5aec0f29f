/*
 * Checks that MessageReader's build helpers and getters agree on the message protocol. Each
 * message is built, passed through received() and read back. The pinned what codes are 3 for a
 * bind built with true, 4 with false, 102 for state and 305 for rates. The replyTo Messenger must
 * be the very same object. A fix read back is compared by its toString output.
 */
package com.obletia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;

import com.obletia.client.ClientEnums;
import com.obletia.client.FeedbackReport;
import com.obletia.client.MeasurementResult;
import com.obletia.location.LocationFix;
import com.obletia.location.LocationTypes;
import com.obletia.util.MessageFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageReaderTest {
    /** Reads a message whose data crossed a process boundary, as a client in another process gets it. */
    private static MessageReader received(Message sent) {
        Parcel parcel = Parcel.obtain();
        // The bundle is serialised and a new one is created from the same bytes, so every value is
        // unparcelled afresh rather than handed over by reference.
        sent.getData().writeToParcel(parcel, 0);
        // Rewinds to the start; otherwise reading would begin after the written data.
        parcel.setDataPosition(0);
        // The copy supplies the message fields; only its data is swapped for the reparcelled
        // bundle.
        Message message = MessageFactory.copy(sent);
        message.setData(Bundle.CREATOR.createFromParcel(parcel));
        MessageReader reader = new MessageReader();
        reader.message = message;
        return reader;
    }

    @Test
    public void encodesAndDecodesTheProtocol() {
        Messenger replyTo = new Messenger(new android.os.Handler());
        Message bind = MessageReader.buildBindMessage(replyTo, true);
        assertEquals(3, bind.what);
        assertSame(replyTo, bind.replyTo);
        assertEquals(4, MessageReader.buildBindMessage(replyTo, false).what);
        assertEquals(LocationTypes.AccuracyMode.LOW_POWER,
                received(MessageReader.buildModeMessage(LocationTypes.AccuracyMode.LOW_POWER)).getMode());

        MessageReader state = received(MessageReader.buildStateMessage(LocationTypes.FixState.GPS_FIXED, LocationTypes.AccuracyMode.BALANCED));
        assertEquals(102, state.message.what);
        // The state is read straight from the bundle's int "state" through FixState.fromCode,
        // while the mode goes through the reader.
        assertEquals(LocationTypes.FixState.GPS_FIXED, LocationTypes.FixState.fromCode(state.message.getData().getInt("state")));
        assertEquals(LocationTypes.AccuracyMode.BALANCED, state.getMode());

        LocationFix fix = new LocationFix();
        fix.set(LocationTypes.FixSource.NETWORK, 52.5, 13.4);
        fix.setAccuracy(120);
        LocationFix location = received(MessageReader.buildLocationMessage(fix)).getSmartLocation();
        // Equality is judged by toString, so every field toString prints, here source, position
        // and accuracy 120, must survive the trip.
        assertEquals(fix.toString(), location.toString());

        MessageReader feedback = received(MessageReader.buildFeedbackMessage(new FeedbackReport(ClientEnums.CauseType.CALL_DROPPED)));
        assertTrue(feedback.isFeedback());
        assertFalse(state.isFeedback());
        assertEquals(ClientEnums.CauseType.CALL_DROPPED, feedback.getFeedback().getCause());

        // The rates come back by position through their own getters: user 800000, channel 900000
        // and peak 1200000.
        MessageReader rates = received(MessageReader.buildMeasurementMessage(305, 800000, 900000, 1200000));
        assertEquals(305, rates.message.what);
        assertEquals(800000, rates.getUser());
        assertEquals(900000, rates.getChannel());
        assertEquals(1200000, rates.getPeak());

        // No builder covers what 202, so the measurement is put into the data by hand under
        // "measurement".
        Message result = MessageFactory.obtain(202);
        result.getData().putParcelable("measurement", new MeasurementResult(ClientEnums.MeasurementType.MEAS_UPLOAD, 12.5));
        Bundle data = received(result).message.getData();
        // An unparcelled bundle needs a class loader that can find MeasurementResult before
        // getParcelable can rebuild it.
        data.setClassLoader(MeasurementResult.class.getClassLoader());
        MeasurementResult read = data.getParcelable("measurement");
        assertEquals(ClientEnums.MeasurementType.MEAS_UPLOAD, read.getType());
        assertEquals(12.5, read.getValue(), 0);
    }
}
