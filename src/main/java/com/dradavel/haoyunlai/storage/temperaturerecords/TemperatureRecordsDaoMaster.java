/*
 * Holds the database for the temperature-record schema and registers TemperatureRecordsDao, whose
 * configuration each new session copies to build its own DAO. The static methods create or drop
 * the single table and are called from the open helpers.
 */
package com.dradavel.haoyunlai.storage.temperaturerecords;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5): knows all DAOs.
*/
public class TemperatureRecordsDaoMaster extends AbstractDaoMaster {

    /** Creates underlying database table using DAOs. */
    public static void createTables(SQLiteDatabase db, boolean ifNotExists) {
        TemperatureRecordsDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropTables(SQLiteDatabase db, boolean ifExists) {
        TemperatureRecordsDao.dropTable(db, ifExists);
    }

    public TemperatureRecordsDaoMaster(SQLiteDatabase db) {
        // Schema version 5 is the version TemperatureRecordsHelperBase also passes to
        // SQLiteOpenHelper. Registering the DAO class puts its entry in daoConfigMap, which every
        // session constructor reads.
        super(db, 5);
        registerDaoClass(TemperatureRecordsDao.class);
    }

    public TemperatureRecordsDaoSession newSession() {
        // The no-argument form uses the Session identity scope; the overload below lets a caller
        // choose another scope.
        return new TemperatureRecordsDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public TemperatureRecordsDaoSession newSession(IdentityScopeType type) {
        return new TemperatureRecordsDaoSession(db, type, daoConfigMap);
    }
    
}
