/*
 * Lazily created singleton around one private SharedPreferences file named after the package. init
 * must run before any read or write, since preferences is null until then. Int keys are stored as
 * their decimal text, so key 7 is the entry "7".
 */
package com.calmeto.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences of the app: strings by number (7 holds the user name) and longs by name.
 */
public class PrefHelper {
    private static PrefHelper instance;
    private SharedPreferences preferences;

    public static PrefHelper i() {
        if (instance == null) {
            instance = new PrefHelper();
        }
        return instance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + ".prefs", Context.MODE_PRIVATE);
    }

    public void writeString(int key, String value) {
        // apply writes to disk asynchronously, but a read straight afterwards already sees the new
        // value in memory.
        preferences.edit().putString(String.valueOf(key), value).apply();
    }

    public String readString(int key) {
        // A missing key reads as an empty string here, and as 0 in readLong.
        return preferences.getString(String.valueOf(key), "");
    }

    public void writeLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long readLong(String key) {
        return preferences.getLong(key, 0);
    }
}
