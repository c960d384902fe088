/*
 * Runs an update as a chain. showUpdateDialog offers it, and autoUpdate downloads the APK with
 * FileDownloader while a progress dialog tracks it. On completion the path is stored in apkPath
 * and installApk is called. State lives in static fields, so at most one update dialog and one
 * last APK path exist at a time. installApk may stop at the install permission settings, leaving
 * the caller to call it again on return.
 */
package cn.lorlavel.wzlibrary.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import cn.lorlavel.wzlibrary.Constants;
import cn.lorlavel.wzlibrary.SdkInitializer;
import cn.lorlavel.wzlibrary.model.AppVersion;
import cn.lorlavel.wzlibrary.ui.BaseDialog;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;

import java.io.File;

/**
 * App update: the dialog, the APK download (FileDownloader) and the install intent.
 */
public class AppUpdateUtils {
    public static final String APK_NAME = "app_update.apk";
    public static BaseDialog updateDialog;
    /**
     * Path of the last downloaded APK; null until a download completes.
     */
    public static String apkPath;

    /**
     * "Update" downloads and installs appVersion.downloadUrl. A version that is not compulsory
     * also gets "later", which closes the dialog and calls onCancel; a compulsory one cannot be
     * closed.
     */
    public static void showUpdateDialog(Activity activity, AppVersion appVersion, View.OnClickListener onCancel) {
        // An open dialog is cancelled first, so repeated checks never stack dialogs.
        if (updateDialog != null) {
            updateDialog.cancel();
            updateDialog = null;
        }
        BaseDialog.Builder builder = new BaseDialog.Builder(activity);
        builder.setTitle("发现新版本 V" + appVersion.version);
        builder.setMessage(TextUtils.isEmpty(appVersion.content) ? "是否立即更新？" : appVersion.content);
        builder.setCancelable(!appVersion.isCompulsion);
        builder.setNegativeBtnShow(!appVersion.isCompulsion);
        builder.setPositiveButton("立即更新", v -> {
            // The lambda reads the static field at click time; by then it holds this dialog,
            // because the field is assigned before show.
            updateDialog.dismiss();
            autoUpdate(appVersion.downloadUrl, activity);
        });
        if (!appVersion.isCompulsion) {
            builder.setNegativeButton("以后再说", v -> {
                updateDialog.cancel();
                onCancel.onClick(v);
            });
        }
        updateDialog = builder.create();
        updateDialog.show();
    }

    /**
     * Downloads the APK at url with a progress dialog, then starts the install.
     */
    public static void autoUpdate(String url, Activity activity) {
        // Uses the app-specific downloads folder, falling back to the internal cache dir when that
        // folder is unavailable.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        File apkFile = new File(dir, APK_NAME);
        BaseDownloadTask task = SdkInitializer.getDownloader().create(url);
        // false marks the path as a file, not a directory. With forced re-download, a file left by
        // an earlier run is downloaded again rather than reused.
        task.setPath(apkFile.getAbsolutePath(), false);
        task.setForceReDownload(true);
        // Progress callbacks arrive at most every 300 ms, limiting dialog updates.
        task.setCallbackProgressMinInterval(300);
        task.setListener(new FileDownloadSampleListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                HProgressDialogUtils.showHorizontalProgressDialog(activity, "正在下载新版本", false);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // An unknown total gives no update. 100L keeps the multiplication in long:
                // 30,000,000 of 60,000,000 bytes gives 50 instead of overflowing int.
                if (totalBytes > 0) {
                    HProgressDialogUtils.setProgress((int) (soFarBytes * 100L / totalBytes));
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                HProgressDialogUtils.cancel();
                // The task's target path is the apkFile path set above.
                apkPath = task.getTargetFilePath();
                installApk(activity);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                HProgressDialogUtils.cancel();
                ToastUtil.showToast("下载失败，请稍后重试");
            }
        });
        task.start();
    }

    /**
     * Opens the installer on the downloaded APK. From O on, without the right to install
     * packages, the settings page for it opens first (result under
     * Constants.APP_INSTALL_REQUEST_CODE, after which the caller calls this again).
     */
    public static void installApk(Activity activity) {
        if (apkPath == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            Intent settings = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(settings, Constants.APP_INSTALL_REQUEST_CODE);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FileUriConverter turns the file into a URI, and the read grant lets the installer open
        // it. NEW_TASK starts the installer in its own task.
        intent.setDataAndType(FileUriConverter.fileToUri(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
