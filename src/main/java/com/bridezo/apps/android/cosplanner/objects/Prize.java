/*
 * Holds one prize of a cosplay. The full constructor fills it from a stored row, and the empty one
 * gives a new prize with id 0, empty title, place and notes, and no date.
 */
package com.bridezo.apps.android.cosplanner.objects;

/**
 * A prize won with a cosplay. Place is the event where it was won (DB column EVENT); date is
 * "d/m/yyyy", null on a new prize.
 */
public class Prize {

    private long id;
    private long fkCos;
    private String title = "";
    private String place = "";
    /**
     * Null until setDate runs or a stored row supplies it.
     */
    private String date;
    private int order;
    private String notes = "";

    public Prize() {
    }

    public Prize(long id, long fkCos, String title, String place, String date, int order, String notes) {
        this.id = id;
        this.fkCos = fkCos;
        this.title = title;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
        // Unpadded, with a 1-based month: day 5, month 3 gives "5/3/" plus the year.
        date = day + "/" + month + "/" + year;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Returned as held; prizes read by getAllPrizes never hold null here, since the DAO replaces a
     * null note.
     */
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
