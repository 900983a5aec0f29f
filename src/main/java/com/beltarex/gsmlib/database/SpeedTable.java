/*
 * Stores speed samples and feeds them to chart series: insertSamples writes an uplink and a
 * downlink row per timestamp in one transaction, readSamples pulls rows newer than the uplink
 * series' last point in time order and routes each row to a series by its direction, and
 * deleteOlderThan trims old rows through the shared DbTable delete.
 */
package com.beltarex.gsmlib.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.crashlytics.android.Crashlytics;
import com.beltarex.gsmlib.chart.SeriesBounds;

/**
 * Each insert writes two rows that share one timestamp: the uplink with s_direction 0 and the
 * downlink with s_direction 1.
 */
public class SpeedTable extends DbTable {
    public static final String TAG = "h";

    SpeedTable(SQLiteDatabase db) {
        super(db, "Speed");
    }

    /**
     * An exception from either insert is logged and the transaction ends without being marked
     * successful, so the pair is not committed half-written.
     */
    public void insertSamples(long time, long uplinkBps, long downlinkBps) {
        ContentValues uplinkValues = toValues(time, uplinkBps, 0);
        ContentValues downlinkValues = toValues(time, downlinkBps, 1);

        db.beginTransaction();
        try {
            db.insert(tableName, /* nullColumnHack= */ null, uplinkValues);
            db.insert(tableName, /* nullColumnHack= */ null, downlinkValues);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Appends rows newer than the uplink's last x to both series. Only the uplink's position is
     * used, so both series must be kept in step.
     */
    public void readSamples(SeriesBounds uplink, SeriesBounds downlink) {
        double afterTime = uplink.getLastX();
        // Double.MAX_VALUE is taken to mean the series has no points yet, so reading starts 180000
        // ms (three minutes) before now.
        if (afterTime == Double.MAX_VALUE) {
            afterTime = System.currentTimeMillis() - 180000;
        }

        Cursor cursor = null;
        try {
            final String[] columns = new String[]{"s_time", "s_speed", "s_direction"};
            final String whereClause = "s_time > ?";
            final String[] whereArgs = new String[]{String.valueOf(afterTime)};

            cursor = db.query("Speed",
                              columns,
                              whereClause,
                              whereArgs,
                              /* groupBy= */ null,
                              /* having= */ null,
                              "s_time");

            final int COL_TIME = cursor.getColumnIndex("s_time");
            final int COL_DATA = cursor.getColumnIndex("s_speed");
            final int COL_DIR = cursor.getColumnIndex("s_direction");

            while (cursor.moveToNext()) {
                long time = cursor.getLong(COL_TIME);
                int data = cursor.getInt(COL_DATA);
                int direction = cursor.getInt(COL_DIR);
                // A row with any direction other than 0 or 1 is read but added to neither series.
                if (direction == 0) {
                    uplink.addPoint(time, data);
                }
                if (direction == 1) {
                    downlink.addPoint(time, data);
                }
            }
        } catch (SQLiteException ex) {
            Crashlytics.logException(ex);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public int deleteOlderThan(long time) {
        // The comparison is strict, so rows stamped exactly at time are kept; returns the number
        // of rows removed, or 0 if the delete failed.
        return super.deleteWhere("s_time < ?", String.valueOf(time));
    }

    private static ContentValues toValues(long time, long data, int direction) {
        ContentValues values = new ContentValues();
        values.put("s_time", time);
        values.put("s_speed", data);
        values.put("s_direction", direction);
        return values;
    }
}
