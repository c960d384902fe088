/*
 * Wraps BitmapFactory decoding and Bitmap.compress for files. saveBitmap first makes sure the
 * parent folder exists, then streams the compressed bytes straight into the file.
 */
package cn.lorlavel.wzlibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads a bitmap from a file and writes one to a file.
 */
public class BitmapIoUtils {

    /**
     * Null when the file cannot be decoded.
     */
    public static Bitmap decodeBitmap(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Writes the bitmap in the format and quality given, creating the parent folders. False when
     * writing fails.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The parent is null for a bare file name, which is then resolved against the working
        // directory.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false when it cannot encode. Lossless formats such as PNG ignore
            // quality. The stream is closed on every path, and a failure to close also ends in
            // false.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
