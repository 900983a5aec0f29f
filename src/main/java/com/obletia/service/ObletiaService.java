/*
 * A bound service that gives its clients a Messenger and passes every message it receives to a
 * SmartLocationHandler running on its own looper thread. Incoming messages arrive on
 * ForwardingHandler, which is created in onCreate, and it sends a copy of each one to the worker.
 * onCreate starts the worker and waits for its handler; onDestroy sends the worker a stop request
 * and interrupts the thread.
 */
package com.obletia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.obletia.util.MessageFactory;

public class ObletiaService extends Service
{
    private Messenger messenger;
    private WorkerThread worker;

    @Override
    public void onCreate()
    {
        this.messenger = new Messenger(new ForwardingHandler());
        this.worker = new WorkerThread();
        // Blocks until the worker's handler exists. obletiaWorker stays null only if the thread
        // ended or the wait was interrupted.
        this.worker.startAndWait();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        if (this.messenger != null) {
            return messenger.getBinder();
        }
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true makes the system call onRebind instead of onBind when clients bind again
        // later.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public void onDestroy()
    {
        if (this.worker != null) {
            // 2: stop request to the worker
            this.worker.obletiaWorker.sendMessage(MessageFactory.obtain(2));
            this.worker.interrupt();
        }
    }

    public static String[] getRequiredPermissions()
    {
        return new String[]{"android.permission.INTERNET", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE"};
    }

    public static boolean hasPermissions(Context context)
    {
        // Below Gingerbread this returns false. Otherwise all four permissions must be granted to
        // the caller or to this process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            for (String p : getRequiredPermissions())
                if (context.checkCallingOrSelfPermission(p) == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            return true;
        }

        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_NOT_STICKY;
    }

    private final class ForwardingHandler extends Handler {
        private ForwardingHandler() {
        }

        public final void handleMessage(Message msg) {
            // The Looper recycles msg once handleMessage returns, and a message still in use
            // cannot be sent again, so a copy is forwarded instead.
            ObletiaService.this.worker.obletiaWorker.sendMessage(MessageFactory.copy(msg));
        }
    }

    private final class WorkerThread extends Thread
    {
        SmartLocationHandler obletiaWorker;

        public final void startAndWait()
        {
            start();
            try {
                // Polls every 100 ms until run has created the handler or the thread has ended.
                while ((this.obletiaWorker == null) && (getState() != State.TERMINATED))
                    sleep(100);
            }
            catch (Exception e) {
                // stop waiting for the worker
            }
        }

        @Override
        public final void run() {
            // The handler must be created after Looper.prepare so it is tied to this thread; loop
            // then blocks and dispatches the handler's messages.
            Looper.prepare();
            this.obletiaWorker = new SmartLocationHandler(ObletiaService.this);
            Looper.loop();
        }
    }
}
