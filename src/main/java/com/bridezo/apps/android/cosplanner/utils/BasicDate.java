/*
 * Stores a day, a 1-based month and a year, initialised to today's date from the default Calendar.
 * The setters store values as given, with no range checks.
 */
package com.bridezo.apps.android.cosplanner.utils;

import java.util.Calendar;

/**
 * Plain day, month and year holder. Months run 1 to 12. A new instance holds today's date.
 */
public class BasicDate {

    private int day;
    private int month;
    private int year;

    public BasicDate() {
        Calendar c = Calendar.getInstance();
        day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so January (0) is stored here as 1.
        month = c.get(Calendar.MONTH) + 1;
        year = c.get(Calendar.YEAR);
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
