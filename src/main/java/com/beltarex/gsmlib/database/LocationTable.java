/*
 * Writes location rows in one batch and looks up a cell's l_cell_data text by raw cell id, and by
 * area code as well unless allLac is set.
 */
package com.beltarex.gsmlib.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class LocationTable extends DbTable {
    private final static String TAG = LocationTable.class.getSimpleName();

    LocationTable(SQLiteDatabase db) {
        super(db, "Locations");
    }

    /**
     * A null or empty list returns before any transaction starts. insert reports a failed row as
     * -1 rather than throwing, so only a thrown exception rolls back the whole batch.
     */
    public void insertAll(ArrayList<ContentValues> values) {
        if (values == null || values.isEmpty()) return;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                db.insert("Locations", null, value);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * With allLac the area code is ignored and the match is on cid alone. Returns the first matching
     * row's data, or null when nothing matches or the query fails.
     */
    public String getCellData(int rawCid, int areaCode, boolean allLac) {
        String value = null;
        Cursor cursor = null;
        try {
            if (allLac) {
                cursor = db.query("Locations", new String[]{"l_cell_data"}, "l_raw_cid = ?",
                        new String[]{String.valueOf(rawCid)}, null, null, null);
            } else {
                cursor = db.query("Locations", new String[]{"l_cell_data"}, "l_raw_cid = ? AND l_ac = ?",
                        new String[]{String.valueOf(rawCid), String.valueOf(areaCode)}, null, null, null);
            }
            // There is no ORDER BY, so when several rows match, above all with allLac, the row
            // taken is whichever one SQLite returns first.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = cursor.getString(cursor.getColumnIndex("l_cell_data"));
            }
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }
}
