// Stand-in for the JPush push service SDK's JPushInterface; not served here. Plain: it only keeps
// the last values it was given.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static boolean debugMode;
    public static boolean initialized;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Only sets the flag, whereas the JPush SDK's init starts its push service and registers the
     * device.
     */
    public static void init(Context context) {
        initialized = true;
    }
}
