/*
 * Exercises CsvParser on small cell tables in temporary files and on single rows of eight
 * semicolon-separated fields. The tests check which rows decide between the decimal and hex
 * layouts, how a cell id and RNC combine into one raw id, and which malformed rows come back as
 * null.
 */
package com.beltarex.gsmlib.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CsvParserTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Writes the text to a fresh file in the rule's temporary folder, which is removed after each
   * test.
   */
  private File write(String text) throws IOException {
    File f = tmp.newFile();
    try (FileWriter w = new FileWriter(f)) { w.write(text); }
    return f;
  }

  @Test public void formatIsHexWhenACellIdIsNotDecimal() throws IOException {
    String header = "MCCMNC;CID;LAC;RNC;Lat;Lon;Rat;Label\n";
    assertFalse(CsvParser.isLegacyFormat(write(header + "25001;1000;1234;0;55.7;37.6;1;A\n25001;3-20;1234;0;1;2;1;B\n")));
    assertTrue(CsvParser.isLegacyFormat(write(header + "25001;3E8;4D2;0;55.7;37.6;1;A\n")));
    // the header itself, comment lines and short rows do not decide the format
    assertFalse(CsvParser.isLegacyFormat(write("X;CID\n//;Z;a;b;c;d;e;f\n25001;Z\n25001;10;1;0;1;2;1;A\n")));
    // Three lines joined by two line breaks count as 2.
    assertEquals(2, CsvParser.countLines(write("a\nb\nc")));
  }

  @Test public void decimalRowReadsEveryNumberInDecimal() {
    ContentValues v = CsvParser.parseRow("25001;1000;1234;2;55.75;37.5;1;Tower A");
    // The RNC goes above the low 16 bits: 1000 + (2 << 16) = 132072.
    assertEquals(1000 + (2 << 16), (int) v.getAsInteger("l_raw_cid"));
    assertEquals(1234, (int) v.getAsInteger("l_ac"));
    assertEquals(25001, (int) v.getAsInteger("l_op_numeric"));
    assertEquals(55.75, v.getAsDouble("l_latitude"), 0);
    assertEquals("Tower A", v.getAsString("l_cell_data"));

    // A dashed id 3-20 gives (3 << 8) + 20 = 788, and the RNC 7 is not added; an empty area gives
    // no value and empty coordinates read as 0.
    v = CsvParser.parseRow("25001;3-20;;7;;;1;CDMA");
    assertEquals(20 + (3 << 8), (int) v.getAsInteger("l_raw_cid"));
    assertNull(v.getAsInteger("l_ac"));
    assertEquals(0, v.getAsDouble("l_longitude"), 0);
  }

  @Test public void hexRowReadsCellAndAreaInHex() {
    ContentValues v = CsvParser.parseHexRow("25001;3E8;4D2;2;55.7;37.6;1;Tower B");
    assertEquals(1000 + (2 << 16), (int) v.getAsInteger("l_raw_cid"));
    assertEquals(1234, (int) v.getAsInteger("l_ac"));
    // In the hex layout both halves of a dashed id are hex too: 3-14 gives (3 << 8) + 0x14.
    assertEquals(20 + (3 << 8), (int) CsvParser.parseHexRow("25001;3-14;1;0;1;2;1;C").getAsInteger("l_raw_cid"));
  }

  @Test public void badRowsGiveNull() {
    assertNull(CsvParser.parseRow("25001;1000;1234;0;55.7;37.6;1"));
    assertNull(CsvParser.parseRow("25001;10x0;1234;0;55.7;37.6;1;A"));
    assertNull(CsvParser.parseRow("MCCMNC;CID;LAC;RNC;Lat;Lon;Rat;Label"));
    // Unlike the decimal row above, an empty latitude makes the hex row fail.
    assertNull(CsvParser.parseHexRow("25001;3E8;4D2;0;;37.6;1;A"));
  }
}
