package com.dradavel.haoyunlai.storage.mcdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base helper that creates the database.
 */
public abstract class MCDataHelperBase extends SQLiteOpenHelper {
    public MCDataHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        // Version 3. Raising it makes SQLiteOpenHelper run onUpgrade, which wipes the table.
        super(context, name, factory, 3);
    }

    /**
     * Creates the tables through the DAO master.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A plain CREATE TABLE is enough, since onCreate runs only for a new database.
        MCDataDaoMaster.createTables(db, false);
    }
}
