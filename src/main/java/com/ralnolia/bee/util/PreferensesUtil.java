/*
 * Wraps one private preferences file named by the caller. Missing strings read as the empty
 * string, and missing booleans read as false unless a default is given. Each save commits
 * synchronously.
 */
package com.ralnolia.bee.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file.
 */
public class PreferensesUtil {

    private SharedPreferences store;

    public PreferensesUtil(Context context, String fileName) {
        store = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return store.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return store.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return store.getBoolean(key, def);
    }

    public void saveString(String key, String value) {
        store.edit().putString(key, value).commit();
    }

    public void saveBoolean(String key, boolean value) {
        store.edit().putBoolean(key, value).commit();
    }
}
