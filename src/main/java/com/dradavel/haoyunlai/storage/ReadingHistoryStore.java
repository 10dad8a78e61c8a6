package com.dradavel.haoyunlai.storage;

import java.util.ArrayList;
import java.util.Date;

/**
 * Menstrual-cycle periods: their starts and ends, the predicted ones among them and the first-run
 * values. Queries take a Date, except getRecord, which takes the date as a string.
 */
public interface ReadingHistoryStore extends DataStore {

    Date getInitDay();

    int getInitPeriod();

    int getInitCycle();

    void flushPeriods();

    ArrayList<Date> getPeriodStarts();

    ArrayList<Date> getPeriodEnds();

    ArrayList<Date> getPredictedStarts();

    ArrayList<Date> getPeriodDays();

    ArrayList<Date> getPredictedPeriodDays();

    ArrayList<Date> getEnteredPeriodDays();

    int getAverageCycle();

    int getAveragePeriod();

    boolean saveRecord(MeasurementRecord record);

    boolean setInitMCInfo(Date date, int periodLength, int cycleLength);

    MeasurementRecord getRecord(String isoDate);

    boolean storeMCPeriodStartDay(Date day);

    boolean storeMCPeriodEndDay(Date date);

    boolean deletePeriod(Date date);
}
