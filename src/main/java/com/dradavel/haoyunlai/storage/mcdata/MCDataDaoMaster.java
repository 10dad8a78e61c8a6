package com.dradavel.haoyunlai.storage.mcdata;

import android.database.sqlite.SQLiteDatabase;

/**
 * Master of DAO (schema version 3): knows all DAOs.
*/
public class MCDataDaoMaster extends a.a.a.b_2 {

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
        o(MCDataDao.class);
    }

    public MCDataDaoSession newSession() {
        return new MCDataDaoSession(bfy, a.a.a.a.d.Session, bfG);
    }
    
}
