/*
 * Key handling for BaseDbHelper tables keyed by a text column, where each key is turned into a
 * quoted SQL literal with DatabaseUtils.sqlEscapeString before it goes into the WHERE clause.
 * Full-object updates remove the key column from the content first, and every update goes through
 * updateEntry(String, ContentValues) with CONFLICT_REPLACE.
 */
package com.garrolin.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public abstract class StringKeyDbHelper<T> extends BaseDbHelper<T,String> {

    @Override
    public int deleteEntry(String key) {
        // Escaping wraps the key in single quotes and doubles any quote inside it, so a key such
        // as it's becomes 'it''s'.
        key=DatabaseUtils.sqlEscapeString(key);

        int val=0;
        SQLiteDatabase db= BaseDataBaseHandler.getInstance().getWritableDatabase();
        val=db.delete(tableName,keyField+"="+key,null);

        return val;
    }

    @Override
    public T getEntry(String id) {
        T item=null;
        id=DatabaseUtils.sqlEscapeString(id);
        String selectQuery = "SELECT * FROM "+tableName+" WHERE "+keyField+"="+id;
        SQLiteDatabase db= BaseDataBaseHandler.getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if(cursor.moveToFirst()){
            item=initialiseData(cursor);
        }
        cursor.close();
        return item;
    }

    @Override
    public int updateEntry(String key, T t) {
        int val=0;
        ContentValues content=initialiseContent(t);
        content.remove(keyField);
        val=updateEntry(key,content);
        return val;
    }

    @Override
    public int updateEntry(String key, String valueField, int newValue) {
        ContentValues contentValues = new ContentValues(1);
        contentValues.put(valueField, newValue);
        return updateEntry(key, contentValues);
    }
    public int updateEntry(String key, String valueField, String newValue) {
        ContentValues contentValues = new ContentValues(1);
        contentValues.put(valueField, newValue);
        return updateEntry(key, contentValues);
    }

    @Override
    public int updateEntry(String id, ContentValues contentValues) {
        // With CONFLICT_REPLACE, if the new values collide with another row's unique column, that
        // other row is deleted so the update can proceed.
        String whereClause=keyField+"="+ DatabaseUtils.sqlEscapeString(id);
        int val= BaseDataBaseHandler.getInstance().getWritableDatabase().
                updateWithOnConflict(tableName,contentValues,
                        whereClause,null,SQLiteDatabase.CONFLICT_REPLACE);
        return val;
    }
}
