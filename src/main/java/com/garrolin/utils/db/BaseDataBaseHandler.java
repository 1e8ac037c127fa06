/*
 * Opens one SQLite database under a fixed name and version and makes the handler reachable
 * process-wide through getInstance, which the table helpers call for each query. A subclass must
 * first be built with the protected one-argument constructor, because only that constructor
 * records itself; until then getInstance throws an AssertionError. onCreate clears the truncate
 * flag and hands table creation to the subclass's createTable. truncateDataBase drops the user
 * tables and recreates them by calling onUpgrade, which ends in onCreate.
 */
package com.garrolin.utils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public abstract class BaseDataBaseHandler extends SQLiteOpenHelper {
    public static final int LOCAL_DB_VERSION = 1;
    public static final String LOCAL_DB_NAME = "frog_tv_local_db";
    protected static BaseDataBaseHandler instance = null;
    public static final String FIELD_PRIMARY = " PRIMARY KEY";
    public static final String FIELD_UNIQUE =" UNIQUE";
    public static final String FIELD_AUTO_INCREMENT = " AUTOINCREMENT";
    public static final String FIELD_AUTO_INCREMENT_NULL = " AUTOINCREMENT NOT NULL";



    public static final String FIELD_TYPE_INTEGER="INTEGER";
    public static final String FIELD_TYPE_TEXT="TEXT";
    public static final String FIELD_TYPE_REAL="REAL";
    public static final String FIELD_TYPE_DATETIME="DATETIME";
    public static final String SELECT_QUERY="SELECT  * FROM ";


    public static final String FIELD_IS_SYNCED="isSynced";

    protected BaseDataBaseHandler(Context context) {
        super(context, LOCAL_DB_NAME, null, LOCAL_DB_VERSION);
        instance=this;

    }

    /**
     * Does not set instance, so getInstance still throws if only this constructor was used.
     */
    public BaseDataBaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static synchronized BaseDataBaseHandler getInstance() {
        if (instance == null)
            throw new AssertionError(
                    "intialise getInstance(context)");
        return instance;
    }
    private boolean isNeedToTruncate=true;
    /**
     * Returns early once onCreate has run for this object. Otherwise it drops every table and reruns
     * onUpgrade with equal versions, which creates them again empty.
     */
    public void truncateDataBase() {
        if (!isNeedToTruncate){
            return;
        }

        SQLiteDatabase db=getWritableDatabase();
        // Skips SQLite's internal sqlite_ tables and Android's android_metadata table.
        Cursor cursor=db.rawQuery("SELECT name FROM sqlite_master WHERE type=? AND name NOT LIKE ? AND name<>?",
                new String[]{"table", "sqlite_%", "android_metadata"});
        while (cursor.moveToNext()) {
            db.execSQL("DROP TABLE IF EXISTS \"" + cursor.getString(0) + "\"");
        }
        cursor.close();
        // With equal versions, onUpgrade skips its drop branch and calls onCreate once, which
        // rebuilds the tables through createTable.
        onUpgrade(db, 1, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        isNeedToTruncate=false;
        createTable(db);
        Log.d("LocalDataBaseHandler","db created>"+getDatabaseName());
    }

    protected abstract void createTable(SQLiteDatabase db);

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("LocalDataBaseHandler", "local db upgraded from " + oldVersion + " to " + newVersion);
        // When the version increases, the notes table is dropped and onCreate runs here and again
        // below, so createTable is invoked twice.
        if (newVersion > oldVersion) {
            Log.w("TAG", "Unknown version " + oldVersion + ". Creating new database.");
            db.execSQL("DROP TABLE IF EXISTS notes");
            onCreate(db);
        }

        onCreate(db);
    }

}
