/*
 * Generic table access built on the shared database from BaseDataBaseHandler.getInstance, which
 * throws an AssertionError unless a handler was constructed first. Subclasses set tableName and
 * keyField in setTableNameAndKeyField and convert between objects and rows with initialiseContent
 * and initialiseData. The base class turns those into inserts, batch updates, filtered and limited
 * selects, counts and a background query on an AsyncTask. Methods returning a Cursor leave closing
 * it to the caller, while the list-building queries close the cursors they open. Column names and
 * ordering strings go into the SQL as given; string values are escaped with
 * DatabaseUtils.sqlEscapeString.
 */
package com.garrolin.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * T is the row object type and K the type of keyField's values, as taken by deleteEntry, getEntry
 * and updateEntry.
 */
public abstract class BaseDbHelper<T, K> implements ITable<T, K> {
    /**
     * Deletes every row but keeps the table, since a null where clause matches all rows.
     */
    public void clearTable() {
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getWritableDatabase();
        db.delete(tableName, null, null);
    }
    public static final String FIELD_ID="_id";

    /**
     * Column name used in the key-based WHERE clauses and removed from the content before batch
     * updates; both fields are assigned by setTableNameAndKeyField.
     */
    public String keyField;
    public String tableName=null;
    public abstract void createTableInDb(SQLiteDatabase db);

    /**
     * Calls the subclass hook before the subclass's own constructor body and field initializers
     * have run, so the hook can only rely on state of this class.
     */
    public BaseDbHelper(){
        setTableNameAndKeyField();
    }
    /**
     * Returns the new row id, or -1 when the insert fails; CONFLICT_IGNORE leaves an existing row
     * with the same unique or primary key untouched and also reports -1.
     */
    public long addEntryInTable(T entry){
        long val=-1;
        SQLiteDatabase db= BaseDataBaseHandler.getInstance().getWritableDatabase();
        ContentValues contentValues=initialiseContent(entry);
        val=db.insertWithOnConflict(tableName,"",contentValues,SQLiteDatabase.CONFLICT_IGNORE);
        return val;
    }


