/*
 * Builds a session with its own copy of the MCDataDao configuration set to the requested identity
 * scope, then creates the one MCDataDao on it and registers it for MCDataEntry.
 */
package com.dradavel.haoyunlai.storage.mcdata;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class MCDataDaoSession extends AbstractDaoSession {

    private final DaoConfig mcDataDaoConfig;

    private final MCDataDao mcDataDao;

    public MCDataDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps the next line's scope out of the map shared by every session; the map
        // must already hold MCDataDao.class.
        mcDataDaoConfig = daoConfigMap.get(MCDataDao.class).clone();
        mcDataDaoConfig.initIdentityScope(type);

        mcDataDao = new MCDataDao(mcDataDaoConfig, this);

        registerDao(MCDataEntry.class, mcDataDao);
    }

    public MCDataDao getMCDataDao() {
        return mcDataDao;
    }

}
