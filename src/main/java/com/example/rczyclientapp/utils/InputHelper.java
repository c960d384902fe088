/*
 * Restricts an EditText to money amounts: a decimal keypad plus a filter that checks each edit's
 * resulting text against a pattern before letting it in.
 */
package com.example.rczyclientapp.utils;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Money input: digits, at most one point (not first) and at most two decimals.
 */
public class InputHelper {
    /**
     * Matches "", "12", "12.", "12.3" and "12.34"; rejects ".5", "1.234" and "1..2".
     */
    public static final Pattern MONEY = Pattern.compile("^(\\d+(\\.\\d{0,2})?)?$");

    public static void setMoneyInput(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A pure deletion (empty source) is accepted without a check.
                if (start == end) {
                    return null;
                }
                // Builds the text as it would be after the edit: the kept prefix, the new chars,
                // then the kept suffix.
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                // null keeps the edit and "" drops the inserted chars; e.g. typing "5" after
                // "1.23" gives "1.235", which fails and is dropped.
                return MONEY.matcher(result).matches() ? null : "";
            }
        }});
    }
}
