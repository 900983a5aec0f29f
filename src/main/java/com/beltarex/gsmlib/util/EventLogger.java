/*
 * Offers a static logEvent that takes an event and an attribute name and does nothing with them.
 */
package com.beltarex.gsmlib.util;

public final class EventLogger {
    public static void logEvent(String event, String attrName) {
    }
}
