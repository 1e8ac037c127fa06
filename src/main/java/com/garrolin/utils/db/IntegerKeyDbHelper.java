/*
 * Key handling for BaseDbHelper tables keyed by an integer column, where the key is written into
 * WHERE clauses as a plain number and needs no escaping. Full-object updates strip the key column
 * from the content before writing, and all updates use CONFLICT_REPLACE. A second deleteEntry
 * overload deletes by any column, matched against an escaped string value.
 */
package com.garrolin.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public abstract class IntegerKeyDbHelper<T> extends BaseDbHelper<T,Integer> {

    @Override
    public int updateEntry(Integer key, ContentValues values) {
        int val=0;
        SQLiteDatabase db= BaseDataBaseHandler.getInstance().getWritableDatabase();
        val=db.updateWithOnConflict(tableName,values,keyField+"="+key,null,SQLiteDatabase.CONFLICT_REPLACE);
        return val;
    }

    @Override
    public int deleteEntry(Integer key) {
        int val=0;
        SQLiteDatabase db= BaseDataBaseHandler.getInstance().getWritableDatabase();
        val=db.delete(tableName,keyField+"="+key,null);
        return val;
    }



    @Override
    public T getEntry(Integer key) {
        T item=null;
        String selectQuery = "SELECT * FROM "+tableName+" WHERE "+keyField+"="+key;
        SQLiteDatabase db= BaseDataBaseHandler.getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if(cursor.moveToFirst()){
            item=initialiseData(cursor);
        }
        cursor.close();
        return item;
    }

    @Override
    public int updateEntry(Integer key, T t) {
        int val=0;
        ContentValues content=initialiseContent(t);
        // Removing the key column keeps the update from rewriting the row's key.
        content.remove(keyField);
        val=updateEntry(key,content);
        return val;
    }

    @Override
    public int updateEntry(Integer key, String valueField, int newValue) {
        ContentValues contentValues = new ContentValues(1);
        contentValues.put(valueField, newValue);
        return updateEntry(key, contentValues);
    }
    public int updateEntry(Integer key, String valueField, String newValue) {
        ContentValues contentValues = new ContentValues(1);
        contentValues.put(valueField, newValue);
        return updateEntry(key, contentValues);
    }

    public void deleteEntry(String whereField,String whereValue){
        SQLiteDatabase db= BaseDataBaseHandler.getInstance().getWritableDatabase();
         db.delete(tableName,whereField+"="+DatabaseUtils.sqlEscapeString(String.valueOf(whereValue)),null);

    }

}
