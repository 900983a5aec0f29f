/*
 * Turns signal readings and area codes into HSV colors. For readings, 99 (or Integer.MAX_VALUE for
 * dBm) marks an unknown value and maps to hue 240.
 */
package com.beltarex.gsmlib.util;

import android.graphics.Color;

public final class SignalColors {
    public static int cellColor(int cellLac) {
        // Odd codes are shifted by 10 before taking mod 18, which gives one of 18 hues 20 degrees
        // apart: 7 gives 340 and 8 gives 160.
        return Color.HSVToColor(new float[]{(cellLac + cellLac % 2 * 10) % 18 * 20, 0.6f, 1.0f});
    }

    public static int qualityColor(int signalQuality) {
        int quality = signalQuality == 99 ? 240 : signalQuality * 4;
        return Color.HSVToColor(new float[]{quality, 1.0f, 1.0f});
    }

    public static int levelColor(int signalLevel) {
        if (signalLevel == 99) {
            return Color.HSVToColor(new float[]{240.0f, 1.0f, 1.0f});
        }
        // The hue is twice the dBm above -113: -113 gives 0 and -53 gives 120.
        return Color.HSVToColor(new float[]{(signalLevel + 113) * 2, 1.0f, 1.0f});
    }

    public static int scaledColor(int asu) {
        int value = asu == 99 ? 240 : (int)(asu * 1.2);
        return Color.HSVToColor(new float[]{value, 1.0f, 1.0f});
    }

    public static int dbmColor(int signalDbm) {
        int hue = 240;
        if (signalDbm != Integer.MAX_VALUE) {
            // The dBm is offset by 140 and clamped to 0–97, so the hue stays within 0–116: -100
            // gives 48.
            int dbm = (signalDbm < -140 ? 0 : (signalDbm + 140));
            dbm = (dbm > 97 ? 97 : dbm);
            if (dbm != 99) {
                hue = (int)(dbm * 1.2);
            }
        }
        return Color.HSVToColor(new float[]{hue, 1.0f, 1.0f});
    }
}
