package com.ralrorel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs: opens the shared database through DataBaseHelper.
 */
public class RalroRelDBDAO {

    protected SQLiteDatabase database;

    public RalroRelDBDAO(Context context) {
        database = DataBaseHelper.getHelper(context).getWritableDatabase();
    }
}
