/*
 * Keeps one ACache per directory path in a process-wide map. Each ACache stores one string per
 * key, as a UTF-8 file named after the key's hashCode. get always resolves the same subfolder of
 * the app cache, so repeated calls share one instance and its lock, and put and getAsString are
 * synchronized on it.
 */
package cn.lorlavel.wzlibrary.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Small key/value cache: one file per key under the app cache dir ("ACache").
 */
public class ACache {
    public static final Map<String, ACache> instances = new HashMap<>();
    public File cacheDir;

    public ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        ACache cache = instances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    public File keyFile(String key) {
        // The file name is the decimal hashCode; for example, key "a" is stored in file "97".
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, String value) {
        // Recreates the folder in case it was cleared since construction; a write failure is only
        // logged.
        cacheDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(keyFile(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when nothing is stored under the key.
     */
    public synchronized String getAsString(String key) {
        File file = keyFile(key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // Loops because one read may return fewer bytes than asked. If the file ends early the
            // loop stops, and only the bytes actually read are decoded.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
