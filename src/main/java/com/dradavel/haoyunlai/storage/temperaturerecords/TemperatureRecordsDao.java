/*
 * Maps TemperatureRecord objects to the twelve-column TEMPERATURE_RECORDS table for greenDAO.
 * bindValues turns an entity into statement parameters for insert and update, and the readEntity
 * methods and readKey rebuild it from a cursor row at a given offset. Properties, createTable, the
 * bind indexes and the cursor offsets share one column order. Three dates and the isFromBbt flag
 * are NOT NULL and are bound and read without null checks; every other field can be NULL and is
 * checked both ways. Dates are stored as epoch milliseconds and flags as 1 or 0.
 */
package com.dradavel.haoyunlai.storage.temperaturerecords;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/**
 * DAO for table "TEMPERATURE_RECORDS".
*/
public class TemperatureRecordsDao extends AbstractDao<TemperatureRecord, Long> {

    public static final String TABLENAME = "TEMPERATURE_RECORDS";

/** Properties of entity TemperatureRecord.
*/
public static class Properties {
	/**
	 * Ordinal n is column n in createTable and cursor offset n, and it is bind index n + 1,
	 * because SQLite parameters start at 1.
	 */
	public final static Property id = new Property(0, Long.class, "id", true, "_id");
	public final static Property degrees = new Property(1, Integer.class, "degrees", false, "DEGREES");
	public final static Property measureAt = new Property(2, Date.class, "measure_at", false, "MEASURE_AT");
	public final static Property measureDate = new Property(3, Date.class, "measure_date", false, "MEASURE_DATE");
	public final static Property isMedicine = new Property(4, Boolean.class, "is_medicine", false, "IS_MEDICINE");
	public final static Property isAlcohol = new Property(5, Boolean.class, "is_alcohol", false, "IS_ALCOHOL");
	public final static Property isFever = new Property(6, Boolean.class, "is_fever", false, "IS_FEVER");
	public final static Property isSex = new Property(7, Boolean.class, "is_sex", false, "IS_SEX");
	public final static Property note = new Property(8, String.class, "note", false, "NOTE");
	/**
	 * Declared with primitive boolean.class, unlike the Boolean flags above, to match the field
	 * type and the NOT NULL IS_FROM_BBT column.
	 */
	public final static Property isFromBbt = new Property(9, boolean.class, "is_from_bbt", false, "IS_FROM_BBT");
	public final static Property createdAt = new Property(10, Date.class, "created_at", false, "CREATED_AT");
	public final static Property modifiedAt = new Property(11, Date.class, "modified_at", false, "MODIFIED_AT");
}

