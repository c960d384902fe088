/*
 * Builds paths for new JPEG picture files. createTmpFile and createCacheTmpFile choose the folder,
 * and newImageFile makes sure that folder exists and builds the name. The file itself is left for
 * the caller to write.
 */
package cn.lorlavel.wzlibrary.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * New (not yet created) picture files with unique names.
 */
public class FileUtil {

    /**
     * In the app's external Pictures dir, or its files dir when there is no external storage.
     */
    public static File createTmpFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return newImageFile(dir);
    }

    /**
     * In the app's cache dir.
     */
    public static File createCacheTmpFile(Context context) {
        return newImageFile(context.getCacheDir());
    }

    public static File newImageFile(File dir) {
        dir.mkdirs();
        // A fixed locale keeps the timestamp digits ASCII whatever the device language.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        // Eight hex characters of a random UUID keep names apart when two are made within the same
        // second.
        return new File(dir, "IMG_" + time + "_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg");
    }
}
