/*
 * Holds one buy or make element of a cosplay as a plain value object. The full constructor is used
 * for rows read back, and the empty one for a new element filled through setters. The id can only
 * be given through the constructor, so an element built empty keeps id 0. Time spent is split into
 * hours and minutes rather than kept as one total.
 */
package com.bridezo.apps.android.cosplanner.objects;

/**
 * A part of a cosplay to buy (type 1) or make (type 2). Id 0 marks a new element or a section
 * header row. Percent runs 0 to 100; buy elements hold only 0 or 100.
 */
public class Element {

    private long id;
    private long fkCos;
    private int type;
    /**
     * Stored and returned as given; no method here reads or checks it.
     */
    private int weight;
    private String name = "";
    /**
     * setPercent does not clamp, so keeping the value within 0 to 100, and at 0 or 100 for buy
     * elements, is up to the caller.
     */
    private int percent;
    private double cost;
    private int timeHH;
    private int timeMM;
    private int order;
    private String notes = "";
    private boolean priority;
    private boolean hasPhoto;

    public Element() {
    }

    public Element(long id, long fkCos, int type, int weight, String name, int percent, double cost,
            int timeHH, int timeMM, int order, String notes, boolean priority, boolean hasPhoto) {
        this.id = id;
        this.fkCos = fkCos;
        this.type = type;
        this.weight = weight;
        this.name = name;
        this.percent = percent;
        this.cost = cost;
        this.timeHH = timeHH;
        this.timeMM = timeMM;
        this.order = order;
        this.notes = notes;
        this.priority = priority;
        this.hasPhoto = hasPhoto;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    /** Hours spent. */
    public int getTimeHH() {
        return timeHH;
    }

    public void setTimeHH(int timeHH) {
        this.timeHH = timeHH;
    }

    /** Minutes spent, 0 to 59. */
    public int getTimeMM() {
        return timeMM;
    }

    public void setTimeMM(int timeMM) {
        this.timeMM = timeMM;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * A null note, which the full constructor can receive, is returned as an empty string.
     */
    public String getNotes() {
        return notes == null ? "" : notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean isPriority() {
        return priority;
    }

    public void setPriority(boolean priority) {
        this.priority = priority;
    }

    /**
     * Set from outside; nothing here looks for a photo file.
     */
    public boolean hasPhoto() {
        return hasPhoto;
    }

    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }
}
