/*
 * Runs the given SQL on a background thread through its own HistoryStore and hands the cursor to
 * the loader's client. It keeps the latest cursor so it can be redelivered when the loader starts
 * again. The database is opened on each load, and the store is closed when the loader resets.
 */
package com.elravia.coolify.control;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elravia.coolify.history.HistoryStore;

/**
 * Loads the cursor of a raw SQL query on the history database, with the usual cursor-loader
 * lifecycle: old cursors are closed, a start without a cursor loads.
 */
public class CoolifyCursorLoader extends AsyncTaskLoader<Cursor> {

	private final String sql;
	private final HistoryStore store;
	private Cursor cursor;

	public CoolifyCursorLoader(Context context, String sql) {
		super(context);
		this.sql = sql;
		store = new HistoryStore(context);
	}

	@Override
	public Cursor loadInBackground() {
		store.open();
		Cursor c = store.rawQuery(sql);
		// getCount forces the query to run here on the background thread, instead of on the first
		// access from the main thread.
		c.getCount();
		return c;
	}

	@Override
	public void deliverResult(Cursor c) {
		if (isReset()) {
			if (c != null) {
				c.close();
			}
			return;
		}
		Cursor old = cursor;
		cursor = c;
		if (isStarted()) {
			super.deliverResult(c);
		}
		// The old cursor is closed only after the new one has been delivered, so the client never
		// holds a closed cursor in between; a cursor redelivered by onStartLoading is the same
		// object and stays open.
		if (old != null && old != c && !old.isClosed()) {
			old.close();
		}
	}

	@Override
	protected void onStartLoading() {
		if (cursor != null) {
			deliverResult(cursor);
		}
		if (takeContentChanged() || cursor == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor c) {
		if (c != null && !c.isClosed()) {
			c.close();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = null;
		store.close();
	}
}