    public TemperatureRecordsDao(DaoConfig config, TemperatureRecordsDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, CREATE TABLE fails if the table already exists;
        // TemperatureRecordsHelperBase passes false from onCreate, which SQLiteOpenHelper calls
        // for a new database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TEMPERATURE_RECORDS' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DEGREES' INTEGER," + // 1: degrees
                "'MEASURE_AT' INTEGER NOT NULL ," + // 2: measureAt
                "'MEASURE_DATE' INTEGER NOT NULL ," + // 3: measureDate
                "'IS_MEDICINE' INTEGER," + // 4: isMedicine
                "'IS_ALCOHOL' INTEGER," + // 5: isAlcohol
                "'IS_FEVER' INTEGER," + // 6: isFever
                "'IS_SEX' INTEGER," + // 7: isSex
                "'NOTE' TEXT," + // 8: note
                "'IS_FROM_BBT' INTEGER NOT NULL ," + // 9: isFromBbt
                "'CREATED_AT' INTEGER NOT NULL ," + // 10: createdAt
                "'MODIFIED_AT' INTEGER);"); // 11: modifiedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TEMPERATURE_RECORDS'";
        db.execSQL(sql);
    }

    /** Binds the entity's values to the statement. */
    @Override
    protected void bindValues(SQLiteStatement stmt, TemperatureRecord entity) {
        // Clearing first makes any field skipped below bind as NULL, not the value left by the
        // entity last bound to this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite assigns the next row id, and updateKeyAfterInsert
        // stores it in the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer degrees = entity.getDegrees();
        // The Integer is widened to long for binding; for example, 365 is stored as 365, and a
        // null degrees leaves the column NULL.
        if (degrees != null) {
            stmt.bindLong(2, degrees);
        }
        // measureAt and measureDate are bound without null checks to match their NOT NULL columns,
        // so a null in either throws NullPointerException before the statement runs.
        stmt.bindLong(3, entity.getMeasureAt().getTime());
        stmt.bindLong(4, entity.getMeasureDate().getTime());
 
        Boolean isMedicine = entity.getIsMedicine();
        if (isMedicine != null) {
            stmt.bindLong(5, isMedicine ? 1L: 0L);
        }
 
        Boolean isAlcohol = entity.getIsAlcohol();
        if (isAlcohol != null) {
            stmt.bindLong(6, isAlcohol ? 1L: 0L);
        }
 
        Boolean isFever = entity.getIsFever();
        if (isFever != null) {
            stmt.bindLong(7, isFever ? 1L: 0L);
        }
 
        Boolean isSex = entity.getIsSex();
        if (isSex != null) {
            stmt.bindLong(8, isSex ? 1L: 0L);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(9, note);
        }
        // isFromBbt is a primitive boolean, so it is always bound, as 1 or 0.
        stmt.bindLong(10, entity.isFromBbt() ? 1L: 0L);
        // createdAt is NOT NULL as well, so a record built with the empty constructor needs
        // setCreatedAt before saving.
        stmt.bindLong(11, entity.getCreatedAt().getTime());
 
        Date modifiedAt = entity.getModifiedAt();
        // Only modifiedAt among the dates is optional: a never-modified record stores NULL here,
        // and the readers turn it back into null instead of an epoch date.
        if (modifiedAt != null) {
            stmt.bindLong(12, modifiedAt.getTime());
        }
    }

    /** Reads the key from the cursor row. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Reads an entity from the cursor row. */
    @Override
    public TemperatureRecord readEntity(Cursor cursor, int offset) {
        // Columns 2, 3, 9 and 10 are read without isNull checks because they are NOT NULL; for the
        // flags, any nonzero short counts as true.
        TemperatureRecord entity = new TemperatureRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // degrees
            new Date(cursor.getLong(offset + 2)), // measureAt
            new Date(cursor.getLong(offset + 3)), // measureDate
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isMedicine
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isAlcohol
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isFever
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isSex
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // note
            cursor.getShort(offset + 9) != 0, // isFromBbt
            new Date(cursor.getLong(offset + 10)), // createdAt
            cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11)) // modifiedAt
        );
        return entity;
    }

    /** Reads the cursor row into an existing entity. */
    @Override
    public void readEntity(Cursor cursor, TemperatureRecord entity, int offset) {
        // Every field is overwritten, nullable ones with null for a NULL column, so the entity
        // keeps nothing from its earlier state.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDegrees(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMeasureAt(new Date(cursor.getLong(offset + 2)));
        entity.setMeasureDate(new Date(cursor.getLong(offset + 3)));
        entity.setIsMedicine(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIsAlcohol(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setIsFever(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIsSex(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setNote(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsFromBbt(cursor.getShort(offset + 9) != 0);
        entity.setCreatedAt(new Date(cursor.getLong(offset + 10)));
        entity.setModifiedAt(cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11)));
    }
    
    /** Stores the new row id as the entity's key after an insert. */
    @Override
    protected Long updateKeyAfterInsert(TemperatureRecord entity, long rowId) {
        // rowId is the id SQLite gave the new row; storing it lets later updates and deletes of
        // this entity find the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public Long getKey(TemperatureRecord entity) {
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
