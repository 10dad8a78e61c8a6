package com.dradavel.haoyunlai.storage.mcdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Drops all tables on upgrade. */
public class MCDataOpenHelper extends MCDataHelperBase {
    public MCDataOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Upgrades the database by dropping all data and creating the table again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps the drop from failing when the table is absent. Every stored row is lost
        // before onCreate recreates the empty table.
        MCDataDaoMaster.dropTables(db, true);
        onCreate(db);
    }
}
