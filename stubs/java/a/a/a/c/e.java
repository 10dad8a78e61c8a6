// Stand-in for greenDAO 1.x's a.a.a.c.e (de.greenrobot.dao.query.QueryBuilder): ANDs where-conditions and
// runs the SELECT through the DAO on every list call.
package a.a.a.c;

import java.util.ArrayList;
import java.util.List;

public class e<T> {

    private final a.a.a.a_2<T, ?> dao;
    private final List<WhereCondition> conditions = new ArrayList<WhereCondition>();

    public e(a.a.a.a_2<T, ?> dao) {
        this.dao = dao;
    }

    /** where: all conditions must hold. */
    public e<T> a(WhereCondition cond, WhereCondition... condMore) {
        conditions.add(cond);
        for (WhereCondition more : condMore) {
            conditions.add(more);
        }
        return this;
    }

    /** list: never null. */
    public List<T> JG() {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<String>();
        for (WhereCondition cond : conditions) {
            where.append(where.length() == 0 ? "WHERE " : " AND ").append(cond.sql);
            for (Object value : cond.values) {
                args.add(String.valueOf(value));
            }
        }
        return dao.queryRaw(where.toString(), args.toArray(new String[args.size()]));
    }
}
