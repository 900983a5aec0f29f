/*
 * Starts or stops the shared ObletiaConnection from start intents that carry a command extra of
 * START, RESTART or STOP, and records in shared preferences whether the service was last started.
 * One static connection, built on the application context, is shared by the service and by
 * restartIfStarted. When the task is removed or the service is destroyed, the connection is
 * disabled and a wakeup broadcast is sent.
 */
package com.obletia.client;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

public class ObletiaClientService extends Service {
    private static ObletiaConnection connection;

    public ObletiaClientService() {
    }

    /**
     * Because the comparison uses the application context, a new connection is built only the
     * first time or when that context object differs.
     */
    static void ensureConnection(Context ctx) {
        ctx = ctx.getApplicationContext();
        if (connection == null || connection.getContext() != ctx)
            connection = new ObletiaConnection(ctx);
    }

    /**
     * ensureConnection must run first, because this reads the static connection. It sends RESTART
     * only when the saved START flag is true.
     */
    public static void restartIfStarted() {
        SharedPreferences state = connection.getContext().getSharedPreferences("com.obletia.service.client", MODE_PRIVATE);
        if (state.getBoolean("START", false)) {
            Intent intent = new Intent(connection.getContext(), ObletiaClientService.class);
            intent.putExtra("command", "RESTART");
            connection.getContext().startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        ensureConnection(this);
        connection.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Trace: START or RESTART gives enable true, and restart is true only for RESTART. STOP, a
        // missing command or a null intent gives enable false, which disables the connection and
        // stops the service.
        boolean enable = intent != null;
        boolean restart = intent != null;
        if (enable) {
            String command = intent.getStringExtra("command");
            enable = command != null && command.equals("START");
            restart = command != null && command.equals("RESTART");
            enable = enable || restart;
            enable = enable && !(command != null && command.equals("STOP"));
        }
        boolean foreground = intent != null && intent.getBooleanExtra("foreground", false);
        // The flag that restartIfStarted reads: set by START and RESTART, cleared by STOP.
        if (intent != null && intent.hasExtra("command"))
            getSharedPreferences("com.obletia.service.client", MODE_PRIVATE).edit().putBoolean("START", enable).apply();

        if (enable) {
            if (foreground)
                startForeground(intent.getIntExtra("notification_id", 100), intent.<Notification>getParcelableExtra("notification_obj"));
            else if (!restart)
                stopForeground(true);
            connection.enable();
            return Service.START_STICKY;
        }
        connection.disable();
        stopForeground(true);
        stopSelf();
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        connection.disable();
        sendWakeup();
    }

    @Override
    public void onDestroy() {
        connection.disable();
        sendWakeup();
    }

    private void sendWakeup() {
        Intent wake = new Intent();
        wake.setAction("com.obletia.client.WAKEUP");
        sendBroadcast(wake);
    }
}
