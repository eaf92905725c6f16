package com.bridezo.apps.android.cosplanner.objects;

/**
 * One row of the server's cosplay list, shown by the import dialog and never stored. Status is on
 * the server scale: 1 planned, 2 in process, 3 complete.
 */
public class WebCos {

    private int id;
    private String name;
    private String series;
    private int status;
    private boolean hasImage;
    private String urlImage;

    /**
     * There are no setters: a row is fixed once built.
     */
    public WebCos(int id, String name, String series, int status, boolean hasImage, String urlImage) {
        this.id = id;
        this.name = name;
        this.series = series;
        // Kept as received; the 1 to 3 range is not checked here.
        this.status = status;
        this.hasImage = hasImage;
        this.urlImage = urlImage;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSeries() {
        return series;
    }

    public int getStatus() {
        return status;
    }

    public boolean hasImage() {
        return hasImage;
    }

    public String getUrlImage() {
        return urlImage;
    }
}
