/*
 * Pages rows of type T from a database helper into an in-memory list and tells weakly held
 * listeners after each page. fetchListFromStart resets the offset and calls fetchMoreItems, which
 * picks one of three query paths: a background cursor query when itemByField is set, a sorted
 * async query when sortField is set, or a default query otherwise. Each path reports back through
 * onQueryComplete, which merges the page and advances the offset. The isFetching flag blocks a new
 * fetch until the current one completes or fails.
 */
package com.garrolin.utils.db.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.garrolin.utils.db.BaseDbHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DbItemListManager<T, K> implements BaseDbHelper.DbQueryTaskListener<T> {

    public String sortField = "";
    public String itemByField = "";
    public String itemByFieldValue = "";
    public boolean isAscending = true;
    /**
     * Offset for the next page. It equals items.size() after each completed page, and zero means
     * the next page replaces the list.
     */
    protected int itemsFetchedCount = 0;
    protected int itemsToFetch = 100;

    private BaseDbHelper<T, K> dbHelper;
    private List<T> items;
    private List<WeakReference<DbItemListListener>> listeners;
    private boolean isNewItem;

    private Class<T> tClass;
    private boolean isAllItemFetched = false;
    private boolean isFetching = false;

    public DbItemListManager(
            Class<T> classReference,
            BaseDbHelper baseDbHelper,
            boolean isNewItem) {
        tClass = classReference;

        this.dbHelper = baseDbHelper;
        this.items = new ArrayList<>();

        listeners = new ArrayList<>(2);
        this.isNewItem = isNewItem;
    }

    public void fetchListFromStart(int noOfItemToFetch) {
        // A restart is ignored while a query is running, so a late page is not merged after the
        // reset.
        if (isFetching) return;

        itemsFetchedCount = 0;
        isAllItemFetched = false;

        fetchMoreItems(noOfItemToFetch);
    }

    private void startFetching() {
        isFetching = true;

        // A field filter takes priority over a sort field. When both are empty, the default query
        // passes isNewItem.
        if (!itemByField.isEmpty()) {
            new DbRawQueryTask().execute("");
        } else if (!sortField.isEmpty()) {
            dbHelper.getEntriesAsync(itemsFetchedCount, sortField, isAscending, this);
        } else {
            dbHelper.getEntriesAsync(itemsFetchedCount, isNewItem, this);
        }
    }

    public void fetchMoreItems(int noOfItemToFetch) {
        if (isFetching || isAllItemFetched) return;
        itemsToFetch = noOfItemToFetch;
        startFetching();
    }

    @Override
    public void onQueryComplete(List<T> entries) {
        isFetching = false;
        addItemsToList(entries);
        itemsFetchedCount = items.size();
        // A short page marks the end: a request for 100 that returns 37 sets the flag. A page of
        // exactly 100 leaves the flag false, so the end is only found when the next fetch returns
        // 0.
        if (itemsToFetch != entries.size()) {
            isAllItemFetched = true;
        }
        for (WeakReference<DbItemListListener> listenerRef : listeners) {
            DbItemListListener listener = listenerRef.get();
            if (listener != null) {
                listener.onListUpdate(this);
            }
        }
        Log.d("TAG", "onQueryComplete() called with: entries = [" + entries + "]");
    }


    private void addItemsToList(List<T> entries) {
        // A zero offset means a fresh start, so old contents are replaced rather than extended.
        if (itemsFetchedCount == 0) {
            items.clear();
        }

        for (int i = 0; i < entries.size(); i++) {
            T tempItem = entries.get(i);
            // Equal items are skipped. Because the offset is taken from items.size(), skipped
            // duplicates make the offset grow by less than the page size.
            if (!items.contains(tempItem)) {
                items.add(tempItem);
            }
        }
    }

    /**
     * Only the fetching flag is reset, so the same page can be requested again. The list and
     * offset are left unchanged.
     */
    public void onFailure(Error error) {
        isFetching = false;
        for (WeakReference<DbItemListListener> listenerRef : listeners) {
            DbItemListListener listener = listenerRef.get();
            if (listener != null) {
                listener.onFailure(this);
            }
        }
    }


    public class DbRawQueryTask extends AsyncTask<String, Void, List<T>> {

        @Override
        protected List<T> doInBackground(String... strings) {

            Cursor cursor = dbHelper.getCursorForField(itemByField, itemByFieldValue, sortField, -1);

            // Read backwards from the end, skipping the items already fetched
            int limitPos = cursor.getCount() - itemsFetchedCount - 1;
            ArrayList<T> arrayList = new ArrayList<>();

            // The cursor is read from its end towards position 0. With 250 rows and 100 fetched,
            // reading starts at 149 and stops after 100 items, at 50. A negative start fails to
            // move, so an empty page comes back and ends paging.
            if (cursor.moveToPosition(limitPos)) {

                do {
                    T item = dbHelper.initialiseData(cursor);

                    arrayList.add(item);
                } while (arrayList.size() != itemsToFetch && cursor.moveToPrevious());
            }
            cursor.close();

            return arrayList;
        }

        @Override
        protected void onPostExecute(List<T> ts) {
            // Runs on the main thread, so the state changes and listener callbacks happen there,
            // not on the worker thread.
            onQueryComplete(ts);
        }
    }

    public void addListListener(DbItemListListener listListener) {
        // Clearing first means only the most recently added listener is kept. The contains check
        // then always sees an empty list.
        listeners.clear();
        if (!listeners.contains(new WeakReference<>(listListener))) {
            listeners.add(new WeakReference<DbItemListListener>(listListener));
        }
    }

    // Remove a listener.
    public void removeListListener(DbItemListListener listListener) {
        if (listeners != null) {
            // WeakReference compares by identity, so match on the referenced listener
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i).get() == listListener) {
                    listeners.remove(i);
                }
            }
        }
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Replaces the list outright. The offset is recomputed from the new list's size only when the
     * next page completes.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public BaseDbHelper getDbHelper() {
        return dbHelper;
    }

    public boolean isAllItemFetched() {
        return isAllItemFetched;
    }

    public void setAllItemFetched(boolean allItemFetched) {
        isAllItemFetched = allItemFetched;
    }

    public boolean isFetching() {
        return isFetching;
    }
}
