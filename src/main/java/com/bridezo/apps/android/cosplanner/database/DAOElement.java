/*
 * Reads and writes the CP_ELEMENT rows of a cosplay through its own helper instance. open must run
 * before any other call, because database stays unset until then; close closes the helper. Each
 * write puts only the columns it changes into a ContentValues and applies them by _id through the
 * private update, so columns it leaves out keep their stored values.
 */
package com.bridezo.apps.android.cosplanner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridezo.apps.android.cosplanner.objects.Element;

import java.util.ArrayList;
import java.util.List;

import static com.bridezo.apps.android.cosplanner.database.CosplannerSQLiteHelper.*;

/**
 * Elements of a cosplay: type 1 to buy, any other type to make.
 */
public class DAOElement {

	private SQLiteDatabase database;
	private CosplannerSQLiteHelper dbHelper;

	public DAOElement(Context context) {
		dbHelper = new CosplannerSQLiteHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Buy elements first, then make elements, each group in insertion order. FragmentCosDetails
	 * puts one header before the first element of each group.
	 */
	public List<Element> getAllElements(long fkCos) {
		List<Element> elements = new ArrayList<Element>();
		// The CASE maps type 1 to 0 and every other type to 1, which puts buy elements first, and
		// _id orders rows within each group. For example, ids 5 (type 2), 7 (type 1) and 9 (type
		// 1) come back as 7, 9, 5.
		Cursor cursor = database.query(TABLE_ELEMENT, null, COLUMN_FK_COS + " = ?",
				new String[] { String.valueOf(fkCos) }, null, null,
				"CASE WHEN " + COLUMN_TYPE + " = 1 THEN 0 ELSE 1 END, " + COLUMN_ID);
		while (cursor.moveToNext()) {
			elements.add(cursorToElement(cursor));
		}
		cursor.close();
		return elements;
	}

	public Element getElement(long id) {
		// Stays null when no row has this id. DAOCos.getCos returns an empty Cos in that case
		// instead.
		Element element = null;
		Cursor cursor = database.query(TABLE_ELEMENT, null, COLUMN_ID + " = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		if (cursor.moveToFirst()) {
			element = cursorToElement(cursor);
		}
		cursor.close();
		return element;
	}

	public long createElement(Element element) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_FK_COS, element.getFkCos());
		values.put(COLUMN_TYPE, element.getType());
		values.put(COLUMN_NAME, element.getName());
		values.put(COLUMN_PERCENT, element.getPercent());
		values.put(COLUMN_COST, element.getCost());
		values.put(COLUMN_TIME_HH, element.getTimeHH());
		values.put(COLUMN_TIME_MM, element.getTimeMM());
		values.put(COLUMN_DISP_ORDER, element.getOrder());
		values.put(COLUMN_NOTES, element.getNotes());
		values.put(COLUMN_PRIORITY, element.isPriority() ? 1 : 0);
		values.put(COLUMN_HAS_PHOTO, element.hasPhoto() ? 1 : 0);
		values.put(COLUMN_WEIGHT, element.getWeight());
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return database.insert(TABLE_ELEMENT, null, values);
	}

	/**
	 * Leaves FK_COS, TYPE, DISP_ORDER, HAS_PHOTO and WEIGHT as stored. The type changes only
	 * through switchToBuy and switchToMake.
	 */
	public void updateElement(Element element) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, element.getName());
		values.put(COLUMN_PERCENT, element.getPercent());
		values.put(COLUMN_COST, element.getCost());
		values.put(COLUMN_TIME_HH, element.getTimeHH());
		values.put(COLUMN_TIME_MM, element.getTimeMM());
		values.put(COLUMN_NOTES, element.getNotes());
		values.put(COLUMN_PRIORITY, element.isPriority() ? 1 : 0);
		update(element.getId(), values);
	}

	/**
	 * The time and progress of a make element have no meaning for a buy element, so they are
	 * cleared.
	 */
	public void switchToBuy(Element element) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_TYPE, 1);
		values.put(COLUMN_PERCENT, 0);
		values.put(COLUMN_TIME_HH, 0);
		values.put(COLUMN_TIME_MM, 0);
		update(element.getId(), values);
	}

	/**
	 * The cost of a buy element has no meaning for a make element, so it is cleared with the
	 * progress.
	 */
	public void switchToMake(Element element) {
		ContentValues values = new ContentValues();
		// Writes 2, though any type other than 1 is read as make.
		values.put(COLUMN_TYPE, 2);
		values.put(COLUMN_PERCENT, 0);
		values.put(COLUMN_COST, 0.0);
		update(element.getId(), values);
	}

	public void setHasPhoto(long id, boolean hasPhoto) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_HAS_PHOTO, hasPhoto ? 1 : 0);
		update(id, values);
	}

	public void deleteElement(long id) {
		database.delete(TABLE_ELEMENT, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
	}

	private void update(long id, ContentValues values) {
		database.update(TABLE_ELEMENT, values, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
	}

	private Element cursorToElement(Cursor cursor) {
		// Arguments follow the Element constructor's order, with weight fourth, before the name.
		// Stored integers of 1 become true, and any other value becomes false.
		return new Element(
				cursor.getLong(cursor.getColumnIndex(COLUMN_ID)),
				cursor.getLong(cursor.getColumnIndex(COLUMN_FK_COS)),
				cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)),
				cursor.getInt(cursor.getColumnIndex(COLUMN_WEIGHT)),
				cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
				cursor.getInt(cursor.getColumnIndex(COLUMN_PERCENT)),
				cursor.getDouble(cursor.getColumnIndex(COLUMN_COST)),
				cursor.getInt(cursor.getColumnIndex(COLUMN_TIME_HH)),
				cursor.getInt(cursor.getColumnIndex(COLUMN_TIME_MM)),
				cursor.getInt(cursor.getColumnIndex(COLUMN_DISP_ORDER)),
				cursor.getString(cursor.getColumnIndex(COLUMN_NOTES)),
				cursor.getInt(cursor.getColumnIndex(COLUMN_PRIORITY)) == 1,
				cursor.getInt(cursor.getColumnIndex(COLUMN_HAS_PHOTO)) == 1);
	}
}
