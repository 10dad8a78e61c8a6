package com.dradavel.haoyunlai.storage.temperaturerecords;

import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class TemperatureRecordsDaoSession extends c_2 {

    private final a.a.a.b.a_2 temperatureRecordsDaoConfig;

    private final TemperatureRecordsDao temperatureRecordsDao;

    public TemperatureRecordsDaoSession(SQLiteDatabase db, a.a.a.a.d type, Map<Class<? extends a.a.a.a_2<?, ?>>, a.a.a.b.a_2>
            daoConfigMap) {
        super(db);

        // Throws a NullPointerException if the map has no entry for TemperatureRecordsDao.class.
        temperatureRecordsDaoConfig = daoConfigMap.get(TemperatureRecordsDao.class).Jx();
        temperatureRecordsDaoConfig.a(type);

        temperatureRecordsDao = new TemperatureRecordsDao(temperatureRecordsDaoConfig, this);

        // The DAO is registered under the entity class TemperatureRecord, not under the DAO class.
        a(TemperatureRecord.class, temperatureRecordsDao);
    }

    public TemperatureRecordsDao getTemperatureRecordsDao() {
        return temperatureRecordsDao;
    }

}
