/*
 * Holds one event of a cosplay. The full constructor fills it from a stored row, while a new event
 * starts with empty name, place and notes, no date and id 0.
 */
package com.bridezo.apps.android.cosplanner.objects;

/**
 * An event a cosplay goes to. Type is 1-based (R.array.event_type_values); date is "d/m/yyyy",
 * null on a new event.
 */
public class Event {

    private long id;
    private long fkCos;
    private String name = "";
    private int type;
    private String place = "";
    /**
     * Null until setDate is called, so code that reads the date must handle null.
     */
    private String date;
    private int order;
    private String notes = "";

    public Event() {
    }

    public Event(long id, long fkCos, String name, int type, String place, String date, int order, String notes) {
        this.id = id;
        this.fkCos = fkCos;
        this.name = name;
        this.type = type;
        this.place = place;
        this.date = date;
        this.order = order;
        this.notes = notes;
    }

    public long getId() {
        return id;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getDate() {
        return date;
    }

    /** Month runs 1 to 12. */
    public void setDate(int day, int month, int year) {
        // No zero padding: day 5, month 3 gives "5/3/" plus the year, the same form used by Cos
        // and the task reminder.
        date = day + "/" + month + "/" + year;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Returned as held, so notes can be null if the full constructor received null.
     */
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
