// Stand-in for greenDAO 1.x's a.a.a.b_2 (de.greenrobot.dao.AbstractDaoMaster): holds the database
// and one DaoConfig per registered DAO class.
package a.a.a;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public abstract class b_2 {

    protected final SQLiteDatabase bfy;
    protected final Map<Class<? extends a.a.a.a_2<?, ?>>, a.a.a.b.a_2> bfG;

    /** The schema version is not kept: the open helpers handle upgrades. */
    public b_2(SQLiteDatabase db, int schemaVersion) {
        this.bfy = db;
        this.bfG = new HashMap<Class<? extends a.a.a.a_2<?, ?>>, a.a.a.b.a_2>();
    }

    /** registerDaoClass */
    protected void o(Class<? extends a.a.a.a_2<?, ?>> daoClass) {
        bfG.put(daoClass, new a.a.a.b.a_2(bfy, daoClass));
    }
}
