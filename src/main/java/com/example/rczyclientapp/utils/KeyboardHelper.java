/*
 * Keeps the system keyboard hidden for a field fed by a custom keypad: the window doesn't raise
 * it, focus doesn't open it, and one already shown is closed.
 */
package com.example.rczyclientapp.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Keeps the system soft keyboard away from a field that takes its input from a custom keypad.
 */
public class KeyboardHelper {

    public static void disableSoftInput(EditText editText, Activity activity) {
        // Keeps the window from raising the keyboard on its own.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Focus no longer opens the keyboard, while the field still takes focus and shows a
        // cursor.
        editText.setShowSoftInputOnFocus(false);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes a keyboard already shown for this field's window.
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
