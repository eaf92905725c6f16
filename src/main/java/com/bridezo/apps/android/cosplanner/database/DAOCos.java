package com.bridezo.apps.android.cosplanner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridezo.apps.android.cosplanner.objects.Cos;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.bridezo.apps.android.cosplanner.database.CosplannerSQLiteHelper.*;

/**
 * Cosplays. COMPLETE holds the status (0 planned, 1 in process, 2 complete); dates are stored as
 * "d/m/yyyy" (month 1 to 12). The list queries take the order flag (true ascending, false
 * descending), the status filter (0 all, 1 planned, 2 in process, 3 complete) and a name search
 * ("" for none, case-insensitive), and fill the figures their sort shows. Rows without the sorted
 * date come last in either order.
 */
public class DAOCos {

	// Element TYPE 1 is buy; any other type is make.
	private static final String ELEMENTS = " FROM " + TABLE_ELEMENT + " WHERE " + COLUMN_FK_COS + " = c." + COLUMN_ID;
	/**
	 * These aliases are read by name in cursorToCos, so both places must match.
	 */
	private static final String PERCENT = "(SELECT AVG(" + COLUMN_PERCENT + ")" + ELEMENTS + ") AS P";
	private static final String PERCENT_BUY = "(SELECT AVG(" + COLUMN_PERCENT + ")" + ELEMENTS + " AND " + COLUMN_TYPE + " = 1) AS PB, "
			+ "(SELECT AVG(" + COLUMN_PERCENT + ")" + ELEMENTS + " AND " + COLUMN_TYPE + " <> 1) AS PM";
	private static final String TASKS = "(SELECT COUNT(*) FROM " + TABLE_TASK + " WHERE " + COLUMN_FK_COS + " = c." + COLUMN_ID + ") AS TT, "
			+ "(SELECT COUNT(*) FROM " + TABLE_TASK + " WHERE " + COLUMN_FK_COS + " = c." + COLUMN_ID + " AND " + COLUMN_STATUS + " = 1) AS TR";
	/**
	 * TOTAL rather than SUM, so a cosplay with no buy elements gets 0.0 instead of NULL.
	 */
	private static final String COST = "(SELECT TOTAL(" + COLUMN_COST + ")" + ELEMENTS + " AND " + COLUMN_TYPE + " = 1) AS TC";
	/**
	 * Minutes of the make elements. For example, 1 h 30 plus 0 h 45 is 135.
	 */
	private static final String TIME = "(SELECT TOTAL(" + COLUMN_TIME_HH + " * 60 + " + COLUMN_TIME_MM + ")" + ELEMENTS + " AND " + COLUMN_TYPE + " <> 1) AS TM";
	private static final String EVENTS = "(SELECT COUNT(*) FROM " + TABLE_EVENT + " WHERE " + COLUMN_FK_COS + " = c." + COLUMN_ID + ") AS NE";
	private static final String PHOTOSHOOTS = "(SELECT COUNT(*) FROM " + TABLE_PHOTOSHOOT + " WHERE " + COLUMN_FK_COS + " = c." + COLUMN_ID + ") AS NS, "
			+ "(SELECT TOTAL(" + COLUMN_PHOTOS + ") FROM " + TABLE_PHOTOSHOOT + " WHERE " + COLUMN_FK_COS + " = c." + COLUMN_ID + ") AS NF";
	private static final String PRIZES = "(SELECT COUNT(*) FROM " + TABLE_PRIZE + " WHERE " + COLUMN_FK_COS + " = c." + COLUMN_ID + ") AS NP";

	private SQLiteDatabase database;
	private CosplannerSQLiteHelper dbHelper;

