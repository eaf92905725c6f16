/*
 * Reads and writes the prize rows of one cosplay through a SQLite database opened by the helper,
 * and open must set it up before any other call. Creating a prize writes the shared columns plus
 * the cosplay key and display order. Updating writes the shared columns only, so the key and order
 * keep the values first stored.
 */
package com.bridezo.apps.android.cosplanner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridezo.apps.android.cosplanner.objects.Prize;

import java.util.ArrayList;
import java.util.List;

import static com.bridezo.apps.android.cosplanner.database.CosplannerSQLiteHelper.*;

/**
 * Prizes of a cosplay, in insertion order. The prize's place is stored in the EVENT column.
 */
public class DAOPrize {

	private SQLiteDatabase database;
	private CosplannerSQLiteHelper dbHelper;

	public DAOPrize(Context context) {
		dbHelper = new CosplannerSQLiteHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public List<Prize> getAllPrizes(long fkCos) {
		List<Prize> prizes = new ArrayList<Prize>();
		Cursor cursor = database.query(TABLE_PRIZE, null, COLUMN_FK_COS + " = ?",
				new String[] { String.valueOf(fkCos) }, null, null, COLUMN_ID);
		while (cursor.moveToNext()) {
			// A null note becomes an empty string; the other text columns are passed through as
			// read, so title or place may be null.
			String notes = cursor.getString(cursor.getColumnIndex(COLUMN_NOTES));
			prizes.add(new Prize(
					cursor.getLong(cursor.getColumnIndex(COLUMN_ID)),
					cursor.getLong(cursor.getColumnIndex(COLUMN_FK_COS)),
					cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)),
					cursor.getString(cursor.getColumnIndex(COLUMN_EVENT)),
					cursor.getString(cursor.getColumnIndex(COLUMN_DATE)),
					cursor.getInt(cursor.getColumnIndex(COLUMN_DISP_ORDER)),
					notes == null ? "" : notes));
		}
		cursor.close();
		return prizes;
	}

	public long createPrize(Prize prize) {
		ContentValues values = toValues(prize);
		values.put(COLUMN_FK_COS, prize.getFkCos());
		values.put(COLUMN_DISP_ORDER, prize.getOrder());
		// Gives the new row id, or -1 when the insert fails.
		return database.insert(TABLE_PRIZE, null, values);
	}

	public void updatePrize(Prize prize) {
		database.update(TABLE_PRIZE, toValues(prize), COLUMN_ID + " = ?",
				new String[] { String.valueOf(prize.getId()) });
	}

	public void deletePrize(long id) {
		database.delete(TABLE_PRIZE, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
	}

	private ContentValues toValues(Prize prize) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_TITLE, prize.getTitle());
		// getAllPrizes reads this column back into the Prize place, so the write and read mappings
		// must change together.
		values.put(COLUMN_EVENT, prize.getPlace());
		values.put(COLUMN_DATE, prize.getDate());
		values.put(COLUMN_NOTES, prize.getNotes());
		return values;
	}
}
