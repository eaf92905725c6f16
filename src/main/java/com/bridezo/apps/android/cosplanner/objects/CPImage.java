package com.bridezo.apps.android.cosplanner.objects;

/**
 * A reference, progress or photo picture of a cosplay (or, in the image viewer, one element
 * picture). urlImage is the absolute path of the image file.
 */
public class CPImage {

    private long id;
    private long fkCos;
    /**
     * Defaults to "" for a new image; the full constructor may still store null.
     */
    private String urlImage = "";
    private int order;
    private String notes = "";

    public CPImage() {
    }

    /** The thumbnail path is accepted for the callers' sake; no thumbnail is kept. */
    public CPImage(long id, long fkCos, String thumbPath, String urlImage, int order, String notes) {
        this.id = id;
        this.fkCos = fkCos;
        this.urlImage = urlImage;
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

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getNotes() {
        // Null notes, whether from the constructor or from setNotes, read as "".
        return notes == null ? "" : notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
