// Stand-in for greenDAO 1.x's WhereCondition (de.greenrobot.dao.query.WhereCondition; the code never names
// it, so it keeps a plain name): an SQL fragment with its ? values.
package a.a.a.c;

public class WhereCondition {

    final String sql;
    final Object[] values;

    public WhereCondition(String sql, Object... values) {
        this.sql = sql;
        this.values = values;
    }
}
