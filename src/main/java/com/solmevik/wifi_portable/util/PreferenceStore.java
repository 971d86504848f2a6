package com.solmevik.wifi_portable.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept by group: each group is a SharedPreferences file of its own, so they survive a restart
 * of the app.
 */
public class PreferenceStore {
    private final Context context;

    public PreferenceStore(Context context) {
        // The application context is kept, so a store does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The group is the file name: the same key in two groups holds two separate values.
     */
    private SharedPreferences group(String group) {
        return context.getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    public void putBoolean(String group, String key, boolean value) {
        group(group).edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String group, String key, boolean defaultValue) {
        return group(group).getBoolean(key, defaultValue);
    }
}
