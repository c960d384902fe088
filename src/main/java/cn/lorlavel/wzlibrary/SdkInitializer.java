/*
 * Stores the application context, or the given context when that is null, and sets up
 * FileDownloader with it. getContext returns null until init has run, so init must come first.
 */
package cn.lorlavel.wzlibrary;

import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * Start-up shared by the app and the SDK: keeps the application context and sets up FileDownloader.
 */
public class SdkInitializer {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        FileDownloader.setup(appContext);
    }

    public static Context getContext() {
        return appContext;
    }

    public static FileDownloader getDownloader() {
        return FileDownloader.getImpl();
    }
}
