package com.dradavel.haoyunlai.storage;

import java.util.ArrayList;
import java.util.Date;

/**
 * Dated readings and their upload state. Queries take a Date, except getRecord, which takes the
 * date as a string.
 */
public interface ReadingHistoryStore extends DataStore {

    Date getLastReadingDate();

    int getReadingCount();

    int getPendingCount();

    void clearReadings();

    ArrayList<Date> getDailyDates();

    ArrayList<Date> getWeeklyDates();

    ArrayList<Date> getMonthlyDates();

    ArrayList<Date> getYearlyDates();

    ArrayList<Date> getMissingDates();

    ArrayList<Date> getAllDates();

    int getUploadedCount();

    int getFailedCount();

    boolean saveRecord(MeasurementRecord record);

    boolean saveReading(Date date, int index, int value);

    MeasurementRecord getRecord(String isoDate);

    boolean hasDataOn(Date day);

    boolean isUploaded(Date date);

    boolean isDeleted(Date date);
}
