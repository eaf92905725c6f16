/*
 * Stores the tasks of one cosplay in SQLite. On write it turns a task's optional reminder Calendar
 * into two text columns, and on read it turns them back into a Calendar. open must be called
 * before any other method. Creation adds the cosplay key and display order to the shared mapping
 * and writes the new id back into the task; updates rewrite only name, status, reminder and notes.
 */
package com.bridezo.apps.android.cosplanner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridezo.apps.android.cosplanner.objects.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static com.bridezo.apps.android.cosplanner.database.CosplannerSQLiteHelper.*;

/**
 * Tasks of a cosplay, in insertion order. The reminder moment is stored as DATE "d/m/yyyy"
 * (month 1 to 12) and TIME "h:mm" (24 hours); both are NULL for a task without reminder.
 */
public class DAOTask {

	private SQLiteDatabase database;
	private CosplannerSQLiteHelper dbHelper;

	public DAOTask(Context context) {
		dbHelper = new CosplannerSQLiteHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public List<Task> getAllTasks(long fkCos) {
		List<Task> tasks = new ArrayList<Task>();
		Cursor cursor = database.query(TABLE_TASK, null, COLUMN_FK_COS + " = ?",
				new String[] { String.valueOf(fkCos) }, null, null, COLUMN_ID);
		while (cursor.moveToNext()) {
			tasks.add(new Task(
					cursor.getLong(cursor.getColumnIndex(COLUMN_ID)),
					cursor.getLong(cursor.getColumnIndex(COLUMN_FK_COS)),
					cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
					cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)),
					toCalendar(cursor.getString(cursor.getColumnIndex(COLUMN_DATE)),
							cursor.getString(cursor.getColumnIndex(COLUMN_TIME))),
					cursor.getInt(cursor.getColumnIndex(COLUMN_DISP_ORDER)),
					cursor.getString(cursor.getColumnIndex(COLUMN_NOTES))));
		}
		cursor.close();
		return tasks;
	}

	/**
	 * Stores the new id in the task too, so its reminder can be set with it.
	 */
	public long createTask(Task task) {
		ContentValues values = toValues(task);
		values.put(COLUMN_FK_COS, task.getFkCos());
		values.put(COLUMN_DISP_ORDER, task.getOrder());
		// insert returns -1 on failure, and that value is then stored in the task as well.
		long id = database.insert(TABLE_TASK, null, values);
		task.setId(id);
		return id;
	}

	public void updateTask(Task task) {
		database.update(TABLE_TASK, toValues(task), COLUMN_ID + " = ?",
				new String[] { String.valueOf(task.getId()) });
	}

	public void deleteTask(long id) {
		database.delete(TABLE_TASK, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
	}

	private ContentValues toValues(Task task) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, task.getName());
		values.put(COLUMN_STATUS, task.isReady() ? 1 : 0);
		if (task.hasDate()) {
			Calendar c = task.getDateCalendar();
			// Calendar months start at 0, hence the +1: day 5 of month index 2 is stored as "5/3/"
			// followed by the year.
			values.put(COLUMN_DATE, c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1)
					+ "/" + c.get(Calendar.YEAR));
			// Minutes are padded to two digits and hours are not, so 9:07 is stored as "9:07".
			// Locale.US keeps the digits ASCII so toCalendar can parse them.
			values.put(COLUMN_TIME, c.get(Calendar.HOUR_OF_DAY) + ":"
					+ String.format(Locale.US, "%02d", c.get(Calendar.MINUTE)));
		} else {
			// Explicit NULLs are needed so that an update clears a reminder that has been removed.
			values.putNull(COLUMN_DATE);
			values.putNull(COLUMN_TIME);
		}
		values.put(COLUMN_NOTES, task.getNotes());
		return values;
	}

	private Calendar toCalendar(String date, String time) {
		// A NULL date means the task has no reminder, so the Task gets a null Calendar.
		if (date == null) return null;
		String[] d = date.split("/");
		// A missing time falls back to midnight.
		String[] t = (time == null ? "0:00" : time).split(":");
		Calendar c = Calendar.getInstance();
		// clear zeroes seconds and milliseconds, so the result holds exactly the stored minute.
		c.clear();
		c.set(Integer.parseInt(d[2]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]),
				Integer.parseInt(t[0]), Integer.parseInt(t[1]));
		return c;
	}
}
