/*
 * Sets dark status-bar icons on two ROMs, each detected by a Build field and reached through
 * reflection. Each setter returns true when the hidden API was found and set, and false on any
 * failure, so a caller can tell whether it took effect.
 */
package com.example.rczyclientapp.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Dark status-bar text on ROMs that predate the platform flag: the primary ROM (Xiaomi's) sets
 * it through Window.setExtraFlags, the secondary (Meizu's) through a LayoutParams flag.
 */
public class RomUtils {

    public static boolean matchesPrimaryRom() {
        // Detected by Build.MANUFACTURER, ignoring case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean matchesSecondaryRom() {
        // Detected by the build's display string, lower-cased.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    public static boolean setPrimaryRomDarkMode(boolean dark, Activity activity) {
        Window window = activity.getWindow();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // A static field, read from the class found above.
            int flag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // The second argument is the mask: dark sets the bit, light writes 0 under the same
            // mask and so clears it.
            setExtraFlags.invoke(window, dark ? flag : 0, flag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean setSecondaryRomDarkMode(boolean dark, Activity activity) {
        Window window = activity.getWindow();
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            // setAccessible lifts access checks on both fields.
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag field is static, so it is read with a null target.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Sets or clears only this bit and keeps the others.
            meizuFlags.setInt(lp, dark ? (value | bit) : (value & ~bit));
            // Applied again with setAttributes so the window picks up the change.
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
