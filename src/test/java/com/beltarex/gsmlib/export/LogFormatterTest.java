/*
 * Pins the exact text of log rows: a fixed-format time column, then delimiter-separated cells
 * ending in CRLF. Signal rows come in a full layout, with operator, network name and label, and in
 * a short one without them. The tests trace how each network type shows its area code, cell id and
 * signal values.
 */
package com.beltarex.gsmlib.export;

import static org.junit.Assert.assertEquals;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The log's rows: columns, delimiter, cell value formats and state texts. */
@RunWith(RobolectricTestRunner.class)
public class LogFormatterTest {
    private static final long TIME = 1700000000000L;

    /** The row after its time column. */
    private static String rest(String row) {
        // Built with the same pattern and default time zone as the rows, so only the prefix is
        // compared and the remaining cells can be matched exactly.
        String time = DateFormat.format("yyyy-MM-dd kk-mm", TIME).toString();
        assertEquals(time, row.substring(0, time.length()));
        return row.substring(time.length());
    }

    @Test
    public void cellValuesStandUnderTheirLabels() {
        assertEquals("Time,Operator,LAC/TAC,CID,Network,RSSI,RSRP,Location\r\n", LogFormatter.formatHeader(true, ","));
        // LTE: TAC whole, the cell id as eNB-sector, RSRP written, unknown RSSI as "-"; hex when asked.
        assertEquals(",00101,12c,23-45,LTE,-,-101,Tower 5\r\n", rest(LogFormatter.formatSignalRow(TIME, "00101",
                0x2345, 300, TelephonyManager.NETWORK_TYPE_LTE, 0, -101, "Tower 5", true, true, ",")));
        // In the short layout, decimal mode gives area 300 and splits cell 0x2345 into 0x23 and
        // 0x45, shown as 35-69; an RSRP of Integer.MAX_VALUE prints as -.
        assertEquals(",300,35-69,-,-\r\n", rest(LogFormatter.formatSignalRow(TIME, "00101",
                0x2345, 300, TelephonyManager.NETWORK_TYPE_LTE, 0, Integer.MAX_VALUE, null, false, false, ",")));
        // GSM: the low 16 bits of the cell id, no RSRP column value.
        assertEquals("\t7\t9029\t-71\t\r\n", rest(LogFormatter.formatSignalRow(TIME, "00101",
                0x12345, 7, TelephonyManager.NETWORK_TYPE_EDGE, -71, -90, null, false, false, "\t")));
        // CDMA has no area code: its column stays empty.
        assertEquals(",,74565,-80,\r\n", rest(LogFormatter.formatSignalRow(TIME, "00101",
                0x12345, 7, TelephonyManager.NETWORK_TYPE_CDMA, -80, Integer.MAX_VALUE, null, false, false, ",")));
    }

    @Test
    public void statusRowsNameTheState() {
        // Code -1 in the full layout fills all eight columns; -2 in the short layout fills five,
        // the same counts as the signal rows.
        assertEquals(",Monitoring started,,,,,,\r\n", rest(LogFormatter.formatStatusRow(TIME, -1, true, ",")));
        assertEquals(",Monitoring stopped,,,\r\n", rest(LogFormatter.formatStatusRow(TIME, -2, false, ",")));
        assertEquals(",Radio off,,,\r\n", rest(LogFormatter.formatStatusRow(TIME, ServiceState.STATE_POWER_OFF, false, ",")));
        assertEquals(",,,,\r\n", rest(LogFormatter.formatStatusRow(TIME, 99, false, ",")));
    }
}
