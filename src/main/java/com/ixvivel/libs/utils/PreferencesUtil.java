/*
 * Each make call builds a thin wrapper over the same private SharedPreferences file, so instances
 * are interchangeable and share data. Getters return the caller's default when a key is absent;
 * setters write through apply, which updates memory at once and saves to disk asynchronously.
 */
package com.ixvivel.libs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file: every saved key (login, user info, unread count, menu, ...) is
 * read and written through here.
 */
public class PreferencesUtil {

    private static final String FILE_NAME = "charmmite_preferences";

    private final SharedPreferences preferences;

    private PreferencesUtil(Context context) {
        // The application context keeps the wrapper from holding an Activity.
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesUtil make(Context context) {
        return new PreferencesUtil(context);
    }

    public boolean getBooleanData(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBooleanData(String key, boolean value) {
        // apply reports no failure; a read right after sees the new value even before it reaches
        // disk.
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getStringData(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /** A null value removes the key. */
    public void setStringData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getIntData(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void setIntData(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLongData(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void setLongData(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
