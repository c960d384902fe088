/*
 * Shows short toasts through a static context. mContext must be set before the first call.
 */
package cn.lorlavel.wzlibrary.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts on the global context set at start (WzSdk.init / the app's onCreate).
 */
public class ToastUtil {
    public static Context mContext;

    public static void showToast(String msg) {
        // makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
