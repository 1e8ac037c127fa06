package com.garrolin.utils.db;

import android.content.ContentValues;

/**
 * A table of T rows keyed by K.
 */
public interface ITable<T, K> {
    int updateEntry(K key, ContentValues contentValues);

    K getKeyValue(T entry);
}
