/*
 * Static time helpers: the wall-clock offset is fixed once when the class loads, and report
 * timestamps are formatted and parsed in one fixed UTC pattern.
 */
package com.obletia.util;

import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time source of the SDK. now() is wall-clock time taken once and then advanced by the monotonic
 * clock, so intervals between two readings stay right when the user changes the device time.
 */
public final class Clock {

    /**
     * Read once at class load: if the user later sets the device clock an hour ahead, now() keeps
     * the old offset and does not jump.
     */
    private static final long WALL_OFFSET = System.currentTimeMillis() - SystemClock.elapsedRealtime();

    private Clock() {
    }

    /**
     * Wall-clock milliseconds.
     */
    public static long now() {
        return WALL_OFFSET + SystemClock.elapsedRealtime();
    }

    /**
     * Monotonic milliseconds since boot.
     */
    public static long elapsed() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Text form of a wall-clock time in reports, UTC, e.g. "2024-05-01 12:00:00.000".
     */
    public static String formatTime(long millis) {
        return format().format(millis);
    }

    /**
     * Inverse of formatTime; text that does not parse gives 0.
     */
    public static long parseTime(String text) {
        try {
            return format().parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0L;
        }
    }

    /**
     * A new instance on each call, because SimpleDateFormat holds mutable state and is not
     * thread-safe.
     */
    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
