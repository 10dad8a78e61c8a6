package com.dradavel.haoyunlai.storage.temperaturerecords;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base helper that creates the database.
 */
public abstract class TemperatureRecordsHelperBase extends SQLiteOpenHelper {
    public TemperatureRecordsHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        // Version 5. Bumping it triggers onUpgrade, which deletes all records.
        super(context, name, factory, 5);
    }

    /**
     * Creates the tables through the DAO master.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Created without IF NOT EXISTS, since onCreate runs only when the database is new.
        TemperatureRecordsDaoMaster.createTables(db, false);
    }
}
