/*
 * Logging entry points switched by the build's DEBUG flag: i and e each check isDebug before
 * handling the message.
 */
package cn.lorlavel.wzlibrary.utils;

import cn.lorlavel.wzlibrary.BuildConfig;

public class Logger {
    public static final boolean isDebug = BuildConfig.DEBUG;
    public static final String TAG = "WzSDK";

    public static void i(final String msg){
        if (isDebug){

        }
    }

    public static void e(final String msg){
        if (isDebug){
            
        }
    }
}
