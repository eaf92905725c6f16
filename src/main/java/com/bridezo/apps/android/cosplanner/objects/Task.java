/*
 * Holds one task's fields in memory, with a reminder date that is either a Calendar or null for no
 * reminder. The database status integer becomes the ready flag on the way in. Reminder dates are
 * built field by field from a 1-based month, formatted for display in the default locale, and
 * compared with the current moment.
 */
package com.bridezo.apps.android.cosplanner.objects;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A task of a cosplay. Status is 1 ready, 0 pending. The optional date is the reminder moment.
 * The cos character and series travel with the task for the reminder text; they are not stored.
 */
public class Task {

    private long id;
    private long fkCos;
    /**
     * Defaults to "" for tasks built by the empty constructor; the seven-argument constructor
     * stores whatever it is given, null included.
     */
    private String name = "";
    private boolean ready;
    private Calendar date;
    private int order;
    private String notes = "";
    private String cosCharacter = "";
    private String cosSeries = "";

    public Task() {
    }

    public Task(long id, long fkCos, String name, int status, Calendar date, int order, String notes) {
        this.id = id;
        this.fkCos = fkCos;
        this.name = name;
        // Only status 1 means ready; 0, 2 or -1 all give a pending task.
        this.ready = status == 1;
        this.date = date;
        this.order = order;
        this.notes = notes;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFkCos() {
        return fkCos;
    }

    public void setFkCos(long fkCos) {
        this.fkCos = fkCos;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Same mapping as the constructor: 1 is ready, any other value is pending.
     */
    public void setStatusFromDB(int status) {
        this.ready = status == 1;
    }

    public boolean hasDate() {
        return date != null;
    }

    /** Month runs 1 to 12, hour 0 to 23. */
    public void setDate(int day, int month, int year, int hour, int minute) {
        date = Calendar.getInstance();
        // Without clear() the seconds and milliseconds of the moment getInstance ran would stay in
        // the reminder.
        date.clear();
        // Calendar months start at 0, so month 3 is stored as 2 (March); setDate(5, 3, y, 14, 30)
        // gives 14:30:00.000 on March 5.
        date.set(year, month - 1, day, hour, minute);
    }

    public void setDateNull() {
        date = null;
    }

    public Calendar getDateCalendar() {
        return date;
    }

    /** Localized short date and time of the reminder, "" when there is none. */
    public String getDateTime() {
        if (date == null)
            return "";
        // Short style for both date and time, using the locale current at the time of the call,
        // not at construction.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault())
                .format(date.getTime());
    }

    public boolean dateIsBeforeNow() {
        // A task without a date is never before now, so it returns false.
        return date != null && date.before(Calendar.getInstance());
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getNotes() {
        // Notes can be null through the constructor or the setter; readers always get a string.
        return notes == null ? "" : notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCosCharacter() {
        return cosCharacter;
    }

    public void setCosCharacter(String cosCharacter) {
        this.cosCharacter = cosCharacter;
    }

    public String getCosSeries() {
        return cosSeries;
    }

    public void setCosSeries(String cosSeries) {
        this.cosSeries = cosSeries;
    }
}
