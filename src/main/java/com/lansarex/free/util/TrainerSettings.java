/*
 * Wraps the private preferences file trainer_settings with typed getters, which return the given
 * default when a key is absent, and setters that each save one value through an editor of its own.
 */
package com.lansarex.free.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class TrainerSettings {

    private static final String PREFERENCES_NAME = "trainer_settings";

    private final SharedPreferences mPreferences;

    public TrainerSettings(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory values at once, so a following get sees them, and writes the
        // file in the background. Reading a key through a getter of another type than it was
        // stored with throws ClassCastException.
        mPreferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }
}
