// Stand-in for the JPush core SDK's JCollectionAuth (data collection consent); not served here.
// Plain: it only keeps the last value it was given.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {

    public static boolean auth;

    public static void setAuth(Context context, boolean enable) {
        // Only stores the flag, whereas in the JPush SDK this consent decides whether it may
        // collect data.
        auth = enable;
    }
}
