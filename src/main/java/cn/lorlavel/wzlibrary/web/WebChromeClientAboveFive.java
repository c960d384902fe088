/*
 * Handles file selection on WebView's onShowFileChooser path by offering a gallery pick and a
 * camera capture in one chooser. When the camera and read-storage permissions are granted, it
 * stores the callback, prepares a photo Uri under Pictures and starts the chooser with
 * FILECHOOSER_RESULTCODE. Otherwise it requests the permissions and declines the request.
 * onActivityResult passes the result to chooseAbove, which answers the stored callback once and
 * then clears it.
 */
package cn.lorlavel.wzlibrary.web;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cn.lorlavel.wzlibrary.utils.PermissionHelper;
import cn.lorlavel.wzlibrary.utils.PermissionRequest;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class WebChromeClientAboveFive extends BaseWebChromeClient {
    public Activity mActivity;
    public static final int WEBREQUESTCODE = 109;
    /**
     * The camera is told to write its photo here. chooseAbove returns this Uri when the result
     * carries no data Uri.
     */
    public Uri imageUri;
    public ValueCallback<Uri[]> mUploadCallbackAboveFive;

    public WebChromeClientAboveFive(Activity activity) {
        mActivity = activity;
    }

    private void updatePhotos() {
        // 该广播即使多发（即选取照片成功时也发送）也没有关系，只是唤醒系统刷新媒体文件
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        mActivity.sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        // requestCode is not checked; results are dropped only when no chooser is pending.
        if (mUploadCallbackAboveFive == null)
            return;
        chooseAbove(resultCode, intent);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Only CAMERA and READ_EXTERNAL_STORAGE are checked here, although the request below also
        // asks for WRITE_EXTERNAL_STORAGE.
        if (PermissionHelper.hasPermissions(mActivity, Manifest.permission.CAMERA) && PermissionHelper.hasPermissions(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            mUploadCallbackAboveFive = filePathCallback;
            String path = Environment.getExternalStorageDirectory() + File.separator
                    + Environment.DIRECTORY_PICTURES + File.separator;
            // hh is the 12-hour field, so the name is IMG_ followed by year, month and day, an
            // underscore, then hour, minute and second, with no AM/PM marker.
            String name = "IMG_" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

            File file = new File(path + name);
            imageUri = Uri.fromFile(file);
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Create the chooser
            Intent chooserIntent = Intent.createChooser(pickIntent, "选择操作");
            // Put the extra intent to chooser
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{takePhotoIntent});

            // start intent chooser activity
            mActivity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
            return true;
        } else {
            // No callback is stored on this path. Returning false hands the request back to
            // WebView's default handling, so this client never calls filePathCallback for it.
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            PermissionRequest permissionRequest = PermissionHelper.request(mActivity);
            permissionRequest.setRequestCode(WEBREQUESTCODE);
            permissionRequest.permissions(permissions);
            permissionRequest.start();
            return false;
        }
    }

    /**
     * 处理选择图片或拍照的返回结果
     */
    private void chooseAbove(int resultCode, Intent intent) {
        // On RESULT_OK the media scanner is told about imageUri before the callback is answered. A
        // data Uri means a gallery pick. A missing intent or missing data means the camera wrote
        // to imageUri, so that Uri is returned instead.
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();// 在这里更新
            if (intent != null) {
                Uri result = intent.getData();
                if (result != null) {
                    Uri[] results = new Uri[]{result};
                    mUploadCallbackAboveFive.onReceiveValue(results);

                } else {
                    // The camera saved the photo to imageUri and returned an intent without data.
                    mUploadCallbackAboveFive.onReceiveValue(new Uri[]{imageUri});
                }
            } else {
                String resultString = "自定义结果：" + imageUri.toString();
                mUploadCallbackAboveFive
                        .onReceiveValue(new Uri[]{imageUri});
            }

        } else {
            // Cancellation is reported as null, which WebView treats as no file chosen.
            mUploadCallbackAboveFive.onReceiveValue(null);
        }
        // Cleared so that onActivityResult ignores later results until the next chooser stores a
        // new callback.
        mUploadCallbackAboveFive = null;
    }
}
