/*
 * Stores TemperatureRecord values as greenDAO entities in a SQLite table, one row per day. Reads
 * go through loadEntity, which looks up a row by its measureDate and returns a detached copy;
 * getRecordByDay wraps that copy in a TemperatureRecord, and hasRecord is that lookup tested for
 * null. saveRecord and updateRecord each check hasRecord first and hand the record to the other
 * when the row's presence does not match, so either entry point inserts or updates as needed. A
 * single save therefore opens and closes the database several times, because hasRecord and
 * loadEntity each open their own.
 */
package com.dradavel.haoyunlai.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.query.QueryBuilder;

import com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecordsDao;
import com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecordsDaoMaster;
import com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecordsOpenHelper;
import com.dradavel.haoyunlai.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Every operation opens its own writable "tempRecordDao" database and closes it before returning.
 * Nothing is held between calls. Records are keyed by the day string from DateUtil.formatDate.
 */
class TemperatureRecordStorage implements TemperatureRecordStore
{
    private Context mContext = null;

    public TemperatureRecordStorage(Context ctx)
    {
        mContext = ctx;
    }

    /**
     * Returns true whenever it returns, on both the insert and the update path. The insert writes
     * the entity built by toEntity, whose id comes from the measurement day.
     */
    @Override
    public boolean saveRecord(TemperatureRecord data)
    {
        boolean ret = true;

        if (hasRecord(DateUtil.formatDate(data.getMeasuredTime()))) {
            ret = updateRecord(data);
        } else {
            //--- open
            SQLiteDatabase db = new TemperatureRecordsOpenHelper(mContext, "tempRecordDao", null).getWritableDatabase();
            TemperatureRecordsDao dao = new TemperatureRecordsDaoMaster(db).newSession().getTemperatureRecordsDao();

            //--- add new
            DataStoreHub.logMessage("addNewRecord = " + DateUtil.formatDate(data.getMeasuredTime()));
            dao.insert(data.toEntity());

            //--- close
            db.close();
        }

        return ret;
    }

    /**
     * Loads the stored row for the record's day, overwrites it through copyToEntity and writes it
     * back by id, so the row keeps its creation time and day key. With no row for that day it
     * falls through to saveRecord, which then inserts.
     */
    public boolean updateRecord(TemperatureRecord data)
    {
        boolean ret = true;

        if (hasRecord(DateUtil.formatDate(data.getMeasuredTime()))) {
            //--- load temp record
            com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecord entity = loadEntity(DateUtil.formatDate(data.getMeasuredTime()));

            //--- open
            SQLiteDatabase db = new TemperatureRecordsOpenHelper(mContext, "tempRecordDao", null).getWritableDatabase();
            TemperatureRecordsDao dao = new TemperatureRecordsDaoMaster(db).newSession().getTemperatureRecordsDao();

            //--- update temp record
            data.copyToEntity(entity);

            //--- update
            DataStoreHub.logMessage("updateRecord = " + DateUtil.formatDate(data.getMeasuredTime()));
            dao.update(entity);

            //--- close
            db.close();
        } else {
            ret = saveRecord(data);
        }

        return ret;
    }

    @Override
    public boolean deleteRecord(Date date)
    {
        // Returns false only when no row exists for the day of date.
        boolean ret = false;

        if (hasRecord(DateUtil.formatDate(date))) {
            //--- open
            SQLiteDatabase db = new TemperatureRecordsOpenHelper(mContext, "tempRecordDao", null).getWritableDatabase();
            TemperatureRecordsDao dao = new TemperatureRecordsDaoMaster(db).newSession().getTemperatureRecordsDao();

            //--- delete
            DataStoreHub.logMessage("deleteRecord = " + DateUtil.formatDate(date));
            // loadEntity runs on its own connection and returns a copy; this dao deletes the row
            // matching that copy's id.
            dao.delete(loadEntity(DateUtil.formatDate(date)));

            //--- close
            db.close();

            ret = true;
        }

        return ret;
    }

    /**
     * Runs two queries, one for rows with isFromBbt true and one for rows with it false, and
     * concatenates the results, so days with isFromBbt set come first. Each builder.list() call
     * runs its query again.
     */
    @Override
    public ArrayList<Date> getMeasuredDays()
    {
        //--- open
        SQLiteDatabase db = new TemperatureRecordsOpenHelper(mContext, "tempRecordDao", null).getWritableDatabase();
        TemperatureRecordsDao dao = new TemperatureRecordsDaoMaster(db).newSession().getTemperatureRecordsDao();

        //--- select
        QueryBuilder<com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecord> builder1 = dao.queryBuilder();
        builder1.where(TemperatureRecordsDao.Properties.isFromBbt.eq(true));
        QueryBuilder<com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecord> builder2 = dao.queryBuilder();
        builder2.where(TemperatureRecordsDao.Properties.isFromBbt.eq(false));

        int size1 = (builder1.list() != null) ? builder1.list().size() : 0;
        int size2 = (builder2.list() != null) ? builder2.list().size() : 0;
        int size = size1 + size2;
        ArrayList<Date> days = new ArrayList<Date>(size);

        String value = "";
        if (builder1.list() != null) {
            for (com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecord record : builder1.list()) {
                days.add(record.getMeasureDate());

                value += record.getMeasureDate() + ", ";
            }
        }
        if (builder2.list() != null) {
            for (com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecord record : builder2.list()) {
                days.add(record.getMeasureDate());

                value += DateUtil.formatDate(record.getMeasureDate()) + ", ";
            }
        }

        //--- close
        db.close();

        DataStoreHub.logMessage("getMeasuredDays <" + value + ">");

        return days;
    }

