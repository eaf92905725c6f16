package com.bridezo.apps.android.cosplanner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridezo.apps.android.cosplanner.objects.CPImage;

import static com.bridezo.apps.android.cosplanner.database.CosplannerSQLiteHelper.*;

/**
 * The images of a cosplay kept in one table (references, progress or photos). A row holds the
 * absolute path of the image file, not the image. Lists come back in insertion order, so a
 * position stays valid between two reads.
 */
public abstract class DAOImages {

	/**
	 * Null until open is called.
	 */
	private SQLiteDatabase database;
	private CosplannerSQLiteHelper dbHelper;
	/**
	 * Fixed by the subclass, so one instance only ever reads and writes one image table.
	 */
	private final String table;

	DAOImages(Context context, String table) {
		dbHelper = new CosplannerSQLiteHelper(context);
		this.table = table;
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public CPImage[] getAll(long fkCos) {
		Cursor cursor = database.query(table, null, COLUMN_FK_COS + " = ?",
				new String[] { String.valueOf(fkCos) }, null, null, COLUMN_ID);
		// Sized from the row count up front; each row fills the next slot in id order.
		CPImage[] images = new CPImage[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			// No thumbnail path is read. NOTES may come back null, and CPImage.getNotes turns that
			// into "".
			images[i] = new CPImage(
					cursor.getLong(cursor.getColumnIndex(COLUMN_ID)),
					cursor.getLong(cursor.getColumnIndex(COLUMN_FK_COS)),
					null,
					cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE)),
					cursor.getInt(cursor.getColumnIndex(COLUMN_DISP_ORDER)),
					cursor.getString(cursor.getColumnIndex(COLUMN_NOTES)));
		}
		cursor.close();
		return images;
	}

	public long create(CPImage image) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_FK_COS, image.getFkCos());
		values.put(COLUMN_IMAGE, image.getUrlImage());
		values.put(COLUMN_DISP_ORDER, image.getOrder());
		values.put(COLUMN_NOTES, image.getNotes());
		// Returns the new row id, or -1 if the insert failed.
		return database.insert(table, null, values);
	}

	/**
	 * Null notes delete them; they read back as "".
	 */
	public void updateNotes(long id, String notes) {
		ContentValues values = new ContentValues();
		// Only NOTES is written; path, owner and order stay as they were created.
		values.put(COLUMN_NOTES, notes);
		database.update(table, values, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
	}

	public void delete(long id) {
		database.delete(table, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
	}
}
