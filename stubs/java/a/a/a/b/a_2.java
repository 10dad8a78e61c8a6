// Stand-in for greenDAO 1.x's a.a.a.b.a_2 (de.greenrobot.dao.internal.DaoConfig): the table name (the DAO's
// static TABLENAME) and the columns (the public static a.a.a.g fields of <Dao>$Properties, in ordinal order).
package a.a.a.b;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class a_2 implements Cloneable {

    private final SQLiteDatabase db;
    private final String tablename;
    private final String[] allColumns;
    private final String pkColumn;

    public a_2(SQLiteDatabase db, Class<? extends a.a.a.a_2<?, ?>> daoClass) {
        this.db = db;
        try {
            tablename = (String) daoClass.getField("TABLENAME").get(null);
            Class<?> propertiesClass = Class.forName(daoClass.getName() + "$Properties", true,
                    daoClass.getClassLoader());
            List<a.a.a.g> properties = new ArrayList<a.a.a.g>();
            for (Field field : propertiesClass.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == a.a.a.g.class) {
                    properties.add((a.a.a.g) field.get(null));
                }
            }
            allColumns = new String[properties.size()];
            String pk = null;
            for (a.a.a.g property : properties) {
                allColumns[property.ordinal] = property.columnName;
                if (property.primaryKey) {
                    pk = property.columnName;
                }
            }
            pkColumn = pk;
        } catch (Exception e) {
            throw new IllegalStateException("Could not init DAOConfig for " + daoClass, e);
        }
    }

    private a_2(a_2 source) {
        db = source.db;
        tablename = source.tablename;
        allColumns = source.allColumns;
        pkColumn = source.pkColumn;
    }

    /** clone */
    public a_2 Jx() {
        return new a_2(this);
    }

    /** initIdentityScope: no identity scope is kept; every session here is short-lived. */
    public void a(a.a.a.a.d type) {
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public String getTablename() {
        return tablename;
    }

    public String[] getAllColumns() {
        return allColumns;
    }

    public String getPkColumn() {
        return pkColumn;
    }
}
