/*
 * SQLite access to cells.db, whose four tables are created once at version 1. Small methods check
 * for and insert operators and cells, record signal measurings linked to cells, and read back
 * recently measured cells and the newest measuring time. A measuring is linked to its cell when it
 * is inserted, so a cell must be inserted before its measurings for the link to be made. Each call
 * gets its database from SQLiteOpenHelper, which opens the file when it is first needed.
 */
package com.beltarex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;

/**
 * The cell database: operators, cells, their measurings and imported cell locations. Callers
 * close the helper after use.
 */
public class CellDatabaseHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade is empty, so raising this number leaves the existing tables as they are.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "cells.db";

    public CellDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Operators are keyed by their MCC+MNC text in o_op_num. No unique constraint exists, so
        // duplicates are avoided only by checking hasOperator before inserting.
        db.execSQL("CREATE TABLE Operators ("
                + "_id INTEGER PRIMARY KEY, "
                + "o_name TEXT, "
                + "o_op_num TEXT)"
        );
        // Cells ties a radio cell id and LAC to an operator code; as with Operators, the schema
        // allows duplicate rows.
        db.execSQL("CREATE TABLE Cells ("
                + "_id INTEGER PRIMARY KEY, "
                + "c_cid INTEGER, "
                + "c_lac INTEGER, "
                + "c_op_num TEXT)"
        );
        // m_c_id holds the _id of a Cells row, not the radio cell id, and m_time holds the time
        // passed to insertMeasuring.
        db.execSQL("CREATE TABLE Measurings ("
                + "_id INTEGER PRIMARY KEY, "
                + "m_time INTEGER, "
                + "m_c_id INTEGER, "
                + "m_strength INTEGER, "
                + "m_network_type INTEGER, "
                + "m_serving_cell_flag INTEGER)"
        );
        // Locations receives rows from CellLocationImportTask; no query in this class reads it.
        db.execSQL("CREATE TABLE Locations ("
                + "_id INTEGER PRIMARY KEY, "
                + "l_cell_id INTEGER, "
                + "l_cell_op_num TEXT, "
                + "l_cell_latitude REAL, "
                + "l_cell_longitude REAL, "
                + "l_cell_data TEXT)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean hasOperator(String mccMnc) {
        // Counts the matching rows instead of fetching them; any count above zero means the
        // operator exists.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "Operators", "o_op_num = ?",
                new String[]{String.valueOf(mccMnc)}) > 0;
    }

    public void insertOperator(String name, String mccMnc) {
        ContentValues values = new ContentValues();
        values.put("o_name", name);
        values.put("o_op_num", mccMnc);
        getWritableDatabase().insert("Operators", null, values);
    }

    /**
     * Here a cell is matched by cid and operator code, while insertMeasuring looks it up by cid
     * and LAC.
     */
    public boolean hasCell(int cid, String mccMnc) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "Cells", "c_cid = ? AND c_op_num = ?",
                new String[]{String.valueOf(cid), String.valueOf(mccMnc)}) > 0;
    }

    public void insertCell(int cid, int lac, String mccMnc) {
        ContentValues values = new ContentValues();
        values.put("c_cid", cid);
        values.put("c_lac", lac);
        values.put("c_op_num", mccMnc);
        getWritableDatabase().insert("Cells", null, values);
    }

    /**
     * The measuring refers to the Cells row with this cid and lac. With no such row m_c_id stays
     * NULL, so joins on Cells find no cell for it.
     */
    public void insertMeasuring(long time, int cid, int lac, int dbm, int networkType, int servingFlag) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("m_time", time);
        // When several Cells rows share the cid and LAC, the first one the query returns is used.
        Cursor cursor = db.query("Cells", new String[]{"_id"}, "c_cid = ? AND c_lac = ?",
                new String[]{String.valueOf(cid), String.valueOf(lac)}, null, null, null);
        if (cursor.moveToFirst()) {
            values.put("m_c_id", cursor.getLong(0));
        }
        cursor.close();
        values.put("m_strength", dbm);
        values.put("m_network_type", networkType);
        values.put("m_serving_cell_flag", servingFlag);
        db.insert("Measurings", null, values);
    }

    /**
     * Returns the cids of all cells measured after the given time.
     */
    public HashSet<Integer> getCellsSince(long time) {
        HashSet<Integer> cells = new HashSet<Integer>();
        // DISTINCT folds repeated measurings of one cell into one cid, and measurings whose m_c_id
        // is NULL drop out of the inner join.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT DISTINCT c_cid FROM Measurings JOIN Cells"
                + " ON Measurings.m_c_id = Cells._id WHERE m_time > ?", new String[]{String.valueOf(time)});
        // With no matching rows, isAfterLast is true at once and an empty set is returned.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            cells.add(cursor.getInt(0));
        }
        cursor.close();
        return cells;
    }

    /**
     * Returns the time of the newest measuring, or 0 when there is none.
     */
    public long getLastMeasuringTime(Context context) {
        // An aggregate query without GROUP BY always yields exactly one row, so moveToFirst needs
        // no check.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(m_time) FROM Measurings", null);
        cursor.moveToFirst();
        long time = cursor.getLong(0);
        cursor.close();
        return time;
    }
}
