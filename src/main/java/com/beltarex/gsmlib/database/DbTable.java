/*
 * Wraps one SQLite table for subclasses: the constructor fixes the table name and builds its
 * row-count query once, and the shared helpers clear the table, count its rows or delete matching
 * rows inside a transaction.
 */
package com.beltarex.gsmlib.database;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;

public class DbTable {
    protected final SQLiteDatabase db;
    protected final String tableName;
    protected final String countQuery;

    DbTable(SQLiteDatabase db, String tableName) {
        this.db = db;
        this.tableName = tableName;
        this.countQuery = "SELECT COUNT(*) FROM " + tableName;
    }

    public void clearAll() {
        db.delete(tableName, /* whereClause= */ null, /* whereArgs= */ null);
    }

    public long count() {
        return DatabaseUtils.longForQuery(db, countQuery, null);
    }

    /**
     * Binds exactly one argument, so whereClause must hold one '?'; if the delete throws, the
     * error is logged, 0 is returned and the transaction ends unmarked.
     */
    int deleteWhere(String whereClause, String arg) {
        int affectedRows = 0;
        try {
            db.beginTransaction();
            affectedRows = db.delete(tableName, whereClause, new String[]{arg});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        } finally {
            db.endTransaction();
        }
        return affectedRows;
    }
}
