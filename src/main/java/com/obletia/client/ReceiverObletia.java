/*
 * On any broadcast it receives, makes sure the shared connection exists, then restarts the client
 * service if it was last started.
 */
package com.obletia.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverObletia extends BroadcastReceiver {
    public ReceiverObletia() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ObletiaClientService.ensureConnection(context);
        ObletiaClientService.restartIfStarted();
    }
}
