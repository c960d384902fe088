/*
 * Resolves color resources through the application context, so callers need no Context of their
 * own.
 */
package com.example.rczyclientapp.utils;

import androidx.core.content.ContextCompat;

import com.example.rczyclientapp.MyApp;

public class ColorUtils {

    /**
     * Color of a resource, resolved with the application context.
     */
    public static int getColor(int colorRes) {
        return ContextCompat.getColor(MyApp.getAppContext(), colorRes);
    }
}
