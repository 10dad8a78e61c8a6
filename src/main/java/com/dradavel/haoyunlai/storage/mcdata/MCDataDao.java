/*
 * Maps MCDataEntry objects to rows of the MCDATA SQLite table for greenDAO. The static methods
 * create and drop the table, bindValues writes an entity into an insert or update statement, and
 * readKey and the readEntity methods turn a cursor row back into an entity. Properties, the CREATE
 * TABLE text, the statement indexes and the cursor offsets all follow one column order, so they
 * must change together. Dates are stored as epoch milliseconds, Booleans as 1 or 0, and null
 * fields as SQL NULL.
 */
package com.dradavel.haoyunlai.storage.mcdata;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/**
 * DAO for table "MCDATA".
*/
public class MCDataDao extends AbstractDao<MCDataEntry, Long> {

    public static final String TABLENAME = "MCDATA";

/** Properties of entity MCDataEntry.
*/
public static class Properties {
	/**
	 * Ordinal n is column n in createTable and cursor offset n, and it is statement index n + 1,
	 * because SQLite bind indexes start at 1.
	 */
	public final static Property id = new Property(0, Long.class, "id", true, "_id");
	public final static Property eventDate = new Property(1, Date.class, "event_date", false, "EVENT_DATE");
	public final static Property isTypeStart = new Property(2, Boolean.class, "is_type_start", false, "IS_TYPE_START");
	public final static Property isHumanInput = new Property(3, Boolean.class, "is_human_input", false, "IS_HUMAN_INPUT");
	public final static Property isInit = new Property(4, Boolean.class, "is_init", false, "IS_INIT");
}

    public MCDataDao(DaoConfig config, MCDataDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, CREATE TABLE fails on a database that already has the table;
        // MCDataHelperBase passes false from onCreate.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MCDATA' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'EVENT_DATE' INTEGER NOT NULL ," + // 1: eventDate
                "'IS_TYPE_START' INTEGER," + // 2: isTypeStart
                "'IS_HUMAN_INPUT' INTEGER," + // 3: isHumanInput
                "'IS_INIT' INTEGER);"); // 4: isInit
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MCDATA'";
        db.execSQL(sql);
    }

    /** Binds the entity's values to the statement. */
    @Override
    protected void bindValues(SQLiteStatement stmt, MCDataEntry entity) {
        // Clearing first makes every field skipped below bind as NULL, so no value is carried over
        // from the entity last bound to this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite picks the next row id for the INTEGER PRIMARY KEY,
        // and updateKeyAfterInsert writes it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // There is no null check, to match the NOT NULL column, so a null eventDate throws
        // NullPointerException here; a Date 1,500 ms after the epoch is stored as 1500.
        stmt.bindLong(2, entity.getEventDate().getTime());
 
        Boolean isTypeStart = entity.getIsTypeStart();
        if (isTypeStart != null) {
            // True binds 1 and false binds 0; readEntity reads any nonzero value back as true.
            stmt.bindLong(3, isTypeStart ? 1L: 0L);
        }
 
        Boolean isHumanInput = entity.getIsHumanInput();
        if (isHumanInput != null) {
            stmt.bindLong(4, isHumanInput ? 1L: 0L);
        }
 
        Boolean isInit = entity.getIsInit();
        if (isInit != null) {
            stmt.bindLong(5, isInit ? 1L: 0L);
        }
    }

    /** Reads the key from the cursor row. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Reads an entity from the cursor row. */
    @Override
    public MCDataEntry readEntity(Cursor cursor, int offset) {
        MCDataEntry entity = new MCDataEntry(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            new Date(cursor.getLong(offset + 1)), // eventDate
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isTypeStart
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isHumanInput
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // isInit
        );
        return entity;
    }

    /** Reads the cursor row into an existing entity. */
    @Override
    public void readEntity(Cursor cursor, MCDataEntry entity, int offset) {
        // Every field is overwritten, nullable ones with null where the column is NULL, so none of
        // the entity's earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventDate(new Date(cursor.getLong(offset + 1)));
        entity.setIsTypeStart(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setIsHumanInput(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setIsInit(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
    }
    
    /** Stores the new row id as the entity's key after an insert. */
    @Override
    protected Long updateKeyAfterInsert(MCDataEntry entity, long rowId) {
        // rowId is the id SQLite assigned on insert; keeping it in the entity lets later updates
        // and deletes find the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public Long getKey(MCDataEntry entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** Rows may be updated in place. */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
