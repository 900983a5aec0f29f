/*
 * Reads cumulative mobile-data byte counts, received and sent. Each getter reads the sysfs
 * statistics file for rmnet0, then the one for ppp0. Only when both give -1 does it ask
 * TrafficStats.
 */
package com.beltarex.gsmlib.util;

import android.net.TrafficStats;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TrafficCounter {
    private static final String TAG = "m";

    public static long getMobileRxBytes() {
        long result = TrafficCounter.readCounterWithFallback("/sys/class/net/rmnet0/statistics/rx_bytes",
                "/sys/class/net/ppp0/statistics/rx_bytes");
        if (result == -1)
            try {
                result = TrafficStats.getMobileRxBytes();
            } catch (Exception ignored) {
            }
        return result;
    }

    public static long getMobileTxBytes() {
        long result = TrafficCounter.readCounterWithFallback("/sys/class/net/rmnet0/statistics/tx_bytes",
                "/sys/class/net/ppp0/statistics/tx_bytes");
        if (result == -1) result = TrafficStats.getMobileTxBytes();
        return result;
    }

    private static long readCounterWithFallback(String path1, String path2) {
        long result = TrafficCounter.readCounterFile(path1);
        // Any negative result from the first path sends the read on to the second path.
        if (result < 0) result = TrafficCounter.readCounterFile(path2);
        return result;
    }

    /**
     * Parses the first line of the file as a long. A missing file, a blank or non-numeric line, or
     * a read error gives -1.
     */
    private static long readCounterFile(String path) {
        long result = -1;
        RandomAccessFile reader;
        try {
            reader = new RandomAccessFile(path, "r");
        } catch (FileNotFoundException e) {
            return result;
        }
        try {
            String text = reader.readLine();
            if (text != null && !TextUtils.isEmpty(text))
                try {
                    result = Long.parseLong(text);
                } catch (NumberFormatException ignored) {
                }
            reader.close();
        } catch (FileNotFoundException e) {
            // counter unavailable
        } catch (IOException e) {
            // counter unavailable
        }
        return result;
    }
}
