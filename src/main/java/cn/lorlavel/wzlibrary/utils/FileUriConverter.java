/*
 * uriToFile tries cheap mappings before copying. A file URI maps directly, and a URI of this app's
 * FileProvider is mapped back through providerRoot. Other content URIs try the media data column,
 * and only after that is the content streamed into a new cache file. fileToUri goes the other way.
 * Both read the package name through SdkInitializer.getContext(). The root names in providerRoot
 * must match the provider's path configuration for the two directions to agree.
 */
package cn.lorlavel.wzlibrary.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import cn.lorlavel.wzlibrary.SdkInitializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Converts between files and URIs; content URIs of files go through the app's FileProvider
 * (authority "<package>.fileprovider").
 */
public class FileUriConverter {

    public static Uri fileToUri(File file) {
        Context context = SdkInitializer.getContext();
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured roots.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * A file URI gives its file, a URI of the app's FileProvider the file it stands for; another
     * content URI gives the file named in its data column, or else a copy of its content in the
     * cache folder. Null when it cannot be read.
     */
    public static File uriToFile(Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Context context = SdkInitializer.getContext();
        // At least two segments are needed: the root name and a path under it.
        if ((context.getPackageName() + ".fileprovider").equals(uri.getAuthority()) && uri.getPathSegments().size() > 1) {
            File root = providerRoot(context, uri.getPathSegments().get(0));
            if (root != null) {
                // Example: path "/cache/img/a.jpg" has first segment "cache" of length 5.
                // substring(7) leaves "img/a.jpg", which is resolved under getCacheDir(). getPath
                // is already decoded.
                return new File(root, uri.getPath().substring(uri.getPathSegments().get(0).length() + 2));
            }
        }
        ContentResolver resolver = context.getContentResolver();
        // Many providers lack the data column or refuse the query. Any failure here just falls
        // through to copying.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && cursor.getString(index) != null) {
                    File file = new File(cursor.getString(index));
                    // A path that does not exist on disk, whether stale or inaccessible, also
                    // falls through to the copy.
                    if (file.exists()) return file;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getName drops any slashes in the segment, so the copy always lands directly in
        // uri_files.
        String name = uri.getLastPathSegment() == null ? "content" : new File(uri.getLastPathSegment()).getName();
        // The millisecond prefix keeps copies of equally named content apart. Nothing in this
        // class deletes the copies.
        File copy = new File(new File(context.getCacheDir(), "uri_files"), System.currentTimeMillis() + "_" + name);
        copy.getParentFile().mkdirs();
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return copy;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The folder of a root name of res/xml/file_paths.xml (each with path ".").
     */
    private static File providerRoot(Context context, String name) {
        // Unknown names give null, so uriToFile falls back to the query and the copy.
        switch (name) {
            case "external":
                return Environment.getExternalStorageDirectory();
            case "external_files":
                return context.getExternalFilesDir(null);
            case "cache":
                return context.getCacheDir();
            case "files":
                return context.getFilesDir();
            case "external_cache":
                return context.getExternalCacheDir();
            default:
                return null;
        }
    }
}
