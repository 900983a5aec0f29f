/*
 * Stores measurement records as JSON text rows in one SQLite table keyed by an integer ID, and
 * lets callers count them, load them in ascending ID order and delete them. The constructor opens
 * a writable database at once and keeps it in db, which every query method checks for null before
 * use.
 */
package com.obletia.cellmonitor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

final public class MeasDatabase extends SQLiteOpenHelper
{
	public SQLiteDatabase db;

	public MeasDatabase(Context context, String dbName)
	{
		super(context, dbName, null, 1);
		// getWritableDatabase runs onCreate on the first open, so the table exists before any
		// method here queries it.
		this.db = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE MeasRecords (ID INTEGER PRIMARY KEY, JSON TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	public final void deleteRecord(CellRecord rec)
	{
		if (this.db == null)
			return;

		// Matches on the record's id alone, so the CellRecord must carry the stored row ID (as
		// loadRecords sets it) for anything to be removed.
		this.db.delete("MeasRecords", "ID = " + rec.id, null);
	}

	public final long countRecords()
	{
		Cursor cursor;
		int count;

		if (this.db == null)
			return 0;

		cursor = this.db.rawQuery("SELECT COUNT() FROM MeasRecords", null);

		if (cursor == null)
			return 0;

		count = 0;
		try
		{
			// An empty result or a failed move leaves count at 0.
			if (cursor.getCount() > 0 && cursor.moveToFirst())
				count = cursor.getInt(0);
		}
		finally
		{
			cursor.close();
		}
		return count;
	}

	/* maxCount <= 0 loads all records */
	public final ArrayList<CellRecord> loadRecords(int maxCount)
	{
		ArrayList<CellRecord> recs;
		Cursor cursor;
		String limit;

		recs = new ArrayList<CellRecord>();
		if (this.db == null)
			return recs;

		// A null limit makes the query return every row; for example, maxCount 50 gives "50",
		// while 0 or a negative value gives null.
		limit = (maxCount > 0) ? String.valueOf(maxCount) : null;
		cursor = this.db.query("MeasRecords", null, null, null, null, null, "ID ASC", limit);
		if (cursor == null)
			return recs;

		try
		{
			if (cursor.getCount() > 0)
			{
				// getCount above 0 guarantees a first row, so the do-while reads at least one
				// record before moveToNext can end the loop.
				cursor.moveToFirst();

				do
				{
					CellRecord rec;

					rec = new CellRecord();
					rec.id = cursor.getLong(cursor.getColumnIndex("ID"));
					rec.json = cursor.getString(cursor.getColumnIndex("JSON"));
					recs.add(rec);
				} while (cursor.moveToNext());
			}
		}
		finally
		{
			cursor.close();
		}
		return recs;
	}
}
