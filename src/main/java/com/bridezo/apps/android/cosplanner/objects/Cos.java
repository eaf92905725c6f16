/*
 * Holds one cosplay: its stored fields, with dates kept as Calendars, and a set of derived figures
 * filled in after a query. Date setters build a midnight Calendar from a 1-based month. Each date
 * has a plain "d/m/yyyy" getter that gives null when unset, and a locale-formatted getter that
 * gives an empty string instead. Percent figures live on a 0 to 100 scale and are scaled down only
 * when formatted. Total time arrives as minutes and is split into hours and minutes when set.
 */
package com.bridezo.apps.android.cosplanner.objects;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A cosplay. Status is 0 planned, 1 in process, 2 complete. Dates are kept as Calendars at
 * midnight; setters take months 1 to 12 and the string getters give "d/m/yyyy". The figures below
 * the stored fields are filled only by the DAOCos list and summary queries.
 */
public class Cos {

    private long id;
    private String name = "";
    private String series = "";
    /**
     * Only 0, 1 and 2 have a meaning in the status checks; any other value makes all three checks
     * false.
     */
    private int status;
    private Calendar initDate;
    private Calendar dueDate;
    private Calendar endDate;
    private double budget;
    /**
     * Unlike name and series, notes start as null, and getNotes returns them as they are.
     */
    private String notes;

    // Figures filled by DAOCos queries.
    private double totalPercent;
    /**
     * Buy and make progress are held, like totalPercent, on a 0 to 100 scale.
     */
    private double totalPercentBuy;
    private double totalPercentMake;
    private int tasksReady;
    private int tasksTotal;
    private int timeYY;
    private int timeMM;
    private int timeDD;
    /**
     * Remaining years, months and days are set together by setRemainingTime; the elapsed time is
     * held the same way in timeYY, timeMM and timeDD.
     */
    private int rTimeYY;
    private int rTimeMM;
    private int rTimeDD;
    private double totalCost;
    /**
     * Hours and leftover minutes of the total time; setTotalTime always derives the two together.
     */
    private int timeHRS;
    private int timeMIN;
    private int numberOfEvents;
    private int numberOfPhotoshoots;
    private int numberOfPhotos;
    private int numberOfPrizes;

    public Cos() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    /**
     * Returns the raw status number as stored, for writing back to the database.
     */
    public int getStatusForDB() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isPlanned() {
        return status == 0;
    }

    public boolean isInProcess() {
        return status == 1;
    }

    public boolean isComplete() {
        return status == 2;
    }