    /**
     * Each object is inserted on its own with conflicts ignored, so duplicates are skipped
     * silently and no insert result is returned.
     */
    public void addEntriesInTable(List<T> list){
        SQLiteDatabase db= BaseDataBaseHandler.getInstance().getWritableDatabase();
        for (T t:list) {
            ContentValues contentValues=initialiseContent(t);
            db.insertWithOnConflict(tableName,"",contentValues,SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Deletes one row per object by its key, in list order; the per-row delete counts are
     * discarded.
     */
    public void deleteEntries(List<T> entries) {
        for (int i = 0; i< entries.size(); i++) {
            T t = entries.get(i);
            K key=getKeyValue(t);
            deleteEntry(key);
        }
    }

    /**
     * A number below 1 returns every row; otherwise up to number rows from the start of a query
     * that has no ORDER BY, reversed when isNew is true.
     */
    public List<T> getEntries(int number,boolean isNew){
        List<T> list=new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + tableName;
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        list= getEntriesFromCursor(cursor, number,isNew);
        cursor.close();
        return list;
    }
    /**
     * Applies the same row limit as getEntries, but keys the map by getKeyValue, so when two rows
     * have equal keys only the later one stays. With number 3 the loop reads a row, drops number
     * to 2, then 1, then 0, and stops after the third row.
     */
    public Map<K,T> getEntriesInMap(int number){
        Map<K,T> list=new HashMap<>();
        String selectQuery = "SELECT  * FROM " + tableName;
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (number<1){
            if (cursor.moveToFirst()){
                do {
                    T t=initialiseData(cursor);
                    K key=getKeyValue(t);
                    list.put(key,t);
                } while (cursor.moveToNext());
            }
        }else {
            if (cursor.moveToFirst()){
                do {
                    T t=initialiseData(cursor);
                    K key=getKeyValue(t);
                    list.put(key,t);
                } while (--number!=0&&cursor.moveToNext());
            }
        }
        cursor.close();

        return list;
    }

    public int getNumberOfEntries(){
        int count=0;
        List<T> list=getEntries(-1, false);
        count=list.size();
        return count;
    }
    public abstract int deleteEntry(K key);

    public abstract T getEntry(K id);

    /**
     * The full content, including the key column, is passed on to updateEntry(K, ContentValues).
     */
    public int updateEntry(K key,T entry){
        int val=0;
        ContentValues contentValues=initialiseContent(entry);
        val=updateEntry(key,contentValues);
        return val;
    }

    public int updateEntry(K key, String valueField, int value) {
        ContentValues contentValues = new ContentValues(1);
        contentValues.put(valueField, value);
        return updateEntry(key, contentValues);
    }

    public int updateEntry(K key, String valueField, String value) {
        ContentValues contentValues = new ContentValues(1);
        contentValues.put(valueField, value);
        return updateEntry(key, contentValues);
    }

    public abstract ContentValues initialiseContent(T item);


    /**
     * The key column is removed so only the other columns change, and the row is matched by the
     * key's String.valueOf form bound as a parameter. With CONFLICT_REPLACE, a collision on
     * another unique column deletes the conflicting row; objects whose key matches no row are not
     * inserted.
     */
    public void updateEntriesInTable(List<T> list){
        SQLiteDatabase db= BaseDataBaseHandler.getInstance().getWritableDatabase();
        for (T t:list) {
            ContentValues contentValues=initialiseContent(t);
            contentValues.remove(keyField);
            db.updateWithOnConflict(tableName,contentValues,keyField+"=?",new String[]{String.valueOf(getKeyValue(t))}, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }


    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getCursor() {
        String selectQuery = "SELECT  * FROM " + tableName;
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    public List<T> getEntriesForField(String key, int value) {
            Cursor cursor = getCursorForField(key, value);
            List<T> entries=getEntriesFromCursor(cursor);
            cursor.close();
            return entries;
    }

    /**
     * The int is inlined as a number; key is a column name placed in the SQL unchanged.
     */
    public Cursor getCursorForField(String key, int value) {
        String selectQuery = "SELECT * FROM " + tableName + " WHERE " + key + "=" + value;
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    public   List<T> getEntriesForField(String key, String value) {
        Cursor cursor = getCursorForField(key, value);
        List<T> entries=getEntriesFromCursor(cursor);
        cursor.close();
        return entries;
    }

    public Cursor getCursorForField(String key, String value) {
        String selectQuery = "SELECT * FROM " + tableName + " WHERE " + key + "=" + DatabaseUtils.sqlEscapeString(value);
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * A null cursor gives an empty list. Otherwise the cursor is read from its first row and left
     * open for the caller to close.
     */
    public List<T> getEntriesFromCursor(Cursor cursor) {
        List<T> list=new ArrayList<>();
        if (cursor==null){
            return list;
        }
            if (cursor.moveToFirst()){
                do {
                    T item=initialiseData(cursor);
                    list.add(item);
                } while (cursor.moveToNext());
            }

        return list;
    }

    /**
     * Always passes isNew as true, so up to number matching rows are returned in reverse of the
     * order they were read.
     */
    public List<T> getEntriesForField(String key, String value, int number){
        List<T> list=new ArrayList<>();
        Cursor cursor=getCursorForField(key, value);
        list=getEntriesFromCursor(cursor, number, true);
        cursor.close();
        return list;

    }

    /**
     * Runs SELECT * as a background task. A number of 0 returns all rows in query order; a
     * negative number also returns all rows, but reversed when isNew is true, since the task
     * applies isNew only on its nonzero path.
     */
    public void getEntriesAsync(int number,boolean isNew,DbQueryTaskListener listener){
        String selectQuery = "SELECT  * FROM " + tableName;
        DbRawQueryTask task=new DbRawQueryTask(listener, null,number,isNew);
        task.execute(selectQuery);
    }

    /**
     * Sorts ascending by field and takes the first number rows, reversed when isTop is false. With
     * values 1 to 5 and number 2, isTop true yields 1, 2 and isTop false yields 2, 1.
     */
    public void getEntriesAsync(int number,String field,boolean isTop,DbQueryTaskListener listener){
        String selectQuery = "SELECT  * FROM " + tableName+" ORDER BY "+field+" ASC ";
        DbRawQueryTask task=new DbRawQueryTask(listener, null,number,!isTop);
        task.execute(selectQuery);
    }

    /**
     * A number below 1 reads every row. Otherwise the do-while adds a row before decrementing, so
     * number 2 reads exactly two rows and stops even if more remain. isNew then reverses the whole
     * list.
     */
    public   List<T> getEntriesFromCursor(Cursor cursor, int number,boolean isNew) {
        ArrayList<T> list=new ArrayList<>();
        if (number<1){
            if (cursor.moveToFirst()){
                do {
                    T item=initialiseData(cursor);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        }else {
            if (cursor.moveToFirst()){
                do {
                    T item=initialiseData(cursor);
                    list.add(item);
                } while (--number!=0&&cursor.moveToNext());
            }
        }
        if (isNew){
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * Chooses which end of the cursor the limit applies to: isLimitFromTop true takes the last
     * number rows and false the first. With five rows and number 2, true yields rows 4, 5 and
     * false yields rows 1, 2; a number below 1 yields all five.
     */
    public   List<T> getEntriesFromCursorDirection(Cursor cursor, int number,boolean isLimitFromTop) {
        ArrayList<T> list=new ArrayList<>();
        if (number<1){
            if (cursor.moveToFirst()){
                do {
                    T item=initialiseData(cursor);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        }else {
            if (isLimitFromTop){
                // read the last rows backwards, then restore their order
                if (cursor.moveToLast()){
                    do {
                        T item=initialiseData(cursor);
                        list.add(item);
                    } while (--number!=0&&cursor.moveToPrevious());
                }
                Collections.reverse(list);
            }else {
                if (cursor.moveToFirst()){
                    do {
                        T item=initialiseData(cursor);
                        list.add(item);
                    } while (--number!=0&&cursor.moveToNext());
                }
            }

        }

        return list;
    }

    public abstract T initialiseData(Cursor cursor);

    protected abstract void setTableNameAndKeyField();

    /**
     * Passes an empty ordering, so ORDER BY is omitted. LIMIT is always added, so a limit of 0
     * returns no rows, and SQLite treats a negative limit as no limit.
     */
    public List<T> getEntriesForField(String key, int value, int limit) {
        Cursor cursor = getCursorForField(key, value, "",limit);
        List<T> entries=getEntriesFromCursor(cursor);
        cursor.close();
        return entries;
    }

    public List<T> getEntriesForField(String key, int value, String order,int limit) {
        Cursor cursor = getCursorForField(key, value, order,limit);
        List<T> entries=getEntriesFromCursor(cursor);
        cursor.close();
        return entries;
    }

    /**
     * Goes through the string overload, so a limit of 0 or less returns all matches.
     */
    public List<T> getEntriesForField(String key, String value, String order, int limit){
        Cursor cursor = getCursorForField(key, value, order, limit);
        List<T> entries=getEntriesFromCursor(cursor);
        cursor.close();
        return entries;
    }

    public List<T> getEntriesForField(String keys[], String value[], String order, int limit) throws Exception {
        Cursor cursor = getCursorForField(keys, value, order, limit);
        List<T> entries=getEntriesFromCursor(cursor);
        cursor.close();
        return entries;
    }

    /**
     * Delegates to the four-argument int overload, so sortOrder is placed after ORDER BY.
     */
    public List<T> getEntriesForField(String key, int value, String[] projectionArray, String sortOrder, int limit) {
        Cursor cursor = getCursorForField(key, value, sortOrder, limit);
        List<T> entries=getEntriesFromCursor(cursor);
        cursor.close();
        return entries;
    }

    /**
     * ordering is placed after ORDER BY as given, so it must be a valid sort expression. An empty
     * ordering leaves out ORDER BY.
     */
    public Cursor getCursorForField(String key, int value,String ordering, int limit){
        String selectQuery = "SELECT * FROM " + tableName + " WHERE " + key + "=" + value +
                (TextUtils.isEmpty(ordering) ? "" : "  ORDER BY " + ordering) + " LIMIT " + limit;
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * A limit of 0 or less leaves out LIMIT, and an empty ordering leaves out ORDER BY. A null
     * value becomes the text null through String.valueOf and is then quoted.
     */
    public Cursor getCursorForField(String key, String value, String ordering, int limit){
        String escapedValue = DatabaseUtils.sqlEscapeString(String.valueOf(value));
        String selectQuery;
        if (limit<=0){
                selectQuery = "SELECT * FROM " + tableName + " WHERE " + key + "="+ escapedValue +
                (TextUtils.isEmpty(ordering) ? "" : "  ORDER BY " + ordering);
        }else {
                selectQuery = "SELECT * FROM " + tableName + " WHERE " + key + "="+ escapedValue +
                (TextUtils.isEmpty(ordering) ? "" : "  ORDER BY " + ordering) + " LIMIT " + limit;
        }
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Unlike the single-key versions, ordering is appended verbatim without an ORDER BY keyword,
     * so callers must include it; a null ordering adds nothing. Each key and value pair becomes
     * one equality, and the pairs are joined by AND.
     */
    public Cursor getCursorForField(String key[], String value[], String ordering, int limit) throws Exception {
        StringBuilder stringBuilder=new StringBuilder();
        String selectQuery = "SELECT * FROM "+tableName + " ";
        stringBuilder.append(selectQuery);

        // If either array is null, no WHERE clause is written and all rows qualify up to the
        // limit; a key array that is empty or differs in length from the value array throws.
        if (key!=null&&value!=null){
            if (key.length<=0||key.length!=value.length){
                throw  new Exception("Add valid field and values for the where query.");
            }
            // values are quoted and escaped so special characters stay literal
            stringBuilder.append(" WHERE ").append(key[0]).append("=")
                    .append(DatabaseUtils.sqlEscapeString(String.valueOf(value[0]))).append(" ");

            for (int i=1;i<key.length;i++){
                stringBuilder.append(" AND ").append(key[i]).append("=")
                        .append(DatabaseUtils.sqlEscapeString(String.valueOf(value[i]))).append(" ");
            }
        }
        if (ordering!=null){
            stringBuilder.append(ordering);
        }
        stringBuilder.append(" LIMIT ").append(limit);
        selectQuery=stringBuilder.toString();
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * sortOrder follows the WHERE clause after a single space, so it must carry its own ORDER BY
     * keyword, unlike the four-argument int overload.
     */
    public Cursor getCursorForField(String key, int value, String[] projectionArray, String sortOrder, int limit) {
        String selectQuery = "SELECT * FROM " + tableName + " WHERE " + key + "=" + value +
                " " + sortOrder + " LIMIT " + limit;

        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }



    /**
     * Runs the SQL passed to execute on the AsyncTask background thread and hands the resulting
     * list to the listener on the main thread in onPostExecute.
     */
    public class DbRawQueryTask extends AsyncTask<String,Void,List<T>> {
        private DbQueryTaskListener<T> listener;
        String [] selectionArg=null;
        int number=0;
        boolean isNewFirst =false;
        public DbRawQueryTask(DbQueryTaskListener<T> listener){
            this.listener=listener;
        }

        public DbRawQueryTask(DbQueryTaskListener<T> listener, String[] selectionArg, int number, boolean isNewFirst) {
            this.listener = listener;
            this.selectionArg = selectionArg;
            this.number = number;
            this.isNewFirst = isNewFirst;
        }

        /**
         * Leaves listener null, so the query runs but its result is dropped in onPostExecute.
         */
        public DbRawQueryTask( String[] selectionArg, int number, boolean isNewFirst) {
            this.selectionArg = selectionArg;
            this.number = number;
            this.isNewFirst = isNewFirst;
        }

        @Override
        protected List<T> doInBackground(String... strings) {
            SQLiteDatabase db = BaseDataBaseHandler.getInstance().getWritableDatabase();
            Cursor cursor = db.rawQuery(strings[0], selectionArg);
            try {
                if (number==0){
                    return getEntriesFromCursor(cursor);
                }else {
                    return getEntriesFromCursor(cursor, number,isNewFirst);
                }
            } finally {
                cursor.close();
            }
        }

        @Override
        protected void onPostExecute(List<T> dataObjects) {
            if(listener!=null){
                listener.onQueryComplete(dataObjects);
            }
        }
    }


    public interface  DbQueryTaskListener<T> {
        void onQueryComplete(List<T> dataObjects);
    }

    /**
     * Reads the _id column of the first matching row, so the table needs a column named _id;
     * returns -1 when no row matches. A null value is matched as the text null.
     */
    public int getPrimaryId(String key,  String value) {
        int primaryId = -1;
        String selectQuery = "SELECT " + FIELD_ID + " FROM " + tableName + " WHERE " + key + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(value)) + " LIMIT 1";
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToNext()) {
            primaryId = cursor.getInt(0);
            cursor.close();
            return primaryId;
        }
        cursor.close();
        return primaryId;
    }

    /**
     * COUNT(*) always yields one row, whose column is named after the expression, so
     * getColumnIndex finds it and 0 is returned when nothing matches.
     */
    public int getCountForField(String field, String value) {
        int count=0;
        String selectQuery = "SELECT COUNT(*) FROM " + tableName + " WHERE " + field+ " = " + DatabaseUtils.sqlEscapeString(String.valueOf(value)) ;
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();
        Cursor mCursor = db.rawQuery(selectQuery, null);
        if (mCursor.moveToNext()) {
             count = mCursor.getInt(mCursor.getColumnIndex("COUNT(*)"));
            mCursor.close();
            return count;
        }
        return count;
    }

    /**
     * Orders by _id descending with LIMIT 1, so the result has at most one row and moveToLast
     * lands on it; returns null for an empty table.
     */
    public T getLatestEntry() {

        T object=null;
        String selectQuery = "SELECT * FROM " + tableName +
                " ORDER BY " + FIELD_ID + " DESC LIMIT " + 1;
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();
        Cursor cur = db.rawQuery(selectQuery, null);
        if (cur.moveToLast()) {
             object = initialiseData(cur);
        }
        cur.close();
        return object;
    }

}
