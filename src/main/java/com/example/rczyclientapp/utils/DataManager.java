/*
 * Lazily built singleton holding an application context; get rebuilds it when handed a different
 * application.
 */
package com.example.rczyclientapp.utils;

import android.content.Context;

/**
 * App-wide holder of the application context.
 */
public class DataManager {
    public static DataManager instance;

    public Context context;

    public DataManager(Context context) {
        this.context = context;
    }

    public static synchronized DataManager get(Context context) {
        // Comparing against the application context lets any Activity be passed in while the same
        // instance is kept.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DataManager(context.getApplicationContext());
        }
        return instance;
    }
}
