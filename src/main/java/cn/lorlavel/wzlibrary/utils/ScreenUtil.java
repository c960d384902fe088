/*
 * Every method reads sizes through the static context set by init and queries the display on each
 * call. Nothing is cached, so values follow rotation and other changes.
 */
package cn.lorlavel.wzlibrary.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes and dp conversion; init must run first (WzSdk.init / the app's onCreate).
 */
public class ScreenUtil {
    public static Context mContext;

    public static void init(Context context) {
        // The application context is kept so that this static field holds no activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Full screen in px, system bars included.
     */
    public static int getScreenWidth() {
        return getRealMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getRealMetrics().heightPixels;
    }

    /**
     * Area the app draws in, in px.
     */
    public static int getDisplayWidth() {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return mContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static int px2dip(float pxValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest value: 301 px at density 3 gives 100.33
        // + 0.5, which casts to 100.
        return (int) (pxValue / scale + 0.5f);
    }

    public static DisplayMetrics getRealMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics reports the full panel, unlike the resource metrics the display methods
        // use.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