	public DAOCos(Context context) {
		dbHelper = new CosplannerSQLiteHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	// List queries, one per sort type of the list (the numbers are ArrayAdapterCosList's).

	public Cos[] getAllCosByName(Boolean order, Integer statusFilter, String search) {
		return sorted(getList(PERCENT, statusFilter, search), 1, order);
	}

	public Cos[] getAllCosBySeries(Boolean order, Integer statusFilter, String search) {
		return sorted(getList(PERCENT, statusFilter, search), 2, order);
	}

	public Cos[] getAllCosByPercent(Boolean order, Integer statusFilter, String search) {
		return sorted(getList(PERCENT, statusFilter, search), 3, order);
	}

	public Cos[] getAllCosByBrokenPercent(Boolean order, Integer statusFilter, String search) {
		return sorted(getList(PERCENT_BUY, statusFilter, search), 4, order);
	}

	public Cos[] getAllCosByTasks(Boolean order, Integer statusFilter, String search) {
		return sorted(getList(TASKS, statusFilter, search), 5, order);
	}

	public Cos[] getAllCosByInitDate(Boolean order, Integer statusFilter, String search) {
		return sorted(getList(null, statusFilter, search), 6, order);
	}

	public Cos[] getAllCosByEndDate(Boolean order, Integer statusFilter, String search) {
		return sorted(getList(null, statusFilter, search), 7, order);
	}

	public Cos[] getAllCosByDueDate(Boolean order, Integer statusFilter, String search) {
		return sorted(getList(null, statusFilter, search), 8, order);
	}

	public Cos[] getAllCosByTimeLapse(Boolean order, Integer statusFilter, String search) {
		List<Cos> list = getList(null, statusFilter, search);
		for (Cos c : list)
			setTimeLapse(c);
		return sorted(list, 9, order);
	}

	public Cos[] getAllCosByRemainingTime(Boolean order, Integer statusFilter, String search) {
		List<Cos> list = getList(null, statusFilter, search);
		for (Cos c : list)
			setRemainingTime(c);
		return sorted(list, 10, order);
	}

	public Cos[] getAllCosByBudget(Boolean order, Integer statusFilter, String search) {
		return sorted(getList(null, statusFilter, search), 11, order);
	}

	public Cos[] getAllCosByTotalCost(Boolean order, Integer statusFilter, String search) {
		return sorted(getList(COST, statusFilter, search), 12, order);
	}

	public Cos[] getAllCosByTotalTime(Boolean order, Integer statusFilter, String search) {
		return sorted(getList(TIME, statusFilter, search), 13, order);
	}

	public Cos[] getAllCosByEvents(Boolean order, Integer statusFilter, String search) {
		return sorted(getList(EVENTS, statusFilter, search), 14, order);
	}

	public Cos[] getAllCosByPhotoshoots(Boolean order, Integer statusFilter, String search) {
		return sorted(getList(PHOTOSHOOTS, statusFilter, search), 15, order);
	}

	public Cos[] getAllCosByPrizes(Boolean order, Integer statusFilter, String search) {
		return sorted(getList(PRIZES, statusFilter, search), 16, order);
	}

	private Cos[] sorted(List<Cos> list, int sortType, Boolean order) {
		// A null order counts as ascending.
		Collections.sort(list, new CosComparator(sortType, order == null || order));
		return list.toArray(new Cos[list.size()]);
	}

	/**
	 * Compares by the figure of one sort type. Ties keep the list's name order (the sort is
	 * stable); a missing date sorts last in either direction.
	 */
	private static class CosComparator implements Comparator<Cos> {
		private final int sortType;
		private final int sign;
		// Orders names as the user's language does, so "Ángel" comes among the A's.
		private final Collator collator = Collator.getInstance();

		CosComparator(int sortType, boolean ascending) {
			this.sortType = sortType;
			this.sign = ascending ? 1 : -1;
		}

		@Override
		public int compare(Cos a, Cos b) {
			switch (sortType) {
				case 2:
					return sign * collator.compare(a.getSeries(), b.getSeries());
				case 3:
					return sign * Double.compare(a.getTotalPercent(), b.getTotalPercent());
				case 4:
					return sign * compare(a.getTotalPercentBuy(), b.getTotalPercentBuy(),
							a.getTotalPercentMake(), b.getTotalPercentMake());
				case 5:
					return sign * compare(a.getTasksPending(), b.getTasksPending(),
							a.getTasksTotal(), b.getTasksTotal());
				case 6:
					// compareDates applies sign itself, so that a missing date stays last in both
					// directions.
					return compareDates(a.getInitDate(), b.getInitDate());
				case 7:
					return compareDates(a.getEndDate(), b.getEndDate());
				case 8:
				// Remaining time falls as the due date gets earlier, so it sorts by the due date
				// itself.
				case 10:
					return compareDates(a.getDueDate(), b.getDueDate());
				case 9:
					// Years and months are folded into months, then days break ties. For example,
					// 1 y 2 m is 14.
					return sign * compare(a.getTimeYY() * 12 + a.getTimeMM(), b.getTimeYY() * 12 + b.getTimeMM(),
							a.getTimeDD(), b.getTimeDD());
				case 11:
					return sign * Double.compare(a.getBudget(), b.getBudget());
				case 12:
					return sign * Double.compare(a.getTotalCost(), b.getTotalCost());
				case 13:
					return sign * compare(a.getTimeHRS(), b.getTimeHRS(), a.getTimeMIN(), b.getTimeMIN());
				case 14:
					return sign * Double.compare(a.getNumberOfEvents(), b.getNumberOfEvents());
				case 15:
					return sign * compare(a.getNumberOfPhotoshoots(), b.getNumberOfPhotoshoots(),
							a.getNumberOfPhotos(), b.getNumberOfPhotos());
				case 16:
					return sign * Double.compare(a.getNumberOfPrizes(), b.getNumberOfPrizes());
				default:
					return sign * collator.compare(a.getName(), b.getName());
			}
		}

		private static int compare(double a1, double b1, double a2, double b2) {
			int r = Double.compare(a1, b1);
			return r != 0 ? r : Double.compare(a2, b2);
		}

		private int compareDates(Calendar a, Calendar b) {
			if (a == null || b == null)
				return a == b ? 0 : (a == null ? 1 : -1);
			return sign * a.compareTo(b);
		}
	}

	/**
	 * Reads the cosplays that pass the status filter and the name search, in name order (which
	 * the stable sort keeps for ties), with the given figure columns.
	 */
	private List<Cos> getList(String figures, Integer statusFilter, String search) {
		String sql = "SELECT c.*" + (figures == null ? "" : ", " + figures) + " FROM " + TABLE_COS + " c";
		String[] args = null;
		// Filter values 1 to 3 map to COMPLETE 0 to 2. Any other value, or null, adds no WHERE
		// clause.
		if (statusFilter != null && statusFilter >= 1 && statusFilter <= 3) {
			sql += " WHERE c." + COLUMN_COMPLETE + " = ?";
			args = new String[] { String.valueOf(statusFilter - 1) };
		}
		// NOCASE folds ASCII letters only. It only sets the tie order that the later Collator sort
		// keeps.
		sql += " ORDER BY c." + COLUMN_NAME + " COLLATE NOCASE";
		// The search runs in Java on the name only. A null or blank search keeps every row.
		String searchLower = search == null ? "" : search.trim().toLowerCase(Locale.getDefault());
		List<Cos> list = new ArrayList<Cos>();
		Cursor cursor = database.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			Cos cos = cursorToCos(cursor);
			if (cos.getName().toLowerCase(Locale.getDefault()).contains(searchLower))
				list.add(cos);
		}
		cursor.close();
		return list;
	}

