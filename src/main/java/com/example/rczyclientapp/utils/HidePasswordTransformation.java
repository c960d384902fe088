/*
 * Password display that shows a bullet for every character at once. It keeps the real text and
 * only changes what the view draws.
 */
package com.example.rczyclientapp.utils;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Masks every character at once (no short reveal of the last typed one).
 */
public class HidePasswordTransformation extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new HiddenText(source);
    }

    /**
     * Reports the source's length but every char as a bullet, so the typed text itself is kept.
     */
    public static class HiddenText implements CharSequence {
        public final CharSequence source;

        public HiddenText(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            return '\u2022';
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Sub-ranges stay masked, e.g. subSequence(1, 3) of "abcd" gives two bullets.
            return new HiddenText(source.subSequence(start, end));
        }

        @Override
        public String toString() {
            // toString builds bullets too, so a String copy doesn't show the typed text.
            char[] chars = new char[length()];
            java.util.Arrays.fill(chars, '\u2022');
            return new String(chars);
        }
    }
}
