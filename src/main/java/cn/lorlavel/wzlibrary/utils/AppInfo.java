/*
 * Both getters look up the package's own info through the context kept by SdkInitializer, falling
 * back to "" and 0 when the lookup throws. SdkInitializer.init must have run first, or the context
 * is null.
 */
package cn.lorlavel.wzlibrary.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.lorlavel.wzlibrary.SdkInitializer;

/**
 * Version name and code of the installed package (context from SdkInitializer.init).
 */
public class AppInfo {

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo() {
        Context context = SdkInitializer.getContext();
        try {
            // Flag 0 asks for basic info only, which already holds both version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
