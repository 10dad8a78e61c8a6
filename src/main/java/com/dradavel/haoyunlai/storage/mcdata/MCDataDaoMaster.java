package com.dradavel.haoyunlai.storage.mcdata;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 3): knows all DAOs.
*/
public class MCDataDaoMaster extends AbstractDaoMaster {

    /** Creates underlying database table using DAOs. */
    public static void createTables(SQLiteDatabase db, boolean ifNotExists) {
        // Only MCDATA belongs to this master. With ifNotExists set, IF NOT EXISTS is added to the
        // CREATE TABLE.
        MCDataDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropTables(SQLiteDatabase db, boolean ifExists) {
        MCDataDao.dropTable(db, ifExists);
    }

    public MCDataDaoMaster(SQLiteDatabase db) {
        // Schema version 3, the same version MCDataHelperBase opens the database with.
        super(db, 3);
        registerDaoClass(MCDataDao.class);
    }

    public MCDataDaoSession newSession() {
        return new MCDataDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public MCDataDaoSession newSession(IdentityScopeType type) {
        return new MCDataDaoSession(db, type, daoConfigMap);
    }
    
}
