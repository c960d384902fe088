/*
 * Static store of the login. save writes memory and disk, refresh reads disk into memory, and get
 * and getToken read memory only. init must run first: before it, save keeps the data in memory
 * only and refresh does nothing.
 */
package com.example.rczyclientapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.rczyclientapp.model.LoginData;
import com.google.gson.Gson;

/**
 * Keeps the logged-in user's LoginData (and its token) in SharedPreferences, with a copy in memory.
 */
public class LoginDataSaver {
    public static final String PREFS = "rczy_login";
    public static final String KEY = "loginData";

    /**
     * Set by init; null until then.
     */
    public static Context appContext;
    public static LoginData loginData;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        refresh();
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void save(LoginData data) {
        loginData = data;
        if (appContext != null) {
            // Stored as JSON; saving null writes the text "null", which refresh reads back as
            // null.
            prefs(appContext).edit().putString(KEY, new Gson().toJson(data)).apply();
        }
    }

    /** Reloads the saved login into memory. */
    public static void refresh() {
        if (appContext == null) {
            return;
        }
        String json = prefs(appContext).getString(KEY, null);
        loginData = json == null ? null : new Gson().fromJson(json, LoginData.class);
    }

    public static LoginData get() {
        return loginData;
    }

    public static String getToken() {
        // Null when nobody is logged in or before init.
        return loginData == null ? null : loginData.token;
    }

    public static void clear(Context context) {
        loginData = null;
        // Uses the given context, else the one from init.
        prefs(context != null ? context : appContext).edit().remove(KEY).apply();
    }
}
