/*
 * Holds one photoshoot of a cosplay. The full constructor fills it from a stored row, and the
 * empty one starts a new photoshoot with id 0 and no date. The photographer and place getters turn
 * null into an empty string, while notes and date are returned as held.
 */
package com.bridezo.apps.android.cosplanner.objects;

/**
 * A photoshoot of a cosplay. Type is 1-based (R.array.photoshoot_type_values); date is
 * "d/m/yyyy", null on a new photoshoot.
 */
public class Photoshoot {

    private long id;
    private long fkCos;
    private String cameko = "";
    private int type;
    private String place = "";
    /**
     * Count of photos from the shoot; nothing here limits its range.
     */
    private int photos;
    private String date;
    private int order;
    private String notes = "";

    public Photoshoot() {
    }

    public Photoshoot(long id, long fkCos, String cameko, int type, String place, int photos, String date,
            int order, String notes) {
        this.id = id;
        this.fkCos = fkCos;
        this.cameko = cameko;
        this.type = type;
        this.place = place;
        this.photos = photos;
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

    /** The photographer. */
    public String getCameko() {
        return cameko == null ? "" : cameko;
    }

    public void setCameko(String cameko) {
        this.cameko = cameko;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPlace() {
        return place == null ? "" : place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public int getPhotos() {
        return photos;
    }

    public void setPhotos(int photos) {
        this.photos = photos;
    }

    public String getDate() {
        return date;
    }

    /** Month runs 1 to 12. */
    public void setDate(int day, int month, int year) {
        // Day 5, month 3 gives "5/3/" plus the year, unpadded, matching Event and Prize.
        date = day + "/" + month + "/" + year;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * May be null here, although getAllPhotoshoots already turns a null note into an empty string.
     */
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
