package com.dradavel.haoyunlai.storage.mcdata;

import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class MCDataDaoSession extends c_2 {

    private final a.a.a.b.a_2 mCDataDaoConfig;

    private final MCDataDao mCDataDao;

    public MCDataDaoSession(SQLiteDatabase db, a.a.a.a.d type, Map<Class<? extends a.a.a.a_2<?, ?>>, a.a.a.b.a_2>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for MCDataDao.class, or this line throws a
        // NullPointerException.
        mCDataDaoConfig = daoConfigMap.get(MCDataDao.class).Jx();
        mCDataDaoConfig.a(type);

        mCDataDao = new MCDataDao(mCDataDaoConfig, this);

        // The DAO is registered under the entity class MCDataEntry, not under the DAO class.
        a(MCDataEntry.class, mCDataDao);
    }

    public MCDataDao getMCDataDao() {
        return mCDataDao;
    }

}
