/*
 * Attaching it to a view registers a global layout listener. On each layout pass, the listener
 * measures the bottom of the window's visible frame and, when that value has changed, sets the
 * view's height to it. The listener keeps the object reachable, so assistActivity needs no
 * reference to it. A separate static check reads the system navigation bar setting and then a
 * build property override through reflection.
 */
package cn.lorlavel.wzlibrary.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.reflect.Method;

/**
 * Devices with an on-screen navigation bar: keeps a view's height to the visible frame, so the
 * bar does not cover its bottom.
 */
public class AndroidWorkaround {
    public View mChildOfContent;
    public int usableHeightPrevious;
    public ViewGroup.LayoutParams frameLayoutParams;

    public static void assistActivity(View content) {
        new AndroidWorkaround(content);
    }

    public AndroidWorkaround(View content) {
        mChildOfContent = content;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        // A view without layout params at this point is never resized, because the listener checks
        // for null.
        frameLayoutParams = mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // The previous value starts at 0, so the first layout pass always applies the height.
        // Later passes act only when the visible bottom moves, for example from 1920 to 1800.
        if (usableHeightNow != usableHeightPrevious && frameLayoutParams != null) {
            frameLayoutParams.height = usableHeightNow;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Returns the bottom edge, not the frame height: a frame from 60 to 1800 gives 1800, so
        // the top inset is still counted.
        return r.bottom;
    }

    /**
     * True when the system config shows a navigation bar, unless the build property
     * qemu.hw.mainkeys says the device has hardware keys ("1") or forces the bar ("0").
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }
}
