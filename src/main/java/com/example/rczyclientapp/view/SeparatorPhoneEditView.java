/*
 * Reformats the field's text after every edit: it strips all non-digits, regroups them with format
 * and writes the result back while restoring the cursor. The afterTextChanged watcher uses format
 * and positionAfterDigits for this. The public formatting flag stops the watcher from reacting to
 * its own replace. getPhoneCode gives the bare digits for callers.
 */
package com.example.rczyclientapp.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Phone number field: the digits are shown in 3-4-4 groups separated by spaces while typing.
 */
public class SeparatorPhoneEditView extends AppCompatEditText {

    /**
     * True only while the watcher rewrites the text. The replace fires afterTextChanged again, and
     * that call returns at once instead of recursing.
     */
    public boolean formatting;

    public SeparatorPhoneEditView(Context context) {
        super(context);
        init();
    }

    public SeparatorPhoneEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeparatorPhoneEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so each instance gets exactly one watcher.
     */
    public final void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String text = s.toString();
                String formatted = format(digitsOf(text));
                // No rewrite when the text is already in grouped form, so the cursor stays where
                // the edit put it.
                if (formatted.equals(text)) {
                    return;
                }
                // Keeps the cursor behind the same digit it followed before the regrouping.
                int selection = getSelectionEnd();
                // Counts the digits left of the cursor, with the cursor clamped into the text. For
                // example, typing 4 after "138" gives "1384" with the cursor at 4, so 4 digits;
                // the rewritten "138 4" then puts the cursor after the fourth digit, at 5.
                int digitsBefore = digitsOf(text.substring(0, Math.max(0, Math.min(selection, text.length())))).length();
                formatting = true;
                s.replace(0, s.length(), formatted);
                formatting = false;
                setSelection(Math.min(positionAfterDigits(formatted, digitsBefore), s.length()));
            }
        });
    }

    /**
     * The typed number without separators.
     */
    public String getPhoneCode() {
        return getText() == null ? "" : digitsOf(getText().toString());
    }

    /**
     * Keeps every char for which Character.isDigit is true, which includes non-ASCII digits.
     */
    public static String digitsOf(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                digits.append(text.charAt(i));
            }
        }
        return digits.toString();
    }

    /**
     * A space goes before the 4th and the 8th digit, and digits past the 11th stay in the last
     * group. For example, 12 digits give "138 0013 80001".
     */
    public static String format(String digits) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                out.append(' ');
            }
            out.append(digits.charAt(i));
        }
        return out.toString();
    }

    public static int positionAfterDigits(String formatted, int digits) {
        // Zero digits puts the cursor at the very start, before any separator.
        if (digits == 0) {
            return 0;
        }
        int seen = 0;
        for (int i = 0; i < formatted.length(); i++) {
            if (Character.isDigit(formatted.charAt(i)) && ++seen == digits) {
                return i + 1;
            }
        }
        // When the text has fewer digits than asked for, the cursor goes to the end.
        return formatted.length();
    }
}
