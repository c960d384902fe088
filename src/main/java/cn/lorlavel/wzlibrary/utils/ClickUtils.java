/*
 * Debounces taps by remembering the last tapped view and time in static state that every caller
 * shares.
 */
package cn.lorlavel.wzlibrary.utils;

import android.view.View;

import java.lang.ref.WeakReference;

public class ClickUtils {
    public static final int MIN_DELAY_TIME = 500;
    public static long lastClickTime;
    /**
     * Held weakly, so the remembered view can still be garbage collected.
     */
    public static WeakReference<View> lastView = new WeakReference<>(null);

    /**
     * True for a second tap on the same view within MIN_DELAY_TIME ms of the last tap.
     */
    public static synchronized boolean isFastClick(View view) {
        long now = System.currentTimeMillis();
        boolean fast = lastView.get() == view && now - lastClickTime < MIN_DELAY_TIME;
        // Every call restarts the window, fast or not. Taps at 0, 300 and 700 ms on one view make
        // the last two fast.
        lastClickTime = now;
        lastView = new WeakReference<>(view);
        return fast;
    }
}
