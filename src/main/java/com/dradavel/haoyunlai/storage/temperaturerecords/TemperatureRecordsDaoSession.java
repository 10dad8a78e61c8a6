/*
 * Builds a session with its own copy of the TemperatureRecordsDao configuration set to the
 * requested identity scope, creates the one DAO on that copy and registers it for
 * TemperatureRecord, so the session's generic entity calls reach it.
 */
package com.dradavel.haoyunlai.storage.temperaturerecords;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class TemperatureRecordsDaoSession extends AbstractDaoSession {

    private final DaoConfig temperatureRecordsDaoConfig;

    private final TemperatureRecordsDao temperatureRecordsDao;

    public TemperatureRecordsDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps the scope set on the next line out of the map shared by every session,
        // so sessions do not share an entity cache.
        temperatureRecordsDaoConfig = daoConfigMap.get(TemperatureRecordsDao.class).clone();
        temperatureRecordsDaoConfig.initIdentityScope(type);

        temperatureRecordsDao = new TemperatureRecordsDao(temperatureRecordsDaoConfig, this);

        registerDao(TemperatureRecord.class, temperatureRecordsDao);
    }

    public TemperatureRecordsDao getTemperatureRecordsDao() {
        return temperatureRecordsDao;
    }

}
