/*
 * Parses semicolon-separated cell location rows into ContentValues for the locations table, in
 * either a decimal layout or a legacy layout whose cell id, area code and access field are
 * hexadecimal. isLegacyFormat samples the file to choose between parseRow and parseHexRow, and
 * countLines gives a line total for progress reporting.
 */
package com.beltarex.gsmlib.importer;

import android.content.ContentValues;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public final class CsvParser {
    /**
     * Skips the first line, then checks up to 30 lines that do not start with "//" (those are
     * skipped without being counted); the file is legacy as soon as a row of 8 or more fields has
     * a second field that is not a decimal integer, e.g. "1A2B" or "1A-2B".
     */
    public static boolean isLegacyFormat(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        reader.readLine();
        String line;
        int lineCount = 0;
        while ((line = reader.readLine()) != null && lineCount < 30) {
            if (line.startsWith("//")) continue;
            String[] row = line.split(";");
            if (row.length >= 8) {
                String field = row[1];
                if (field.contains("-")) field = field.split("-")[0];
                try {
                    Integer.parseInt(field);
                } catch (NumberFormatException ignored) {
                    reader.close();
                    return true;
                }
            }
            lineCount += 1;
        }
        reader.close();
        // No sampled row failed decimal parsing, so a hex file whose sampled ids use only digits
        // 0-9 is also reported as decimal.
        return false;
    }

    /**
     * Parses a decimal-format row with at least 8 ';' fields. Returns null for short rows or for
     * any parse failure.
     */
    public static ContentValues parseRow(String line) {
        String[] row = line.split(";");
        if (row.length < 8) return null;
        ContentValues location = null;
        try {
            String cidRaw = row[1];
            String lacRaw = row[3];
            int lac = 0;
            int cid = 0;
            if (cidRaw.contains("-")) {
                // "high-low" form: the two parts make up the cell id
                String[] split = cidRaw.split("-");
                // The low part is added to the high part shifted left 8 bits, e.g. "3-10" gives 10
                // + (3 << 8) = 266.
                cid = Integer.parseInt(split[1]) + (Integer.parseInt(split[0]) << 8);
                lac = 0;
            } else {
                cid = Integer.parseInt(cidRaw);
                lac = Integer.parseInt(lacRaw);
            }
            // A positive lac is packed above bit 16, e.g. cid 266 and lac 5 give 266 + (5 << 16) =
            // 327946; otherwise the cell id is stored alone.
            int rawCid = lac > 0 ? cid + (lac << 16) : cid;

            String acRaw = row[2];
            // An empty access field is stored as null rather than 0.
            Integer ac = acRaw.length() == 0 ? null : Integer.parseInt(acRaw);
            int opNumeric = Integer.parseInt(row[0]);

            String latRaw = row[4];
            // Empty latitude or longitude fields are stored as 0.
            double latitude = latRaw.length() == 0 ? 0 : Double.parseDouble(latRaw);
            String lonRaw = row[5];
            double longitude = lonRaw.length() == 0 ? 0 : Double.parseDouble(lonRaw);

            String cellData = row[7];
            location = new ContentValues();
            location.put("l_raw_cid", rawCid);
            location.put("l_ac", ac);
            location.put("l_op_numeric", opNumeric);
            location.put("l_cell_data", cellData);
            location.put("l_latitude", latitude);
            location.put("l_longitude", longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * Same layout and packing as parseRow, but cell id, lac and access field are read in base 16
     * while the operator code stays decimal; latitude and longitude are required here, since an
     * empty field throws and the row becomes null. For example "3-0A" gives 10 + (3 << 8) = 778.
     */
    public static ContentValues parseHexRow(String line) {
        String[] row = line.split(";");
        if (row.length < 8) return null;
        ContentValues location = null;
        try {
            String cidRaw = row[1];
            String lacRaw = row[3];
            int lac = 0;
            int cid = 0;
            if (cidRaw.contains("-")) {
                // "high-low" form: the two parts make up the cell id
                String[] split = cidRaw.split("-");
                cid = Integer.parseInt(split[1], 16) + (Integer.parseInt(split[0], 16) << 8);
                lac = 0;
            } else {
                cid = Integer.parseInt(cidRaw, 16);
                lac = Integer.parseInt(lacRaw, 16);
            }
            int rawCid = lac > 0 ? cid + (lac << 16) : cid;

            String acRaw = row[2];
            Integer ac = acRaw.length() == 0 ? null : Integer.parseInt(acRaw, 16);
            int opNumeric = Integer.parseInt(row[0]);

            double latitude = Double.parseDouble(row[4]);
            double longitude = Double.parseDouble(row[5]);
            String cellData = row[7];
            location = new ContentValues();
            location.put("l_raw_cid", rawCid);
            location.put("l_ac", ac);
            location.put("l_op_numeric", opNumeric);
            location.put("l_cell_data", cellData);
            location.put("l_latitude", latitude);
            location.put("l_longitude", longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * Counts '\n' bytes in 1024-byte chunks, so a final line without a trailing newline is not
     * counted and a file using only '\r' endings counts 0.
     */
    public static int countLines(File file) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] buffer = new byte[1024];
            int count = 0;
            int readChars = 0;
            while ((readChars = is.read(buffer)) != -1) {
                for (int i = 0; i < readChars; ++i) {
                    if (buffer[i] == '\n') ++count;
                }
            }
            return count;
        } finally {
            is.close();
        }
    }

}
