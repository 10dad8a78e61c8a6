package com.dradavel.haoyunlai.storage.temperaturerecords;

/**
 * Entity mapped to table "TEMPERATURE_RECORDS".
 */
public class TemperatureRecord {

    /**
     * Null until inserted, after which the DAO stores the assigned row id here.
     */
    private Long id;
    private Integer degrees;
    /** Not-null value. */
    private java.util.Date measureAt;
    /** Not-null value. */
    private java.util.Date measureDate;
    private Boolean isMedicine;
    private Boolean isAlcohol;
    private Boolean isFever;
    private Boolean isSex;
    private String note;
    /**
     * Primitive, so it defaults to false and is never null. The Boolean flags, by contrast, may be
     * null and are then stored as NULL.
     */
    private boolean isFromBbt;
    /** Not-null value. */
    private java.util.Date createdAt;
    /**
     * May stay null, in which case it is stored as NULL and read back as null.
     */
    private java.util.Date modifiedAt;

    /**
     * Leaves measureAt, measureDate and createdAt null. Saving such a record throws when the DAO
     * calls getTime on them.
     */
    public TemperatureRecord() {
    }

    /**
     * measureDate and createdAt must both be non-null for the record to be saved.
     */
    public TemperatureRecord(Long id, Integer degrees, java.util.Date measureAt, java.util.Date measureDate, Boolean isMedicine, Boolean isAlcohol, Boolean isFever, Boolean isSex, String note, boolean isFromBbt, java.util.Date createdAt, java.util.Date modifiedAt) {
        this.id = id;
        this.degrees = degrees;
        this.measureAt = measureAt;
        this.measureDate = measureDate;
        this.isMedicine = isMedicine;
        this.isAlcohol = isAlcohol;
        this.isFever = isFever;
        this.isSex = isSex;
        this.note = note;
        this.isFromBbt = isFromBbt;
        this.createdAt = createdAt;
        this.modifiedAt = modifiedAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getDegrees() {
        return degrees;
    }

    public void setDegrees(Integer degrees) {
        this.degrees = degrees;
    }

    /** Not-null value. */
    public java.util.Date getMeasureAt() {
        return measureAt;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setMeasureAt(java.util.Date measureAt) {
        this.measureAt = measureAt;
    }

    /** Not-null value. */
    public java.util.Date getMeasureDate() {
        return measureDate;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setMeasureDate(java.util.Date measureDate) {
        this.measureDate = measureDate;
    }

    public Boolean getIsMedicine() {
        return isMedicine;
    }

    public void setIsMedicine(Boolean isMedicine) {
        this.isMedicine = isMedicine;
    }

    public Boolean getIsAlcohol() {
        return isAlcohol;
    }

    public void setIsAlcohol(Boolean isAlcohol) {
        this.isAlcohol = isAlcohol;
    }

    public Boolean getIsFever() {
        return isFever;
    }

    public void setIsFever(Boolean isFever) {
        this.isFever = isFever;
    }

    public Boolean getIsSex() {
        return isSex;
    }

    public void setIsSex(Boolean isSex) {
        this.isSex = isSex;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isFromBbt() {
        return isFromBbt;
    }

    public void setIsFromBbt(boolean isFromBbt) {
        this.isFromBbt = isFromBbt;
    }

    /** Not-null value. */
    public java.util.Date getCreatedAt() {
        return createdAt;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setCreatedAt(java.util.Date createdAt) {
        this.createdAt = createdAt;
    }

    public java.util.Date getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(java.util.Date modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

}
