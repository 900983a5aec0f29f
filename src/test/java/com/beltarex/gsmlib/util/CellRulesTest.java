/*
 * Pins the numeric rules of CellUtils and SignalColors with worked values. Ids are cut to a width
 * that depends on the rank and printed in hex or decimal, and signals are mapped onto a scale from
 * 0 to 10000. Signal and cell values are also turned into colours, and the test checks their hue.
 * Every test calls the static helpers directly, so the tests share no state.
 */
package com.beltarex.gsmlib.util;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.telephony.TelephonyManager;

import com.beltarex.gsmlib.CellFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the cell table, the widget, the log and the notification rest on: how cell values are
 * written, how signals become bar levels and colours, and the network ranks that pick the columns.
 */
@RunWith(RobolectricTestRunner.class)
public class CellRulesTest {

    @Test
    public void cellValuesFormatByRankInHexOrDecimal() {
        // GSM/UMTS ids keep their 16 low bits; the RNC is the high part of a 28-bit UMTS id
        assertEquals("2345", CellUtils.formatValue(0x12345, 2, true));
        // With rank 0 the low 16 bits, 0x2345, are printed in decimal: 2*4096 + 3*256 + 4*16 + 5 =
        // 9029.
        assertEquals("9029", CellUtils.formatValue(0x12345, 0, false));
        assertEquals("ffff", CellUtils.formatShort(-1, true));
        // The high part is the id shifted right by 16, so 0x1234567 gives 0x123.
        assertEquals("123", CellUtils.formatShortHigh(0x1234567, true));
        // -1 has every bit set, so the high part also prints as the 16-bit maximum ffff rather
        // than as a negative number.
        assertEquals("ffff", CellUtils.formatShortHigh(-1, true));
        // CDMA whole, LTE as eNodeB-sector pair
        assertEquals("74565", CellUtils.formatValue(0x12345, 3, false));
        // LTE splits the id after its low 8 bits, so 0x123456 gives 0x1234 and 0x56.
        assertEquals("1234-56", CellUtils.formatValue(0x123456, 4, true));
        // In decimal the same pair reads 0x1234 = 4660 and 0x56 = 86.
        assertEquals("4660-86", CellUtils.formatPair(0x123456, false));
        // Rank 5 has no format and yields an empty string.
        assertEquals("", CellUtils.formatValue(1, 5, false));
    }

    @Test
    public void networkTypesRankAndName() {
        assertEquals(1, CellUtils.getNetworkTypeRank(TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(2, CellUtils.getNetworkTypeRank(TelephonyManager.NETWORK_TYPE_HSPAP));
        assertEquals(3, CellUtils.getNetworkTypeRank(TelephonyManager.NETWORK_TYPE_CDMA));
        assertEquals(4, CellUtils.getNetworkTypeRank(TelephonyManager.NETWORK_TYPE_LTE));
        // Plain GSM falls to rank 0, not to EDGE's rank 1.
        assertEquals(0, CellUtils.getNetworkTypeRank(TelephonyManager.NETWORK_TYPE_GSM));
        assertEquals("HSPA+", CellUtils.getNetworkTypeName(TelephonyManager.NETWORK_TYPE_HSPAP));
        assertEquals("UMTS", CellUtils.getNetworkTypeFamily(TelephonyManager.NETWORK_TYPE_HSDPA));
        // A type with no family is shown as a dash.
        assertEquals("-", CellUtils.getNetworkTypeFamily(TelephonyManager.NETWORK_TYPE_UNKNOWN));
    }

    @Test
    public void signalLevelsScaleToTenThousandths() {
        // ASU converts as 2 * asu - 113, so 15 gives 30 - 113 = -83, while 99 means unknown and
        // maps to 0.
        assertEquals(-83, CellUtils.getAsuToDbm(15));
        assertEquals(0, CellUtils.getAsuToDbm(99));
        // The percentage is in ten-thousandths of the ASU range 0 to 31 and is truncated: 15 / 31
        // = 0.48387 gives 4838.
        assertEquals(4838, CellUtils.asuToPercent(15));
        assertEquals(0, CellUtils.asuToPercent(99));
        // dBm from -113 to -51, linear and never above full
        assertEquals(0, CellUtils.dbmToPercent(-113));
        // (-83 + 113) / 62 = 0.48387, so the dBm scale agrees with the ASU scale, and -52 gives 61
        // / 62 → 9838.
        assertEquals(4838, CellUtils.dbmToPercent(-83));
        assertEquals(9838, CellUtils.dbmToPercent(-52));
        // A reading above -51 is clamped to 10000, and the unknown 99 drops to 0.
        assertEquals(10000, CellUtils.dbmToPercent(-40));
        assertEquals(0, CellUtils.dbmToPercent(99));
        // RSRP from -140 to -43
        assertEquals(4123, CellUtils.rsrpToPercent(-100));
        // -100 is 40 steps above -140 in a span of 97, so 40 / 97 = 0.41237 gives 4123; values
        // below the range clamp to 0.
        assertEquals(0, CellUtils.rsrpToPercent(-150));
        assertEquals(10000, CellUtils.rsrpToPercent(-30));
        // Integer.MAX_VALUE, the platform's unavailable value, scores 0 instead of being clamped
        // to full.
        assertEquals(0, CellUtils.rsrpToPercent(Integer.MAX_VALUE));
        // an LTE cell reporting its RSSI in dBm gives ASU too
        assertEquals(21, CellUtils.getSignalStrengthAsu(CellFeed.lte(true, 1, 2, -100, -71)));
    }

    @Test
    public void signalColoursRunFromRedToGreenWithBlueForUnknown() {
        // Hues are compared within half a degree. The weakest dBm sits at red, 0, and the
        // strongest at 124.
        assertEquals(0f, hue(SignalColors.levelColor(-113)), 0.5f);
        assertEquals(124f, hue(SignalColors.levelColor(-51)), 0.5f);
        // 99, the unknown reading, is drawn blue, 240.
        assertEquals(240f, hue(SignalColors.levelColor(99)), 0.5f);
        // -90 dBm here and quality 15 below both land on yellow, 60.
        assertEquals(60f, hue(SignalColors.dbmColor(-90)), 0.5f);
        assertEquals(240f, hue(SignalColors.dbmColor(Integer.MAX_VALUE)), 0.5f);
        assertEquals(60f, hue(SignalColors.qualityColor(15)), 0.5f);
        assertEquals(240f, hue(SignalColors.qualityColor(99)), 0.5f);
        // neighbouring cell ids get distinct colours
        assertNotEquals(SignalColors.cellColor(3), SignalColors.cellColor(4));
        // Cell 3 lands on a hue of 260.
        assertEquals(260f, hue(SignalColors.cellColor(3)), 0.5f);
    }

    /**
     * Returns the hue of an ARGB colour in degrees, 0 to 360, so a colour can be checked without
     * also fixing its saturation or value.
     */
    private static float hue(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[0];
    }
}
