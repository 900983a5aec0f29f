/*
 * Stores cells in the Cells table and keeps their row ids in an in-memory cache keyed by area code
 * and raw cell id, so repeat lookups skip the database. insertCell writes a row and, when it
 * succeeds, puts the new id in the cache. getCellId checks the cache first, then queries and
 * caches any id it finds. Both return -1 when no id is available.
 */
package com.beltarex.gsmlib.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.v4.util.LongSparseArray;

import com.crashlytics.android.Crashlytics;

class CellTable extends DbTable {
    private final static String TAG = CellTable.class.getSimpleName();
    /**
     * Filled only with real ids, never with -1, so a cell that is missing is queried again on
     * every lookup; entries are never removed.
     */
    private final LongSparseArray<Long> cellIds = new LongSparseArray<>();

    CellTable(SQLiteDatabase db) {
        super(db, "Cells");
    }

    public long insertCell(int rawCid, int areaCode, String operator) {
        long id;
        ContentValues values = new ContentValues();
        values.put("c_raw_cid", rawCid);
        values.put("c_area_code", areaCode);
        values.put("c_operator_numeric", operator);
        db.beginTransaction();
        try {
            id = db.insert("Cells", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Crashlytics.logException(e);
            // SQLiteDatabase.insert also returns -1 on error without throwing, so both failure
            // paths end in the same -1.
            id = -1;
        } finally {
            db.endTransaction();
        }
        if (id != -1) {
            cellIds.put(cellKey(rawCid, areaCode), id);
        }
        return id;
    }

    public long getCellId(int rawCid, int areaCode) {
        Long id = cellIds.get(cellKey(rawCid, areaCode));
        if (id != null) return id;
        id = -1L;
        Cursor cursor = null;
        try {
            cursor = db.query("Cells", new String[]{"_id"}, "c_raw_cid = ? AND c_area_code = ?",
                    new String[]{String.valueOf(rawCid), String.valueOf(areaCode)}, null, null, null);
            // Only the first matching row is used if a cell pair was stored more than once.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (id != -1) {
            cellIds.put(cellKey(rawCid, areaCode), id);
        }
        return id;
    }

    // Combines area code and raw cell id into a single cache key
    private long cellKey(int rawCid, long areaCode) {
        // Each distinct pair gives a distinct key because a signed rawCid spans a range of exactly
        // 2^32. Example: area 5 and cid 100 give 5 * 4294967296 + 100 = 21474836580.
        return (areaCode << 32) + rawCid;
    }
}
