// Stand-in for greenDAO 1.x's a.a.a.a_2 (de.greenrobot.dao.AbstractDao): insert, update, delete and
// query of one table on android.database.sqlite, driven by the generated DAO's bind/read overrides.
package a.a.a;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public abstract class a_2<T, K> {

    private final a.a.a.b.a_2 config;

    public a_2(a.a.a.b.a_2 config, c_2 session) {
        this.config = config;
    }

    /** bindValues: binds every column of the entity, in column order, from index 1. */
    protected abstract void a(SQLiteStatement stmt, T entity);

    /** readKey */
    public abstract K d(Cursor cursor, int offset);

    /** readEntity */
    public abstract T e(Cursor cursor, int offset);

    /** updateKeyAfterInsert */
    protected abstract K a(T entity, long rowId);

    /** getKey */
    public abstract K ap(T entity);

    /** queryBuilder */
    public a.a.a.c.e<T> Jv() {
        return new a.a.a.c.e<T>(this);
    }

    /** insert: all columns, including a key the caller has set. Returns the row id. */
    public long as(T entity) {
        String[] columns = config.getAllColumns();
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(config.getTablename())).append(" (");
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            sql.append(i > 0 ? "," : "").append(quote(columns[i]));
            values.append(i > 0 ? ",?" : "?");
        }
        sql.append(") VALUES (").append(values).append(")");
        SQLiteStatement stmt = config.getDb().compileStatement(sql.toString());
        try {
            a(stmt, entity);
            long rowId = stmt.executeInsert();
            a(entity, rowId);
            return rowId;
        } finally {
            stmt.close();
        }
    }

    /** update: all columns of the row whose key is ap(entity). */
    public void av(T entity) {
        K key = keyOf(entity);
        String[] columns = config.getAllColumns();
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(config.getTablename())).append(" SET ");
        for (int i = 0; i < columns.length; i++) {
            sql.append(i > 0 ? "," : "").append(quote(columns[i])).append("=?");
        }
        sql.append(" WHERE ").append(quote(config.getPkColumn())).append("=?");
        SQLiteStatement stmt = config.getDb().compileStatement(sql.toString());
        try {
            a(stmt, entity);
            bindKey(stmt, columns.length + 1, key);
            stmt.executeUpdateDelete();
        } finally {
            stmt.close();
        }
    }

    /** delete: the row whose key is ap(entity). */
    public void at(T entity) {
        K key = keyOf(entity);
        SQLiteStatement stmt = config.getDb().compileStatement("DELETE FROM " + quote(config.getTablename())
                + " WHERE " + quote(config.getPkColumn()) + "=?");
        try {
            bindKey(stmt, 1, key);
            stmt.executeUpdateDelete();
        } finally {
            stmt.close();
        }
    }

    /** Runs SELECT of all columns with the given WHERE clause (may be empty); rows go through e(cursor, 0). */
    public List<T> queryRaw(String where, String... selectionArgs) {
        String[] columns = config.getAllColumns();
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < columns.length; i++) {
            sql.append(i > 0 ? "," : "").append(quote(columns[i]));
        }
        sql.append(" FROM ").append(quote(config.getTablename())).append(' ').append(where);
        List<T> list = new ArrayList<T>();
        Cursor cursor = config.getDb().rawQuery(sql.toString(), selectionArgs);
        try {
            while (cursor.moveToNext()) {
                list.add(e(cursor, 0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private K keyOf(T entity) {
        K key = ap(entity);
        if (key == null) {
            throw new SQLException(entity == null ? "Entity may not be null" : "Entity has no key");
        }
        return key;
    }

    private static void bindKey(SQLiteStatement stmt, int index, Object key) {
        if (key instanceof Number) {
            stmt.bindLong(index, ((Number) key).longValue());
        } else {
            stmt.bindString(index, key.toString());
        }
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }
}
