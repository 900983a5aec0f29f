/*
 * Tests MonitoringApplication as Robolectric creates it from the manifest. It checks what startup
 * leaves behind, how service state reaches listeners, and which operator analytics are sent once
 * the monitoring service runs.
 */
package com.beltarex.gsmlib.app;

import static org.junit.Assert.*;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.beltarex.gsmlib.service.MonitoringService;
import com.beltarex.gsmlib.service.MonitoringServiceTest;
import com.beltarex.gsmlib.service.MonitoringState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MonitoringApplicationTest {

    @Test
    public void startCreatesChannelDatabaseAndServiceState() {
        // Robolectric has already run the application's onCreate, so the channel, database and
        // data store exist before the test body starts.
        MonitoringApplication app = (MonitoringApplication) RuntimeEnvironment.getApplication();
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("common_notifications");
        assertEquals(app.getString(com.beltarex.gsmsignalmonitoring.R.string.notification_channel_common), channel.getName());
        assertFalse(channel.shouldVibrate());
        assertTrue(app.getDatabasePath("database.db").exists());
        // The strength table starts with no rows.
        assertEquals(0, MonitoringApplication.getDataStore().strength.count());

        List<MonitoringState> states = new ArrayList<>();
        app.addServiceListener(states::add);
        app.setServiceState(MonitoringState.ServiceOn);
        // A new listener first receives the current state, ServiceOff, and then each change.
        assertEquals(List.of(MonitoringState.ServiceOff, MonitoringState.ServiceOn), states);
    }

    @Test
    public void operatorStatisticsGoToAnalyticsOnce() {
        new MonitoringServiceTest().feedRadio();
        // Only create() runs. The 9 s of simulated time cover two 4 s monitor reports, and the
        // assertion below shows each event went out only once.
        Robolectric.buildService(MonitoringService.class).create();
        // monitors report every 4 s; the events go once
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);

        List<Map<String, String>> hits = MonitoringApplication.getInstance().getTracker().getHits();
        List<String> events = new ArrayList<>();
        // The first hit carries the network dimensions. The events are the hits after it, written
        // as action:label.
        for (Map<String, String> hit : hits.subList(1, hits.size())) {
            events.add(hit.get("action") + ":" + hit.get("label"));
        }
        // a logo ships for the test network 001-01, none for the name "Test"
        assertEquals(List.of("OperatorWithoutLogo2:Test", "OperatorLogoFound:true", "OperatorLogoFound2:false"),
                events);
        // Dimension 1 holds the network type, 3 the 001 code from operator 00101, and 5 the
        // operator name.
        assertEquals("LTE", hits.get(0).get("dimension1"));
        assertEquals("001", hits.get(0).get("dimension3"));
        assertEquals("Test", hits.get(0).get("dimension5"));
    }
}
