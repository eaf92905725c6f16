/*
 * Loads, inserts, updates and deletes the CP_EVENT rows of a cosplay, using the same open and
 * close pattern as the other DAOs. One toValues serves both insert and update, so FK_COS and
 * DISP_ORDER are written only when an event is created and never change afterwards.
 */
package com.bridezo.apps.android.cosplanner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridezo.apps.android.cosplanner.objects.Event;

import java.util.ArrayList;
import java.util.List;

import static com.bridezo.apps.android.cosplanner.database.CosplannerSQLiteHelper.*;

/**
 * Events of a cosplay, in insertion order.
 */
public class DAOEvent {

	private SQLiteDatabase database;
	private CosplannerSQLiteHelper dbHelper;

	public DAOEvent(Context context) {
		dbHelper = new CosplannerSQLiteHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public List<Event> getAllEvents(long fkCos) {
		List<Event> events = new ArrayList<Event>();
		// Sorting by _id returns events in insertion order, whatever their DATE text or DISP_ORDER
		// holds.
		Cursor cursor = database.query(TABLE_EVENT, null, COLUMN_FK_COS + " = ?",
				new String[] { String.valueOf(fkCos) }, null, null, COLUMN_ID);
		while (cursor.moveToNext()) {
			// A NULL notes column becomes "", so events built here never carry null notes.
			String notes = cursor.getString(cursor.getColumnIndex(COLUMN_NOTES));
			events.add(new Event(
					cursor.getLong(cursor.getColumnIndex(COLUMN_ID)),
					cursor.getLong(cursor.getColumnIndex(COLUMN_FK_COS)),
					cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
					cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)),
					cursor.getString(cursor.getColumnIndex(COLUMN_PLACE)),
					cursor.getString(cursor.getColumnIndex(COLUMN_DATE)),
					cursor.getInt(cursor.getColumnIndex(COLUMN_DISP_ORDER)),
					notes == null ? "" : notes));
		}
		cursor.close();
		return events;
	}

	public long createEvent(Event event) {
		ContentValues values = toValues(event);
		values.put(COLUMN_FK_COS, event.getFkCos());
		values.put(COLUMN_DISP_ORDER, event.getOrder());
		return database.insert(TABLE_EVENT, null, values);
	}

	public void updateEvent(Event event) {
		// The update matches by _id. If the row no longer exists, nothing changes and no error is
		// raised.
		database.update(TABLE_EVENT, toValues(event), COLUMN_ID + " = ?",
				new String[] { String.valueOf(event.getId()) });
	}

	public void deleteEvent(long id) {
		database.delete(TABLE_EVENT, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
	}

	private ContentValues toValues(Event event) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, event.getName());
		values.put(COLUMN_TYPE, event.getType());
		values.put(COLUMN_PLACE, event.getPlace());
		values.put(COLUMN_DATE, event.getDate());
		values.put(COLUMN_NOTES, event.getNotes());
		return values;
	}
}
