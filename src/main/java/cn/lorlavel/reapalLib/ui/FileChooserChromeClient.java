/*
 * Answers a web page's file request in two steps. First it checks the camera and storage
 * permissions. Then it launches a chooser offering a content pick plus a camera capture into a
 * fresh cache file. The pending callback and the camera target URI stay in fields, so the hosting
 * activity can answer the page when REQUEST_FILE_CHOOSER returns. If a permission is missing, it
 * requests the permissions under REQUEST_PERMISSION instead and answers the page at once with
 * null.
 */
package cn.lorlavel.reapalLib.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Answers the wallet page's file input: gallery pick or camera capture. The activity hands the
 * result back through filePathCallback (picked URI, cameraUri, or null).
 */
public class FileChooserChromeClient extends WebChromeClient {
    public static final int REQUEST_PERMISSION = 600;
    public static final int REQUEST_FILE_CHOOSER = 601;
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public ValueCallback<Uri[]> filePathCallback;
    public Uri cameraUri;
    public Context context;

    public FileChooserChromeClient(Activity activity) {
        this.context = activity;
    }

    public static void onPermissionDenied(Context context) {
        Toast.makeText(context, "请在设置中开启相机和存储权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // An earlier request still waiting is answered with null before the new one replaces it,
        // so no callback is left pending.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = null;
        Activity activity = (Activity) context;
        for (String permission : PERMISSIONS) {
            // One missing permission is enough to request all three and answer the page with null;
            // after granting, the user has to pick again.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_PERMISSION);
                callback.onReceiveValue(null);
                return true;
            }
        }
        filePathCallback = callback;
        // The timestamped name gives each capture its own file. The provider authority is the
        // package name plus ".fileprovider", which must match the manifest's FileProvider entry.
        File file = new File(context.getCacheDir(), "rb_camera_" + System.currentTimeMillis() + ".jpg");
        cameraUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        String[] types = params == null ? null : params.getAcceptTypes();
        pick.setType(types != null && types.length > 0 && !types[0].isEmpty() ? types[0] : "image/*");
        Intent chooser = Intent.createChooser(pick, "选择文件");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        activity.startActivityForResult(chooser, REQUEST_FILE_CHOOSER);
        return true;
    }
}
