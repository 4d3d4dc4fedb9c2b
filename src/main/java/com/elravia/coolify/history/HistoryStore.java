/*
 * Wraps one SQLiteOpenHelper for a single-table database at version 1, with a use count so several
 * callers can open and close independently. Each data method works on the database obtained by the
 * latest open, so every call must fall between a caller's open and close.
 */
package com.elravia.coolify.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The history database: table coolify(_id, tempfrom, tempto, status, plugtype, time, health).
 * A status of 10000 marks a battery-life row. Call open() before the other methods and close()
 * after them; the service's threads share one store, so the database closes after the last user.
 */
public class HistoryStore {

	private static final String TABLE = "coolify";

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;
	/**
	 * The number of open() calls not yet matched by close(); the helper is closed only when this
	 * falls to zero.
	 */
	private int users;

	public HistoryStore(Context context) {
		helper = new SQLiteOpenHelper(context, "coolify.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE coolify (_id INTEGER PRIMARY KEY AUTOINCREMENT, tempfrom INTEGER,"
						+ " tempto INTEGER, status INTEGER, plugtype INTEGER, time INTEGER, health INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public synchronized void open() {
		users++;
		// getWritableDatabase returns the helper's cached database on repeat calls, so all users
		// share one connection.
		db = helper.getWritableDatabase();
	}

	public synchronized void close() {
		if (--users == 0) {
			helper.close();
		}
	}

	public long count() {
		return DatabaseUtils.queryNumEntries(db, TABLE);
	}

	/** Deletes the oldest row. */
	public void trimOldest() {
		// The subquery picks the smallest _id, and with AUTOINCREMENT ids only grow, so that is
		// the oldest row; on an empty table nothing is deleted.
		db.delete(TABLE, "_id = (SELECT MIN(_id) FROM coolify)", null);
	}

	public long insert(int tempFrom, int tempTo, long time, int status, int plugType, int health) {
		ContentValues values = new ContentValues();
		values.put("tempfrom", tempFrom);
		values.put("tempto", tempTo);
		values.put("time", time);
		values.put("status", status);
		values.put("plugtype", plugType);
		values.put("health", health);
		// Returns the new row id, or -1 if the insert failed.
		return db.insert(TABLE, null, values);
	}

	public void clearHistory() {
		db.delete(TABLE, null, null);
	}

	/** Runs a query on the open database (for CoolifyCursorLoader). */
	public Cursor rawQuery(String sql) {
		return db.rawQuery(sql, null);
	}
}
