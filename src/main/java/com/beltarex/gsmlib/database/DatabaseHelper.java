/*
 * Defines the four-table schema and its indexes and moves older databases up to version 8. A fresh
 * install runs onCreate. An upgrade from versions 1 to 4 drops every table and recreates it, so
 * stored data is lost. From 5, 6 or 7 the cases fall through, so each later step also runs in
 * order: 5 rebuilds Locations, 6 turns RSSI into Strength with an m_rsrp column, and every one of
 * them ends by creating the indexes.
 */
package com.beltarex.gsmlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;
import com.beltarex.gsmlib.util.EventLogger;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final static String TAG = DatabaseHelper.class.getSimpleName();
    /**
     * SQLiteOpenHelper calls onUpgrade with the stored version whenever it is lower than this one,
     * so any schema change needs both a higher value here and a matching case below.
     */
    private static final int DATABASE_VERSION = 8;
    public static final String DATABASE_NAME = "database.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        EventLogger.logEvent(TAG, "onCreate()");
        db.execSQL("CREATE TABLE Cells ("
                + "_id INTEGER PRIMARY KEY, "
                + "c_raw_cid INTEGER, "
                + "c_area_code INTEGER, "
                + "c_operator_numeric TEXT)"
        );
        db.execSQL("CREATE TABLE Strength ("
                + "_id INTEGER PRIMARY KEY, "
                + "m_time INTEGER, "
                + "m_c_id INTEGER, "
                + "m_rssi INTEGER, "
                + "m_rsrp INTEGER, "
                + "m_network_type INTEGER, "
                + "m_service_state INTEGER, "
                + "m_serving_cell_flag INTEGER, "
                + "m_sim_slot_index INTEGER)"
        );
        db.execSQL("CREATE TABLE Speed ("
                + "_id INTEGER PRIMARY KEY, "
                + "s_time INTEGER, "
                + "s_speed INTEGER, "
                + "s_direction INTEGER)"
        );
        db.execSQL("CREATE TABLE Locations ("
                + "_id INTEGER PRIMARY KEY, "
                + "l_op_numeric TEXT, "
                + "l_ac INTEGER, "
                + "l_raw_cid INTEGER, "
                + "l_latitude REAL, "
                + "l_longitude REAL, "
                + "l_cell_data TEXT)"
        );

        createIndexes(db);
    }

    private void createIndexes(SQLiteDatabase db) {
        // These match the lookups elsewhere: Cells by raw cid and area code, Strength by time and
        // SIM slot, and the Locations join on raw cid and area code.
        db.execSQL("CREATE INDEX index_cells ON Cells (c_raw_cid, c_area_code)");
        db.execSQL("CREATE INDEX index_strength_measurements ON Strength (m_time, m_sim_slot_index)");
        db.execSQL("CREATE INDEX index_speed_measurements ON Speed (s_time)");
        db.execSQL("CREATE INDEX index_locations ON Locations (l_raw_cid, l_ac)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:
                db.execSQL("DROP TABLE IF EXISTS Cells");
                db.execSQL("DROP TABLE IF EXISTS Strength");
                db.execSQL("DROP TABLE IF EXISTS Speed");
                db.execSQL("DROP TABLE IF EXISTS Locations");
                // onCreate already builds the indexes, and break keeps control out of case 7,
                // whose plain CREATE INDEX would fail on names that already exist.
                onCreate(db);
                break;
            case 5:
                migrateLocationsTable(db);
            case 6:
                migrateStrengthTable(db);
            case 7:
                // Plain CREATE INDEX succeeds only if none of these index names exist yet in the
                // upgraded database.
                recreateIndexes(db);
        }
    }

    private void migrateLocationsTable(SQLiteDatabase db) {
        final String table = "Locations";
        final String tempTable = "tmp_Locations";
        // Any failure is logged and the transaction rolls back to the old Locations table; the
        // exception is not rethrown, so the upgrade goes on to the next steps.
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE " + table + " RENAME TO " + tempTable);
            db.execSQL("CREATE TABLE Locations ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "l_op_numeric TEXT, "
                    + "l_raw_cid INTEGER, "
                    + "l_ac INTEGER, "
                    + "l_latitude REAL, "
                    + "l_longitude REAL, "
                    + "l_cell_data TEXT)"
            );
            // The old l_cid values go into l_raw_cid. _id is not copied, so SQLite assigns new row
            // ids.
            db.execSQL("INSERT INTO " + table + "(l_op_numeric, l_raw_cid, l_ac, l_latitude, l_longitude, l_cell_data)" +
                    " SELECT l_op_numeric, " + "l_cid" + ", " + "l_ac" + ", " + "l_latitude" + ", " + "l_longitude" + ", " + "l_cell_data" + " FROM " + tempTable);
            db.execSQL("DROP TABLE " + tempTable);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            db.endTransaction();
        }
    }

    private void migrateStrengthTable(SQLiteDatabase db) {
        final String oldTable = "RSSI";
        final String newTable = "Strength";
        db.beginTransaction();
        try {
            // Rows that already exist get NULL in the new m_rsrp column. If RSSI is absent, the
            // rollback leaves the schema as it was.
            db.execSQL("ALTER TABLE " + oldTable + " RENAME TO " + newTable);
            db.execSQL("ALTER TABLE " + newTable + " ADD COLUMN m_rsrp INTEGER");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            db.endTransaction();
        }
    }

    private void recreateIndexes(SQLiteDatabase db) {
        createIndexes(db);
    }
}
