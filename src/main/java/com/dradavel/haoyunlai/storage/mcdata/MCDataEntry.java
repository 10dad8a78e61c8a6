/*
 * Holds one MCDATA row in memory: a nullable id, an event date that must be set before saving, and
 * three nullable flags, which MCDataDao reads and writes through these getters and setters.
 */
package com.dradavel.haoyunlai.storage.mcdata;

/**
 * Entity mapped to table "MCDATA".
 */
public class MCDataEntry {

    /**
     * Stays null until the first insert, when MCDataDao sets it to the SQLite row id.
     */
    private Long id;
    /** Not-null value. */
    private java.util.Date eventDate;
    private Boolean isTypeStart;
    private Boolean isHumanInput;
    private Boolean isInit;

    /**
     * Leaves every field null, so setEventDate must be called before saving, or binding the row
     * throws.
     */
    public MCDataEntry() {
    }

    public MCDataEntry(Long id, java.util.Date eventDate, Boolean isTypeStart, Boolean isHumanInput, Boolean isInit) {
        this.id = id;
        this.eventDate = eventDate;
        this.isTypeStart = isTypeStart;
        this.isHumanInput = isHumanInput;
        this.isInit = isInit;
    }

    /**
     * Unlike the five-argument constructor, this one sets isInit to false rather than leaving it
     * to the caller, so the saved row gets 0 in IS_INIT, not NULL.
     */
    public MCDataEntry(Long id, java.util.Date eventDate, Boolean isTypeStart, Boolean isHumanInput) {
        this.id = id;
        this.eventDate = eventDate;
        this.isTypeStart = isTypeStart;
        this.isHumanInput = isHumanInput;

        this.isInit = false;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public java.util.Date getEventDate() {
        return eventDate;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setEventDate(java.util.Date eventDate) {
        this.eventDate = eventDate;
    }

    public Boolean getIsTypeStart() {
        return isTypeStart;
    }

    public void setIsTypeStart(Boolean isTypeStart) {
        this.isTypeStart = isTypeStart;
    }

    public Boolean getIsHumanInput() {
        return isHumanInput;
    }

    public void setIsHumanInput(Boolean isHumanInput) {
        this.isHumanInput = isHumanInput;
    }

    public Boolean getIsInit() {
        return isInit;
    }

    public void setIsInit(Boolean isInit) {
        this.isInit = isInit;
    }

}
