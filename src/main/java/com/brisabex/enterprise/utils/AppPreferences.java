/*
 * Wraps one private SharedPreferences file, named by the caller, for saving strings and ints and
 * reading ints back. Writes use apply, so they take effect in memory at once and reach disk in the
 * background.
 */
package com.brisabex.enterprise.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's values, in the SharedPreferences of the given name.
 */
public class AppPreferences {

    private final SharedPreferences preferences;

    public AppPreferences(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void saveData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /** 0 when unset. */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }
}
