/*
 * Binds a client Messenger to ObletiaService, asks for high-accuracy mode and sends message 1. It
 * then waits for a state message, what 102, with a non-zero state. After feeding network, service
 * state, a GSM cell and a GPS fix, it expects a message with what 303. That message's
 * "smartlocation" parcelable must hold latitude 52.5. Message 2 is sent at the end.
 */
package com.obletia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.telephony.TelephonyManager;

import com.obletia.Radio;
import com.obletia.location.LocationFix;
import com.obletia.location.LocationTypes;
import com.obletia.util.MessageFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartLocationHandlerTest {
    private final List<Message> got = new ArrayList<>();

    @Test
    public void fixRecordedIntoTheSampleReachesSubscribersAsLocation303() throws Exception {
        Radio.profile("com.obletia.service.meastracer");
        Radio.startOfMinute();
        ObletiaService service = Radio.service();
        Messenger toService = new Messenger(service.onBind(new Intent(RuntimeEnvironment.getApplication(), ObletiaService.class)));
        // The handler runs on the main looper and keeps copies, because the looper recycles a
        // Message once handleMessage returns.
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(MessageFactory.copy(msg));
            }
        });
        toService.send(MessageReader.buildBindMessage(client, true));
        toService.send(MessageReader.buildModeMessage(LocationTypes.AccuracyMode.HIGH_ACCURACY));
        toService.send(MessageFactory.obtain(1));
        assertTrue(Radio.await(() -> got.stream().anyMatch(m -> m.what == 102 && m.getData().getInt("state") != 0)));
        Radio.network("26201", TelephonyManager.NETWORK_TYPE_EDGE);
        Radio.inService();
        Radio.gsmCell(100, 2001);
        Radio.fix(LocationManager.GPS_PROVIDER, 52.5, 13.4, 8);
        assertTrue(Radio.await(() -> got.stream().anyMatch(m -> m.what == 303)));
        Message recorded = got.stream().filter(m -> m.what == 303).findFirst().get();
        // Set before getParcelable so that LocationFix can be resolved if the bundle holds
        // parcelled data.
        recorded.getData().setClassLoader(LocationFix.class.getClassLoader());
        assertEquals(52.5, ((LocationFix) recorded.getData().getParcelable("smartlocation")).getLatitude(), 1e-9);
        toService.send(MessageFactory.obtain(2));
    }
}
