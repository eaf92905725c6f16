package com.bridezo.apps.android.cosplanner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridezo.apps.android.cosplanner.objects.CPImage;

import static com.bridezo.apps.android.cosplanner.database.CosplannerSQLiteHelper.*;

/**
 * Progress images of a cosplay. A row holds the absolute path of the image file, not the image.
 * Lists come back in insertion order, so a position stays valid between two reads.
 */
public class DAOProgress {

	private SQLiteDatabase database;
	private CosplannerSQLiteHelper dbHelper;

	public DAOProgress(Context context) {
		dbHelper = new CosplannerSQLiteHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public CPImage[] getAllProgress(long fkCos) {
		Cursor cursor = database.query(TABLE_PROGRESS, null, COLUMN_FK_COS + " = ?",
				new String[] { String.valueOf(fkCos) }, null, null, COLUMN_ID);
		CPImage[] images = new CPImage[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			String notes = cursor.getString(cursor.getColumnIndex(COLUMN_NOTES));
			images[i] = new CPImage(
					cursor.getLong(cursor.getColumnIndex(COLUMN_ID)),
					cursor.getLong(cursor.getColumnIndex(COLUMN_FK_COS)),
					null,
					cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE)),
					cursor.getInt(cursor.getColumnIndex(COLUMN_DISP_ORDER)),
					notes == null ? "" : notes);
		}
		cursor.close();
		return images;
	}

	public long createProgress(CPImage image) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_FK_COS, image.getFkCos());
		values.put(COLUMN_IMAGE, image.getUrlImage());
		values.put(COLUMN_DISP_ORDER, image.getOrder());
		values.put(COLUMN_NOTES, image.getNotes());
		return database.insert(TABLE_PROGRESS, null, values);
	}

	/**
	 * Null notes delete them; they read back as "".
	 */
	public void updateNotes(long id, String notes) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NOTES, notes);
		database.update(TABLE_PROGRESS, values, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
	}

	public void deleteProgress(long id) {
		database.delete(TABLE_PROGRESS, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
	}
}
