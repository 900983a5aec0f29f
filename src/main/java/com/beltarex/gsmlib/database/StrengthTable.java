/*
 * Stores and reads signal-strength samples in the Strength table, each tied to a Cells row through
 * m_c_id. buildValues resolves or creates that cell id through the application's shared CellTable
 * and builds a row, which insertAll writes in batches. The readers join Cells, and for exports
 * also Locations, and filter by time and mostly by SIM slot: readStrengths fills a chart series,
 * getCellSignals labels the cells seen, getMeasurements thins serving-cell samples into export
 * records, and getCellStats totals time and signal range per cell. deleteBefore prunes old rows.
 */
package com.beltarex.gsmlib.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.chart.SignalSeries;
import com.beltarex.gsmlib.export.SignalRecord;
import com.beltarex.gsmlib.stats.CellStats;
import com.beltarex.gsmlib.util.CellUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StrengthTable extends DbTable {
    private final static String TAG = StrengthTable.class.getSimpleName();

    StrengthTable(SQLiteDatabase db) {
        super(db, "Strength");
    }

    public void insertAll(ArrayList<ContentValues> values) {
        // Empty input does nothing. A row that fails inside insert returns -1 and is skipped,
        // while a thrown exception rolls back the whole batch.
        if (values == null || values.size() == 0) return;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                db.insert("Strength", null, value);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            db.endTransaction();
        }
    }

    public static ContentValues buildValues(
            long time,
            String operator,
            int rawCid,
            int areaCode,
            int rssi,
            int rsrp,
            int networkType,
            int serviceState,
            boolean isServingCell,
            int slot) {

        // This needs the application's data store to be set up, and it may write a Cells row as a
        // side effect before any strength row is saved.
        final CellTable cells = MonitoringApplication.getDataStore().cells;
        long cellId = cells.getCellId(rawCid, areaCode);
        // If insertCell also fails, m_c_id is stored as -1. That row joins to no cell, so the
        // readers see a null c_raw_cid for it.
        if (cellId == -1) {
            cellId = cells.insertCell(rawCid, areaCode, operator);
        }
        final ContentValues values = new ContentValues();
        values.put("m_time", time);
        values.put("m_c_id", cellId);
        values.put("m_rssi", rssi);
        values.put("m_rsrp", rsrp);
        values.put("m_network_type", networkType);
        values.put("m_service_state", serviceState);
        // Stored as 1 or 0 because getMeasurements and getCellStats keep only rows where the flag
        // equals 1.
        values.put("m_serving_cell_flag", isServingCell ? 1 : 0);
        values.put("m_sim_slot_index", slot);
        return values;
    }

    public void readStrengths(SignalSeries series) {
        Cursor cursor = null;
        try {
            double from = series.getLastTime();
            // Double.MAX_VALUE is the series' marker for no samples yet, so reading starts 3 * 60
            // * 1000 = 180000 ms before now.
            if (from == Double.MAX_VALUE) {
                from = System.currentTimeMillis() - 3 * 60 * 1000;
            }
            int cid = series.getId();
            // The filter on c_raw_cid drops rows with no matching cell, so this acts as an inner
            // join. No slot filter is applied, so samples from every SIM slot for this cid are
            // included.
            cursor = db.rawQuery("SELECT m_time, m_rssi, m_rsrp FROM Strength" +
                    " LEFT OUTER JOIN Cells   ON Strength.m_c_id = Cells._id" +
                    " WHERE c_raw_cid = ?" +
                    " AND " + "m_time" + " > ?" +
                    " ORDER BY " + "m_time",
                    new String[]{String.valueOf(cid),
                            String.valueOf(from)}
            );
            int indexTime = cursor.getColumnIndex("m_time");
            int indexRssi = cursor.getColumnIndex("m_rssi");
            int indexRsrp = cursor.getColumnIndex("m_rsrp");
            long time;
            int value;
            while (cursor.moveToNext()) {
                time = cursor.getLong(indexTime);
                value = cursor.getInt(indexRssi);
                int rsrp = cursor.getInt(indexRsrp);
                // Integer.MAX_VALUE in m_rsrp marks an absent RSRP, and then the RSSI value is
                // plotted. Example: rssi -85 with rsrp -110 adds -110.
                if (rsrp != Integer.MAX_VALUE) {
                    value = rsrp;
                }
                series.addSample(time, value);
            }
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public SparseArray<String> getCellSignals(long from, int slot, boolean hexFormat) {
        SparseArray<String> result = new SparseArray<>();
        Cursor cursor = null;
        try {
            // DISTINCT works on (cid, network type) pairs. c_raw_cid != -1 also excludes rows with
            // no cell, because a NULL comparison is not true.
            cursor = db.rawQuery("SELECT DISTINCT c_raw_cid, m_network_type FROM Strength" +
                            " LEFT OUTER JOIN Cells" +
                            "   ON Strength.m_c_id = Cells._id" +
                            " WHERE m_time > ?" +
                            " AND m_sim_slot_index = ?" +
                            " AND c_raw_cid != -1",
                    new String[]{String.valueOf(from), String.valueOf(slot)}
            );

            int indexNetworkType = cursor.getColumnIndex("m_network_type");
            int indexRawCid = cursor.getColumnIndex("c_raw_cid");

            int networkType;
            int rawCid;
            while (cursor.moveToNext()) {
                rawCid = cursor.getInt(indexRawCid);
                networkType = cursor.getInt(indexNetworkType);
                // A cid seen with several network types produces several rows, and the last one
                // read wins the key.
                result.put(rawCid, CellUtils.formatValue(rawCid, CellUtils.getNetworkTypeRank(networkType), hexFormat));
            }
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public List<SignalRecord> getMeasurements(long from, boolean allLac, int slot) {
        final List<SignalRecord> list = new LinkedList<>();
        // 60000 ms, the length of a grouping bucket.
        final long GROUP_INTERVAL = 1000 * 60;
        long lastTime = 0;
        int lastCid = -1;
        int lastServiceState = 3;
        Cursor cursor = null;
        long time;
        int cid;
        int state;
        try {
            // The Locations join only adds l_cell_data, which is null when no location row
            // matches. The first argument is 1 to match the area code as well, and 0 (allLac) to
            // match the cell id alone.
            cursor = db.rawQuery("SELECT"
                            + " m_time, m_network_type, m_rssi, m_rsrp, m_service_state,"
                            + " c_raw_cid, c_area_code, c_operator_numeric,"
                            + " l_cell_data"
                            + " FROM Strength" +

                            " LEFT OUTER JOIN Cells   ON Strength.m_c_id = Cells._id" +

                            " LEFT OUTER JOIN Locations" +
                            "   ON Cells.c_raw_cid = Locations.l_raw_cid AND" +
                            "    ((NOT ?) OR Cells.c_area_code = Locations.l_ac)" +

                            " WHERE m_serving_cell_flag = 1 AND" +
                            " m_time > ?" +
                            " AND m_sim_slot_index = ?" +
                            " ORDER BY " + "m_time",
                    new String[]{allLac ? "0" : "1",
                            String.valueOf(from),
                            String.valueOf(slot)}
            );

            int indexTime = cursor.getColumnIndex("m_time");
            int indexNetworkType = cursor.getColumnIndex("m_network_type");
            int indexRssi = cursor.getColumnIndex("m_rssi");
            int indexRsrp = cursor.getColumnIndex("m_rsrp");
            int indexState = cursor.getColumnIndex("m_service_state");
            int indexRawCid = cursor.getColumnIndex("c_raw_cid");
            int indexAreaCode = cursor.getColumnIndex("c_area_code");
            int indexOperator = cursor.getColumnIndex("c_operator_numeric");
            int indexCellData = cursor.getColumnIndex("l_cell_data");

            int networkType;
            int rssi;
            int rsrp;
            int areaCode;
            String operator;
            String cellData;
            while (cursor.moveToNext()) {
                time = cursor.getLong(indexTime);
                cid = cursor.getInt(indexRawCid);
                state = cursor.getInt(indexState);
                // A sample is skipped when it has the same cell and state as the last emitted
                // record and falls within a minute of that record's minute boundary. Example: an
                // emit at 125000 sets lastTime to 120000, so a later sample at 170000 (50000 ms)
                // is skipped but one at 185000 (65000 ms) is emitted.
                if (time - lastTime < GROUP_INTERVAL && cid == lastCid && state == lastServiceState)
                    continue;
                networkType = cursor.getInt(indexNetworkType);
                rssi = cursor.getInt(indexRssi);
                rsrp = cursor.getInt(indexRsrp);
                // When the last emitted state is -1, a sample with rssi 0 and no RSRP is dropped.
                // Because it is skipped before the last-record fields update, the comparison stays
                // against the earlier record.
                if (lastServiceState == -1 && rssi == 0 && rsrp == Integer.MAX_VALUE)
                    continue;
                areaCode = cursor.getInt(indexAreaCode);
                operator = cursor.getString(indexOperator);
                cellData = cursor.getString(indexCellData);
                list.add(new SignalRecord(time, cid,
                        areaCode, operator,
                        networkType, rssi, rsrp, cellData, state));
                // reset group time interval
                lastTime = time - (time % GROUP_INTERVAL);
                lastCid = cid;
                lastServiceState = state;
            }
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Each sample is charged to its cell for the time until the next sample, so the final sample
     * adds nothing. Example: cid A at 0 with -80, A at 5000 with -90, then B at 12000 gives A a
     * duration of 12000 with max -80 and min -90, while B gets no entry. Returns null if the query
     * fails, and an empty array if no rows match.
     */
    public SparseArray<CellStats> getCellStats(long from, int slot) {
        Cursor cursor = null;
        long time;
        int cid;
        int networkType;
        int networkRank;
        int rssi;
        int rsrp;

        long lastTime = 0;
        int lastCid = -1;
        int lastNetworkType = 0;
        int lastNetworkRank = 0;
        int lastRssi = 0;
        int lastRsrp = Integer.MAX_VALUE;
        CellStats cellStats;
        try {
            cursor = db.rawQuery("SELECT"
                            + " m_time, m_network_type, m_rssi, m_rsrp, m_service_state,"
                            + " c_raw_cid"
                            + " FROM Strength" +

                            " LEFT OUTER JOIN Cells   ON Strength.m_c_id = Cells._id" +

                            " WHERE m_serving_cell_flag = 1" +
                            " AND " + "m_time" + " > ?" +
                            " AND m_sim_slot_index = ?" +
                            " ORDER BY " + "m_time",
                    new String[]{String.valueOf(from),
                            String.valueOf(slot)}
            );

            int indexTime = cursor.getColumnIndex("m_time");
            int indexNetworkType = cursor.getColumnIndex("m_network_type");
            int indexRssi = cursor.getColumnIndex("m_rssi");
            int indexRsrp = cursor.getColumnIndex("m_rsrp");
            int indexRawCid = cursor.getColumnIndex("c_raw_cid");

            final SparseArray<CellStats> stats = new SparseArray<>();
            while (cursor.moveToNext()) {
                time = cursor.getLong(indexTime);
                cid = cursor.getInt(indexRawCid);
                networkType = cursor.getInt(indexNetworkType);
                networkRank = CellUtils.getNetworkTypeRank(networkType);
                rssi = cursor.getInt(indexRssi);
                rsrp = cursor.getInt(indexRsrp);
                // the previous sample is accounted to its cell up to the current sample's time
                if (lastCid != -1) {
                    if (stats.get(lastCid) == null) {
                        // The stats take their rank from the network type of the first sample
                        // charged to that cell, and later type changes do not alter it.
                        stats.put(lastCid, new CellStats(CellUtils.getNetworkTypeRank(lastNetworkType)));
                    }
                    cellStats = stats.get(lastCid);
                    cellStats.duration += (time - lastTime);
                    // For rank 4, as computed by CellUtils, the range tracks RSRP and skips the
                    // Integer.MAX_VALUE marker. For other ranks it tracks RSSI and skips 0.
                    if (lastNetworkRank == 4) {
                        if (lastRsrp != Integer.MAX_VALUE) {
                            // A max or min of 0 counts as unset, so the first reading fills both.
                            if (cellStats.max == 0 || cellStats.max < lastRsrp) {
                                cellStats.max = lastRsrp;
                            }
                            if (cellStats.min == 0 || cellStats.min > lastRsrp) {
                                cellStats.min = lastRsrp;
                            }
                        }
                    } else {
                        if (lastRssi != 0) {
                            if (cellStats.max == 0 || cellStats.max < lastRssi) {
                                cellStats.max = lastRssi;
                            }
                            if (cellStats.min == 0 || cellStats.min > lastRssi) {
                                cellStats.min = lastRssi;
                            }
                        }
                    }
                }
                lastTime = time;
                lastCid = cid;
                lastNetworkType = networkType;
                lastNetworkRank = networkRank;
                lastRssi = rssi;
                lastRsrp = rsrp;
            }
            return stats;
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public int deleteBefore(long time) {
        // Rows match m_time < ?, so a row stamped exactly at time does not match.
        return deleteWhere("m_time < ?", String.valueOf(time));
    }
}