    /**
     * A null date returns null without touching the database. Otherwise the lookup uses the day of
     * date, so any time within that day finds the same record.
     */
    @Override
    public TemperatureRecord getRecord(Date date)
    {
        TemperatureRecord record = null;

        if (date != null) {
            record = getRecordByDay(DateUtil.formatDate(date));
        }

        return record;
    }

    @Override
    public TemperatureRecord getRecordByDay(String day)
    {
        TemperatureRecord record = null;

        // The day string is parsed and formatted again before the lookup, so a string that
        // DateUtil.parseDate rejects returns null and is logged as a null date.
        if (day != null && DateUtil.parseDate(day) != null) {
            //--- loaded
            com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecord entity = loadEntity(DateUtil.formatDate(DateUtil.parseDate(day)));

            //--- parsed
            if (entity != null) {
                // A missing row, or more than one row for the day, gives a null entity and so a
                // null result.
                record = new TemperatureRecord(entity);
            }

            DataStoreHub.logMessage("getRecordByDay = " + day);
        } else {
            DataStoreHub.logMessage("getRecordByDay <date == null>");
        }

        return record;
    }

    @Override
    public ArrayList<TemperatureRecord> getRecordsBetween(Date startDay, Date endDay)
    {
        ArrayList<TemperatureRecord> records = null;

        // Either bound being null returns null, not an empty list. Bounds are compared as
        // millisecond values against measureDate, and greenDAO's between includes both ends.
        if (startDay != null && endDay != null) {
            //--- open
            SQLiteDatabase db = new TemperatureRecordsOpenHelper(mContext, "tempRecordDao", null).getWritableDatabase();
            TemperatureRecordsDao dao = new TemperatureRecordsDaoMaster(db).newSession().getTemperatureRecordsDao();

            //--- get
            QueryBuilder<com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecord> builder = dao.queryBuilder();
            builder.where(TemperatureRecordsDao.Properties.measureDate.between(startDay.getTime(),
                                                                         endDay.getTime()));

            int size = 0;
            if (builder.list() != null) {
                size = builder.list().size();
            }
            records = new ArrayList<TemperatureRecord>(size);

            //--- parse
            if (size >= 0) {
                //--- parsed
                for (com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecord entity : builder.list()) {
                    records.add(new TemperatureRecord(entity));
                }
            }

            //--- close
            db.close();
        }

        return records;
    }

    /**
     * Accepts exactly one matching row; zero or several rows give null. The row is rebuilt field
     * by field into a new entity before the database is closed, so callers get an object not tied
     * to this session.
     */
    private com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecord loadEntity(String day)
    {
        com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecord entity = null;

        //--- open
        SQLiteDatabase db = new TemperatureRecordsOpenHelper(mContext, "tempRecordDao", null).getWritableDatabase();
        TemperatureRecordsDao dao = new TemperatureRecordsDaoMaster(db).newSession().getTemperatureRecordsDao();

        //--- select
        QueryBuilder<com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecord> builder = dao.queryBuilder();
        // measureDate holds the day Date that toEntity derives from the day string, so parsing day
        // the same way matches the stored value.
        builder.where(TemperatureRecordsDao.Properties.measureDate.eq(DateUtil.parseDate(day)));
        if (builder.list().size() == 1) {
            if (builder.list().get(0) != null) {
                //--- load
                com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecord record = builder.list().get(0);

                //--- parse
                entity = new com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecord(record.getId(),
                                                                                            record.getDegrees(),
                                                                                            record.getMeasureAt(),
                                                                                            record.getMeasureDate(),
                                                                                            record.getIsMedicine(),
                                                                                            record.getIsAlcohol(),
                                                                                            record.getIsFever(),
                                                                                            record.getIsSex(),
                                                                                            record.getNote(),
                                                                                            record.isFromBbt(),
                                                                                            record.getCreatedAt(),
                                                                                            record.getModifiedAt());
            }
        }

        //--- close
        db.close();

        return entity;
    }

    /**
     * Does a full load through getRecordByDay, which opens the database, just to test whether a
     * row is present.
     */
    private boolean hasRecord(String day)
    {
        return (getRecordByDay(day) != null);
    }
}
