/*
 * Resolves string resources through the application context held by MyApp, so code without its own
 * Context can read plain or formatted strings.
 */
package com.example.rczyclientapp.utils;

import com.example.rczyclientapp.MyApp;

public class StringUtil {

    /**
     * String resource, resolved with the application context.
     */
    public static String getString(int stringRes) {
        return MyApp.getAppContext().getString(stringRes);
    }

    /**
     * String resource formatted with the given arguments.
     */
    public static String getString(int stringRes, Object... formatArgs) {
        return MyApp.getAppContext().getString(stringRes, formatArgs);
    }
}
