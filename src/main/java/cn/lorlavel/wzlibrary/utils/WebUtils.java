/*
 * Turns on, for one WebView, the script, storage, file-access, layout and encoding settings the H5
 * pages rely on.
 */
package cn.lorlavel.wzlibrary.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings every H5 WebView of the app and SDK needs.
 */
public class WebUtils {

    /**
     * JavaScript, DOM storage and database, file access (also from file URLs), mixed content,
     * wide view port, UTF-8, no text zoom. Remote debugging when the app is debuggable.
     */
    public static void setWeb(WebView webView, Activity activity) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets page scripts call window.open without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setUseWideViewPort(true);
        // Together with the wide view port, pages start zoomed out so their full width fits the
        // screen.
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Fixed at 100 so the system font-size setting does not rescale page text.
        settings.setTextZoom(100);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Mixed content mode exists only from API 21 (Lollipop), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Reads FLAG_DEBUGGABLE of the app, so a build that is not debuggable keeps remote
        // debugging off; the call is static and applies to every WebView in the process, not just
        // this one.
        WebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
