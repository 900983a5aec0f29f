/*
 * Checks, through Robolectric, how ObletiaClientService handles its START, STOP and wakeup cycle.
 * After a START command, the phone listener's event flags must read 497, the START preference must
 * be true, and a WAKEUP broadcast must start the service again with command RESTART. After STOP
 * and destroy, the flags fall to 0, the preference is false and a wakeup starts nothing.
 */
package com.obletia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obletia.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ObletiaClientServiceTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    private Intent command(String command) {
        return new Intent(app, ObletiaClientService.class).putExtra("command", command);
    }

    /**
     * Clears the list of started services first, so only a service started in answer to this one
     * broadcast is seen. Returns that service's command extra, or null when none was started.
     */
    private String restarted() {
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.obletia.client.WAKEUP"));
        Radio.settle();
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getStringExtra("command");
    }

    @Test
    public void startMeasuresAndIsRestartedOnWakeupUntilStopped() {
        Radio.service();
        SharedPreferences flags = app.getSharedPreferences("com.obletia.service.client", Context.MODE_PRIVATE);
        // Before any START, a wakeup must not start the service.
        assertNull(restarted());
        ServiceController<ObletiaClientService> client =
                Robolectric.buildService(ObletiaClientService.class, command("START")).create().startCommand(0, 1);
        // measuring: the service's tracer listens to the phone
        assertTrue(Radio.await(() -> Radio.phone().getEventFlags() == 497));
        assertTrue(flags.getBoolean("START", false));
        assertEquals("RESTART", restarted());

        client.withIntent(command("STOP")).startCommand(0, 2);
        assertTrue(Radio.await(() -> Radio.phone().getEventFlags() == 0));
        assertFalse(flags.getBoolean("START", true));
        client.destroy();
        assertNull(restarted());
    }
}
