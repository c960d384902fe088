/*
 * Starts screens in two ways. start sends a value and an int type as extras to any given class.
 * pushView maps a simple class name to one of six known screens and opens it with no extras; names
 * it doesn't know open nothing.
 */
package com.example.rczyclientapp.utils;

import android.app.Activity;
import android.content.Intent;

import com.example.rczyclientapp.main.ForgetPsdActivity;
import com.example.rczyclientapp.main.LoginActivity;
import com.example.rczyclientapp.main.ScanActivity;
import com.example.rczyclientapp.main.SystemSettingViewController;
import com.example.rczyclientapp.module.account.PaySettingActivity;
import com.example.rczyclientapp.module.account.WithdrawViewController;

/**
 * Starts app screens: a page with a value and a type, or a native screen named by the H5 page.
 */
public class IntentHelper {

    /** Extra holding the value passed to the started page (a URL, the device id). */
    public static final String EXTRA_KEY = "extraKey";
    /** Extra holding the page type passed by start. */
    public static final String TYPE_KEY = "activityType";

    /**
     * Both extras are always set, even when url is null.
     */
    public static void start(Activity activity, String url, int type, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(EXTRA_KEY, url);
        intent.putExtra(TYPE_KEY, type);
        activity.startActivity(intent);
    }

    /**
     * Opens the native screen whose simple class name is viewName; an unknown name, or a screen that
     * needs its starter's extras, opens nothing.
     */
    public static void pushView(Activity activity, String viewName) {
        Class<?> cls = screenOf(viewName);
        if (cls != null) {
            activity.startActivity(new Intent(activity, cls));
        }
    }

    /**
     * Only the names listed here resolve, so a name passed in can't open any other class.
     */
    public static Class<?> screenOf(String viewName) {
        // A switch on a null String throws NullPointerException, hence the early return.
        if (viewName == null) {
            return null;
        }
        switch (viewName) {
            case "LoginActivity":
                return LoginActivity.class;
            case "ForgetPsdActivity":
                return ForgetPsdActivity.class;
            case "SystemSettingViewController":
                return SystemSettingViewController.class;
            case "PaySettingActivity":
                return PaySettingActivity.class;
            case "WithdrawViewController":
                return WithdrawViewController.class;
            case "ScanActivity":
                return ScanActivity.class;
            default:
                return null;
        }
    }
}
