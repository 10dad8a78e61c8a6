package com.dradavel.haoyunlai.storage.temperaturerecords;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Drops all tables on upgrade. */
public class TemperatureRecordsOpenHelper extends TemperatureRecordsHelperBase {
    public TemperatureRecordsOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Upgrades the database by dropping all data and creating the table again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every temperature record is lost here. The table is dropped, with IF EXISTS so a missing
        // table does not fail, then recreated empty.
        TemperatureRecordsDaoMaster.dropTables(db, true);
        onCreate(db);
    }
}
