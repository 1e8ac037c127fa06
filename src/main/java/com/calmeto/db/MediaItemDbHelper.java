/*
 * Stores MediaData entries in the "items" SQLite table, keyed by content_id, by configuring the
 * generic StringKeyDbHelper. Rows become objects through MediaData.initiateWithCursor, and objects
 * become ContentValues through objectToCursor. The shared instance i is what DatabaseHandler uses
 * to create the table. It adds lookups for shortlisted and watched items and a LIKE search over
 * descriptions.
 */
package com.calmeto.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calmeto.BuildConfig;
import com.calmeto.modal.MediaData;
import com.garrolin.utils.db.BaseDataBaseHandler;
import com.garrolin.utils.db.StringKeyDbHelper;

import java.util.List;

public class MediaItemDbHelper extends StringKeyDbHelper<MediaData> {

    public static final String TABLE_NAME = "items";
    public static final String FIELD_LAST_WATCHED_TIME = "last_watched_time";
    public static final String FIELD_PLAY_TIME = "play_time";
    public static final String FIELD_IS_WATCHED = "is_watched";
    public static final String FIELD_IS_SHORTLIST = "is_shortlist";
    public static final String FIELD_META_DATA = "meta_data";
    public static final String FIELD_CONTENT_ID = "content_id";
    public static final String FIELD_MEDIA_TYPE = "media_type";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_IMAGE_URL = "image";
    public static final String FIELD_CONTENT = "description";
    public static final String FIELD_RATING = "rating";

    /**
     * Indexes follow the column order of the CREATE TABLE statement below, where index 0 is _id.
     */
    public static final int COLUMN_POS_CONTENT_ID = 1;
    public static final int COLUMN_POS_MEDIA_TYPE = 2;
    public static final int COLUMN_POS_TITLE = 3;
    public static final int COLUMN_POS_IMAGE_URL = 4;
    public static final int COLUMN_POS_CONTENT = 5;
    public static final int COLUMN_POS_RATING = 6;
    public static final int COLUMN_POS_IS_SHORTLIST = 7;
    public static final int COLUMN_POS_IS_WATCHED = 8;
    public static final int COLUMN_POS_PLAY_TIME = 9;
    public static final int COLUMN_POS_LAST_WATCHED_TIME = 10;
    public static final int COLUMN_POS_META_DATA = 11;
    public static final int COLUMN_POS_IS_BOT_MESSAGE = 12;

    /**
     * Shared instance used by DatabaseHandler and by callers.
     */
    public static MediaItemDbHelper i = new MediaItemDbHelper();

    @Override
    protected void setTableNameAndKeyField() {
        // The base class reads tableName and keyField. content_id is also the primary key, so each
        // content id has one row.
        tableName = TABLE_NAME;
        keyField = FIELD_CONTENT_ID;
    }

    @Override
    public void createTableInDb(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run against a database that already has the table. _id is a
        // plain integer column, not the primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ( _id INTEGER , " + FIELD_CONTENT_ID
                + " TEXT PRIMARY KEY , " + FIELD_MEDIA_TYPE + " TEXT , " + FIELD_TITLE + " TEXT , "
                + FIELD_IMAGE_URL + " TEXT , " + FIELD_CONTENT + " TEXT , " + FIELD_RATING + " TEXT , "
                + FIELD_IS_SHORTLIST + " INTEGER , " + FIELD_IS_WATCHED + " INTEGER , " + FIELD_PLAY_TIME
                + " INTEGER , " + FIELD_LAST_WATCHED_TIME + " INTEGER , " + FIELD_META_DATA + " TEXT )");
    }

    @Override
    public MediaData initialiseData(Cursor data) {
        // With fewer than 8 columns, it logs, throws AssertionError in debug builds and returns
        // null in release builds.
        if(data.getColumnCount() < 8) {
            Log.e("TAG", "the_Field_Count_Is_Not_Sufficient_To_Initialise_Whole_Object_Hence_Returning_Without_Initialising_items_Object");
            if (BuildConfig.DEBUG) throw new AssertionError("column count is insufficient");
        }
        else
            return MediaData.initiateWithCursor(data);
        return null;
    }

    @Override
    public ContentValues initialiseContent(MediaData entry) {
        return entry.objectToCursor();
    }

    @Override
    public void deleteEntries(List<MediaData> entries) {
        // Deletes one row per entry, matched by its content id.
        for(int i = 0; i < entries.size(); i++) {
            deleteEntry(entries.get(i).getContentId());
        }
    }

    @Override
    public String getKeyValue(MediaData entry) {
        return entry.getContentId();
    }

    public Cursor getWordMatches(String query, String column, int value) {
        String selection = "";
        // Adds an optional equality filter. With column "is_watched" and value 1, the SQL reads
        // "is_watched=1 AND (description LIKE ? OR description LIKE ?)". A query of "rain" becomes
        // "%rain%" and is bound to both placeholders.
        if (column != null) {
            selection = selection + column + "=" + value + " AND ";
        }

        String sql = "SELECT * FROM " + tableName + " WHERE " + selection
                + "(description LIKE ? OR description LIKE ?)";
        String pattern = "%" + query + "%";

        return BaseDataBaseHandler.getInstance().getReadableDatabase().rawQuery(sql, new String[]{pattern, pattern});
    }

    public List<MediaData> getShortlistedMedia(int direction){
        // Selects rows with is_shortlist = 1 and passes direction and true to the base class's
        // getEntriesFromCursorDirection.
        Cursor cursor = getCursorForField(FIELD_IS_SHORTLIST, 1);
        return getEntriesFromCursorDirection(cursor, direction, true);
    }

    public List<MediaData> getWatchedMedia(int direction){
        Cursor cursor = getCursorForField(FIELD_IS_WATCHED, 1);
        return getEntriesFromCursorDirection(cursor, direction, true);
    }

    private Cursor query(String selection, String[] selectionArgs, String[] columns) {
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();
        // Returns a cursor already on its first row. When there are no rows, it closes the cursor
        // and returns null.
        Cursor cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }
}
