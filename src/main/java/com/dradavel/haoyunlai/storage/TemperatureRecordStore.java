/*
 * Declares the day-keyed lookups, range query, save, delete and day listing that
 * TemperatureRecordStorage implements over SQLite.
 */
package com.dradavel.haoyunlai.storage;

import java.util.ArrayList;
import java.util.Date;

public interface TemperatureRecordStore extends DataStore
{
    TemperatureRecord getRecord(Date date);
    TemperatureRecord getRecordByDay(String day);
    ArrayList<TemperatureRecord> getRecordsBetween(Date start, Date end);

    boolean saveRecord(TemperatureRecord record);
    boolean deleteRecord(Date date);

    ArrayList<Date> getMeasuredDays();
}
