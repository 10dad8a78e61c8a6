// Stand-in for greenDAO 1.x's a.a.a.c_2 (de.greenrobot.dao.AbstractDaoSession): keeps the DAOs of
// one session by entity class.
package a.a.a;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class c_2 {

    private final Map<Class<?>, a_2<?, ?>> entityToDao = new HashMap<Class<?>, a_2<?, ?>>();

    public c_2(SQLiteDatabase db) {
    }

    /** registerDao */
    protected <T> void a(Class<T> entityClass, a_2<T, ?> dao) {
        entityToDao.put(entityClass, dao);
    }
}
