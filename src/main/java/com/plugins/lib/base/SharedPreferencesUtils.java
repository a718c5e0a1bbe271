/*
 * Wraps one private preferences file with typed reads and chained puts that all go to a single
 * editor created in the constructor. Puts are not visible to get until apply.
 */
package com.plugins.lib.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named preferences file: typed reads, and writes that are collected until {@link #apply()}.
 */
public class SharedPreferencesUtils {

    private final SharedPreferences preferences;
    /**
     * Shared by every put for the life of this object, so a put never applied is lost, and one
     * apply writes everything put since the last one.
     */
    private final SharedPreferences.Editor editor;

    public SharedPreferencesUtils(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
    }

    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * A key stored with another type makes getInt throw ClassCastException.
     */
    public int get(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public float get(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public SharedPreferencesUtils put(String key, String value) {
        editor.putString(key, value);
        return this;
    }

    public SharedPreferencesUtils put(String key, int value) {
        editor.putInt(key, value);
        return this;
    }

    public SharedPreferencesUtils put(String key, float value) {
        editor.putFloat(key, value);
        return this;
    }

    /** Writes the values put since the last apply. */
    public void apply() {
        editor.apply();
    }
}