    private static Calendar toCalendar(int day, int month, int year) {
        // clear drops the current time of day and milliseconds, so equal dates give equal
        // Calendars. The month is shifted to 0-based, so month 3 becomes March.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    private static String toDateString(Calendar c) {
        // Shifts the 0-based month back, so a date set as day 5, month 3 reads "5/3/" plus the
        // year, with no zero padding.
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    private static String toDateStringWithFormat(Calendar c, int dateFormatStyle) {
        if (c == null)
            return "";
        // dateFormatStyle takes a java.text.DateFormat style such as DateFormat.SHORT or LONG; the
        // result follows the device's default locale.
        return DateFormat.getDateInstance(dateFormatStyle, Locale.getDefault()).format(c.getTime());
    }

    public void setInitDate(int day, int month, int year) {
        initDate = toCalendar(day, month, year);
    }

    public Calendar getInitDate() {
        return initDate;
    }

    public boolean hasInitDate() {
        return initDate != null;
    }

    public String getInitDateString() {
        // Null when no initial date has been set, unlike the formatted getter, which gives an
        // empty string.
        return hasInitDate() ? toDateString(initDate) : null;
    }

    public String getInitDateStringWithFormat(int dateFormatStyle) {
        return toDateStringWithFormat(initDate, dateFormatStyle);
    }

    public void setDueDate(int day, int month, int year) {
        dueDate = toCalendar(day, month, year);
    }

    /**
     * Clears the due date; hasDueDate then turns false, and both string getters report the date as
     * absent.
     */
    public void setDueDateNull() {
        dueDate = null;
    }

    public Calendar getDueDate() {
        return dueDate;
    }

    public boolean hasDueDate() {
        return dueDate != null;
    }

    public String getDueDateString() {
        return hasDueDate() ? toDateString(dueDate) : null;
    }

    public String getDueDateStringWithFormat(int dateFormatStyle) {
        return toDateStringWithFormat(dueDate, dateFormatStyle);
    }

    public void setEndDate(int day, int month, int year) {
        endDate = toCalendar(day, month, year);
    }

    public void setEndDateNull() {
        endDate = null;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public boolean hasEndDate() {
        return endDate != null;
    }

    public String getEndDateString() {
        return hasEndDate() ? toDateString(endDate) : null;
    }

    public String getEndDateStringWithFormat(int dateFormatStyle) {
        return toDateStringWithFormat(endDate, dateFormatStyle);
    }

    public double getBudget() {
        return budget;
    }

    public void setBudget(double budget) {
        this.budget = budget;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    // Figures.

    private static String percentString(double percent) {
        // The percent formatter expects a fraction, so 75.0 becomes 0.75 and prints as "75%" in an
        // English locale.
        return NumberFormat.getPercentInstance(Locale.getDefault()).format(percent * 0.01);
    }

    public double getTotalPercent() {
        return totalPercent;
    }

    public String getTotalPercentString() {
        return percentString(totalPercent);
    }

    public void setTotalPercent(double totalPercent) {
        this.totalPercent = totalPercent;
    }

    public double getTotalPercentBuy() {
        return totalPercentBuy;
    }

    public String getTotalPercentBuyString() {
        return percentString(totalPercentBuy);
    }

    public void setTotalPercentBuy(double totalPercentBuy) {
        this.totalPercentBuy = totalPercentBuy;
    }

    public double getTotalPercentMake() {
        return totalPercentMake;
    }

    public String getTotalPercentMakeString() {
        return percentString(totalPercentMake);
    }

    public void setTotalPercentMake(double totalPercentMake) {
        this.totalPercentMake = totalPercentMake;
    }

    public int getTasksPending() {
        // Derived rather than stored: with 10 tasks in total and 4 ready, 6 are pending.
        return tasksTotal - tasksReady;
    }

    public int getTasksReady() {
        return tasksReady;
    }

    public int getTasksTotal() {
        return tasksTotal;
    }

    /**
     * Ready and total are set as a pair, so getTasksPending stays consistent with them.
     */
    public void setTasks(int tasksReady, int tasksTotal) {
        this.tasksReady = tasksReady;
        this.tasksTotal = tasksTotal;
    }

    /** Elapsed years; with getTimeMM (months) and getTimeDD (days). */
    public int getTimeYY() {
        return timeYY;
    }

    public int getTimeMM() {
        return timeMM;
    }

    public int getTimeDD() {
        return timeDD;
    }

    /**
     * Stores the three parts as given; no carrying between days, months and years happens here.
     */
    public void setTimeLapse(int years, int months, int days) {
        timeYY = years;
        timeMM = months;
        timeDD = days;
    }

    public int getRTimeYY() {
        return rTimeYY;
    }

    public int getRTimeMM() {
        return rTimeMM;
    }

    public int getRTimeDD() {
        return rTimeDD;
    }

    public void setRemainingTime(int years, int months, int days) {
        rTimeYY = years;
        rTimeMM = months;
        rTimeDD = days;
    }

    public double getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    /** Summed time of the make elements, minutes carried into hours. */
    public int getTimeHRS() {
        return timeHRS;
    }

    public int getTimeMIN() {
        return timeMIN;
    }

    public void setTotalTime(int minutes) {
        // Integer division splits the minutes: 135 gives 2 hours and 15 minutes.
        timeHRS = minutes / 60;
        timeMIN = minutes % 60;
    }

    public int getNumberOfEvents() {
        return numberOfEvents;
    }

    public void setNumberOfEvents(int numberOfEvents) {
        this.numberOfEvents = numberOfEvents;
    }

    public int getNumberOfPhotoshoots() {
        return numberOfPhotoshoots;
    }

    public void setNumberOfPhotoshoots(int numberOfPhotoshoots) {
        this.numberOfPhotoshoots = numberOfPhotoshoots;
    }

    public int getNumberOfPhotos() {
        return numberOfPhotos;
    }

    public void setNumberOfPhotos(int numberOfPhotos) {
        this.numberOfPhotos = numberOfPhotos;
    }

    public int getNumberOfPrizes() {
        return numberOfPrizes;
    }

    public void setNumberOfPrizes(int numberOfPrizes) {
        this.numberOfPrizes = numberOfPrizes;
    }
}
