// Stand-in for greenDAO 1.x's a.a.a.g (de.greenrobot.dao.Property): one column of a DAO's table, and the
// where-conditions built on it.
package a.a.a;

import a.a.a.c.WhereCondition;

import java.util.Date;

public class g {

    public final int ordinal;
    public final Class<?> type;
    public final String name;
    public final boolean primaryKey;
    public final String columnName;

    public g(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.primaryKey = primaryKey;
        this.columnName = columnName;
    }

    /** eq */
    public WhereCondition ay(Object value) {
        return new WhereCondition("\"" + columnName + "\"=?", toColumnValue(value));
    }

    /** between, both ends included */
    public WhereCondition j(Object value1, Object value2) {
        return new WhereCondition("\"" + columnName + "\" BETWEEN ? AND ?", toColumnValue(value1),
                toColumnValue(value2));
    }

    /** Dates are stored as epoch ms and booleans as 1/0. */
    private static Object toColumnValue(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        return value;
    }
}
