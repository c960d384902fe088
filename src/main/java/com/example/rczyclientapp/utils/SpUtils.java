/*
 * Singleton wrapper over one SharedPreferences file: typed reads with fixed defaults and one put
 * that picks the editor method from the value's type.
 */
package com.example.rczyclientapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.rczyclientapp.MyApp;

/**
 * The app's settings in SharedPreferences.
 */
public class SpUtils {
    public static final String PREFS = "rczy_sp";
    public static SpUtils instance;

    public Context context;
    public SharedPreferences preferences;

    public SpUtils(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized SpUtils getInstance() {
        // a new application (process) gets a new instance
        if (instance == null || instance.context != MyApp.getAppContext()) {
            instance = new SpUtils(MyApp.getAppContext());
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return preferences.getBoolean(key, false);
    }

    public String getString(String key) {
        // A missing key reads as null.
        return preferences.getString(key, null);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        // The value's type picks the editor method; any other type, e.g. the Double 1.5, is stored
        // as the string "1.5".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background; reads through these preferences see the change
        // at once.
        editor.apply();
    }
}