	private Cos cursorToCos(Cursor cursor) {
		Cos cos = new Cos();
		cos.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
		cos.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
		cos.setSeries(cursor.getString(cursor.getColumnIndex(COLUMN_SERIES)));
		cos.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_COMPLETE)));
		int[] d = parseDate(cursor.getString(cursor.getColumnIndex(COLUMN_INIT_DATE)));
		if (d != null)
			cos.setInitDate(d[0], d[1], d[2]);
		d = parseDate(cursor.getString(cursor.getColumnIndex(COLUMN_DUE_DATE)));
		if (d != null)
			cos.setDueDate(d[0], d[1], d[2]);
		d = parseDate(cursor.getString(cursor.getColumnIndex(COLUMN_END_DATE)));
		if (d != null)
			cos.setEndDate(d[0], d[1], d[2]);
		cos.setBudget(cursor.getDouble(cursor.getColumnIndex(COLUMN_BUDGET)));
		cos.setNotes(cursor.getString(cursor.getColumnIndex(COLUMN_NOTES)));

		// Figures, when the query selected them. AVG and TOTAL of no rows give NULL and 0.0, both
		// read as 0.
		int i;
		if ((i = cursor.getColumnIndex("P")) >= 0)
			cos.setTotalPercent(cursor.getDouble(i));
		if ((i = cursor.getColumnIndex("PB")) >= 0)
			cos.setTotalPercentBuy(cursor.getDouble(i));
		if ((i = cursor.getColumnIndex("PM")) >= 0)
			cos.setTotalPercentMake(cursor.getDouble(i));
		if ((i = cursor.getColumnIndex("TT")) >= 0)
			cos.setTasks(cursor.getInt(cursor.getColumnIndex("TR")), cursor.getInt(i));
		if ((i = cursor.getColumnIndex("TC")) >= 0)
			cos.setTotalCost(cursor.getDouble(i));
		if ((i = cursor.getColumnIndex("TM")) >= 0)
			cos.setTotalTime(cursor.getInt(i));
		if ((i = cursor.getColumnIndex("NE")) >= 0)
			cos.setNumberOfEvents(cursor.getInt(i));
		if ((i = cursor.getColumnIndex("NS")) >= 0) {
			cos.setNumberOfPhotoshoots(cursor.getInt(i));
			// NF comes with NS in PHOTOSHOOTS.
			cos.setNumberOfPhotos(cursor.getInt(cursor.getColumnIndex("NF")));
		}
		if ((i = cursor.getColumnIndex("NP")) >= 0)
			cos.setNumberOfPrizes(cursor.getInt(i));
		return cos;
	}

	/** "d/m/yyyy" to {day, month, year}; null for NULL or "". */
	private static int[] parseDate(String date) {
		if (date == null || date.isEmpty())
			return null;
		String[] p = date.split("/");
		// A value with fewer than three parts or non-numeric parts throws.
		return new int[] { Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]) };
	}

	// Single cosplay.

	public Cos getCos(long id) {
		Cursor cursor = database.query(TABLE_COS, null, COLUMN_ID + " = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		// An unknown id gives an empty Cos, not null.
		Cos cos = cursor.moveToFirst() ? cursorToCos(cursor) : new Cos();
		cursor.close();
		return cos;
	}

	public int getNumberOfCosplays() {
		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + TABLE_COS, null);
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	/** Mean percent of the cosplay's elements; 0 without elements. */
	public double getTotalPercent(long id) {
		Cursor cursor = database.rawQuery("SELECT AVG(" + COLUMN_PERCENT + ") FROM " + TABLE_ELEMENT
				+ " WHERE " + COLUMN_FK_COS + " = ?", new String[] { String.valueOf(id) });
		double percent = cursor.moveToFirst() ? cursor.getDouble(0) : 0;
		cursor.close();
		return percent;
	}

	/** The cosplay with getTimeYY/MM/DD set: from its init date to its end date, or to today. */
	public Cos getTimeLapse(long id) {
		Cos cos = getCos(id);
		setTimeLapse(cos);
		return cos;
	}

	/** The cosplay with getRTimeYY/MM/DD set: from today to its due date (0 once past). */
	public Cos getRemainingTime(long id) {
		Cos cos = getCos(id);
		setRemainingTime(cos);
		return cos;
	}

	private static void setTimeLapse(Cos cos) {
		// The end date is used only for a complete cosplay that has one; otherwise the span runs
		// to today.
		int[] p = period(cos.getInitDate(), cos.isComplete() && cos.hasEndDate() ? cos.getEndDate() : today());
		cos.setTimeLapse(p[0], p[1], p[2]);
	}

	private static void setRemainingTime(Cos cos) {
		int[] p = period(today(), cos.getDueDate());
		cos.setRemainingTime(p[0], p[1], p[2]);
	}

	private static Calendar today() {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time of day, so today matches the stored dates, which have no time.
		c.clear();
		c.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		return c;
	}

	/**
	 * Whole years, months and days from one date to a later one, counting months by calendar date
	 * (31/1 to 1/3 is 1 month and 1 day). {0, 0, 0} when a date is missing or to is not after from.
	 */
	static int[] period(Calendar from, Calendar to) {
		if (from == null || to == null || !to.after(from))
			return new int[] { 0, 0, 0 };
		// Example: from 15/3/2020 to 10/5/2021 the month difference is 14. The 15/5/2021 step
		// overshoots, so months becomes 13, mid is 15/4/2021, days is 25, and the result is {1, 1,
		// 25}.
		int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12
				+ to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
		Calendar mid = (Calendar) from.clone();
		mid.add(Calendar.MONTH, months);
		// The month difference overshoots by at most one month, so a single step back is enough.
		if (mid.after(to)) {
			months--;
			mid = (Calendar) from.clone();
			mid.add(Calendar.MONTH, months);
		}
		// Rounded so a daylight saving shift of an hour does not lose a day.
		int days = (int) Math.round((to.getTimeInMillis() - mid.getTimeInMillis()) / 86400000.0);
		return new int[] { months / 12, months % 12, days };
	}

	// Writes.

	/** The fields the edit dialog sets: name, series, init date, due date and budget. */
	private ContentValues toValues(Cos cos) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, cos.getName());
		values.put(COLUMN_SERIES, cos.getSeries());
		values.put(COLUMN_INIT_DATE, cos.getInitDateString());
		values.put(COLUMN_DUE_DATE, cos.getDueDateString());
		values.put(COLUMN_BUDGET, cos.getBudget());
		return values;
	}

	/** Inserts the cosplay and returns its new id. */
	public long insertCos(Cos cos) {
		ContentValues values = toValues(cos);
		// Insert must fill every NOT NULL column without a default; CREATED_AT is one of them.
		values.put(COLUMN_COMPLETE, cos.getStatusForDB());
		values.put(COLUMN_END_DATE, cos.getEndDateString());
		values.put(COLUMN_NOTES, cos.getNotes());
		// Locale.US keeps the digits ASCII whatever the user's language.
		values.put(COLUMN_CREATED_AT, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		// SQLiteDatabase.insert returns -1 on failure, and createCos then stores that as the id.
		return database.insert(TABLE_COS, null, values);
	}

	/** Inserts the cosplay and returns it with its new id. */
	public Cos createCos(Cos cos) {
		cos.setId(insertCos(cos));
		return cos;
	}

	public void updateCos(Cos cos) {
		update(cos, toValues(cos));
	}

	/** Saves the start dialog's fields and puts the cosplay in process. */
	public Cos startCos(Cos cos) {
		cos.setStatus(1);
		ContentValues values = toValues(cos);
		values.put(COLUMN_COMPLETE, 1);
		update(cos, values);
		return cos;
	}

	/** Saves the end date and marks the cosplay complete. */
	public Cos finalizeCos(Cos cos) {
		cos.setStatus(2);
		ContentValues values = new ContentValues();
		values.put(COLUMN_COMPLETE, 2);
		values.put(COLUMN_END_DATE, cos.getEndDateString());
		update(cos, values);
		return cos;
	}

	/** Re-opens a complete cosplay: back in process, without end date. */
	public Cos modifyCos(Cos cos) {
		cos.setStatus(1);
		cos.setEndDateNull();
		ContentValues values = new ContentValues();
		values.put(COLUMN_COMPLETE, 1);
		values.putNull(COLUMN_END_DATE);
		update(cos, values);
		return cos;
	}

	public void updateNotes(Cos cos) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NOTES, cos.getNotes());
		update(cos, values);
	}

	private void update(Cos cos, ContentValues values) {
		database.update(TABLE_COS, values, COLUMN_ID + " = ?", new String[] { String.valueOf(cos.getId()) });
	}

	/** Deletes the cosplay and every row that belongs to it. Image files are not touched. */
	public void deleteCos(long id) {
		String[] args = new String[] { String.valueOf(id) };
		// All child rows and the cosplay are removed together or not at all.
		database.beginTransaction();
		try {
			for (String table : new String[] { TABLE_ELEMENT, TABLE_TASK, TABLE_EVENT, TABLE_PHOTOSHOOT,
					TABLE_PRIZE, TABLE_REFERENCE, TABLE_PROGRESS, TABLE_PHOTO })
				database.delete(table, COLUMN_FK_COS + " = ?", args);
			database.delete(TABLE_COS, COLUMN_ID + " = ?", args);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
}
