/*
 * Creates Messages for the client/service protocol from the platform pool with no target Handler,
 * and duplicates them for sending.
 */
package com.obletia.util;

import android.os.Message;

/**
 * Builds the Messages of the client/service protocol.
 */
public final class MessageFactory {

    private MessageFactory() {
    }

    /**
     * A message with the given code; its data Bundle is created on first getData().
     */
    public static Message obtain(int what) {
        return Message.obtain(null, what);
    }

    /**
     * A copy that may be sent while the original is recycled.
     */
    public static Message copy(Message message) {
        // Message.obtain(Message) takes a pooled message and fills it from the original's fields.
        return Message.obtain(message);
    }
}
