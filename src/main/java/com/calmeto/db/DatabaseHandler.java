/*
 * Creates the app's single SQLite handler on top of BaseDataBaseHandler and delegates schema
 * creation to MediaItemDbHelper.
 */
package com.calmeto.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garrolin.utils.db.BaseDataBaseHandler;

public class DatabaseHandler extends BaseDataBaseHandler {
    protected DatabaseHandler(Context context) {
        super(context);
    }

    public static void initialise(Context context) {
        // Later calls keep the first instance and its context.
        if (instance == null)
            instance = new DatabaseHandler(context);
    }

    protected void createTable(SQLiteDatabase db) {
        MediaItemDbHelper.i.createTableInDb(db);
    }
}
