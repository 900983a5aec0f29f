/*
 * Opens the writable database through DatabaseHelper, which runs its create or upgrade step on
 * that open, and hands the one connection to all four table wrappers, which are exposed as final
 * public fields.
 */
package com.beltarex.gsmlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Database {
    public final static String TAG = Database.class.getSimpleName();
    public final SpeedTable speed;
    public final StrengthTable strength;
    public final CellTable cells;
    public final LocationTable locations;

    public Database(Context context) {
        final SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();

        speed = new SpeedTable(db);
        strength = new StrengthTable(db);
        cells = new CellTable(db);
        locations = new LocationTable(db);
    }
}
