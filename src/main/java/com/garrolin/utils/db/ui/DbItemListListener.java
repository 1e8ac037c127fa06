package com.garrolin.utils.db.ui;

/**
 * Told when a DbItemListManager's list has grown, or its query failed.
 */
public interface DbItemListListener {
    void onListUpdate(DbItemListManager manager);

    void onFailure(DbItemListManager manager);
}
