/*
 * Reads and writes the photoshoot rows of one cosplay through a SQLite database opened by the
 * helper. open must run before any query or write, because the database field stays null until
 * then; close releases the helper's connection. Writes share one mapping of the editable columns.
 * Only creation adds the cosplay key and display order, so an update never moves a photoshoot to
 * another cosplay or changes its position.
 */
package com.bridezo.apps.android.cosplanner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridezo.apps.android.cosplanner.objects.Photoshoot;

import java.util.ArrayList;
import java.util.List;

import static com.bridezo.apps.android.cosplanner.database.CosplannerSQLiteHelper.*;

/**
 * Photoshoots of a cosplay, in insertion order.
 */
public class DAOPhotoshoot {

	private SQLiteDatabase database;
	private CosplannerSQLiteHelper dbHelper;

	public DAOPhotoshoot(Context context) {
		dbHelper = new CosplannerSQLiteHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public List<Photoshoot> getAllPhotoshoots(long fkCos) {
		List<Photoshoot> photoshoots = new ArrayList<Photoshoot>();
		// Sorting by id returns rows in insertion order; an unknown cosplay id gives an empty
		// list, not null.
		Cursor cursor = database.query(TABLE_PHOTOSHOOT, null, COLUMN_FK_COS + " = ?",
				new String[] { String.valueOf(fkCos) }, null, null, COLUMN_ID);
		while (cursor.moveToNext()) {
			// Null notes become an empty string here, while null cameko and place values are left
			// for the Photoshoot getters to replace.
			String notes = cursor.getString(cursor.getColumnIndex(COLUMN_NOTES));
			photoshoots.add(new Photoshoot(
					cursor.getLong(cursor.getColumnIndex(COLUMN_ID)),
					cursor.getLong(cursor.getColumnIndex(COLUMN_FK_COS)),
					cursor.getString(cursor.getColumnIndex(COLUMN_CAMEKO)),
					cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)),
					cursor.getString(cursor.getColumnIndex(COLUMN_PLACE)),
					cursor.getInt(cursor.getColumnIndex(COLUMN_PHOTOS)),
					cursor.getString(cursor.getColumnIndex(COLUMN_DATE)),
					cursor.getInt(cursor.getColumnIndex(COLUMN_DISP_ORDER)),
					notes == null ? "" : notes));
		}
		cursor.close();
		return photoshoots;
	}

	public long createPhotoshoot(Photoshoot photoshoot) {
		ContentValues values = toValues(photoshoot);
		values.put(COLUMN_FK_COS, photoshoot.getFkCos());
		values.put(COLUMN_DISP_ORDER, photoshoot.getOrder());
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return database.insert(TABLE_PHOTOSHOOT, null, values);
	}

	public void updatePhotoshoot(Photoshoot photoshoot) {
		// Matches by id only; if no row has that id, nothing changes and no error is raised.
		database.update(TABLE_PHOTOSHOOT, toValues(photoshoot), COLUMN_ID + " = ?",
				new String[] { String.valueOf(photoshoot.getId()) });
	}

	public void deletePhotoshoot(long id) {
		database.delete(TABLE_PHOTOSHOOT, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
	}

	private ContentValues toValues(Photoshoot photoshoot) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_CAMEKO, photoshoot.getCameko());
		values.put(COLUMN_TYPE, photoshoot.getType());
		values.put(COLUMN_PLACE, photoshoot.getPlace());
		values.put(COLUMN_PHOTOS, photoshoot.getPhotos());
		values.put(COLUMN_DATE, photoshoot.getDate());
		values.put(COLUMN_NOTES, photoshoot.getNotes());
		return values;
	}
}
