/*
 * Downloads a zipped resource bundle with FileDownloader, shows its progress in a dialog, and
 * unpacks it into a directory keyed by the app's version name and code. startDownload creates and
 * starts the task, and the listener's blockComplete hands the finished archive to unZipFile.
 * unZipFile keeps only entries whose canonical path stays under the target directory, then deletes
 * the archive and posts UpdateFinishEvent on EventBus. The shared instance holds the last task,
 * its id and its file name, so a second startDownload overwrites them. Error and pause both delete
 * the partial file and the target file, leaving nothing on disk to resume from.
 */
package cn.lorlavel.wzlibrary.utils;

import android.app.Activity;
import android.text.TextUtils;

import cn.lorlavel.wzlibrary.SdkInitializer;
import cn.lorlavel.wzlibrary.bridge.AppH5Config;
import cn.lorlavel.wzlibrary.model.UpdateFinishEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.greenrobot.eventbus.EventBus;

public class ZipFileUtils {
    /**
     * Eager singleton: getInstance returns this same object, so the fields below are shared by
     * every caller.
     */
    public static ZipFileUtils instance = new ZipFileUtils();
    public BaseDownloadTask singleTask;
    public int singleTaskId = 0;
    /**
     * fileName is set in blockComplete from the name FileDownloader resolved, because setPath is
     * given a directory rather than a file.
     */
    public String fileName, downloadUrl;
    public String TAG = "ZipFileUtils";

    public static ZipFileUtils getInstance() {
        return instance;
    }
    /**
     * Static copy of the last completed archive name, written in blockComplete together with
     * fileName.
     */
    public static String loadFileName = "";
    /**
     * Extracts every entry of zipFile under descDir, skipping any entry whose resolved path leaves
     * descDir, and writes files through getRealFileName. The archive is deleted whether extraction
     * succeeds or fails, but UpdateFinishEvent is posted only on success.
     */
    private void unZipFile(File zipFile, String descDir) {
        try (ZipFile zf = new ZipFile(zipFile)) {
            File baseDir = new File(descDir);
            for (Enumeration entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                if (entry.isDirectory()) {   //目录
                    String mkdirPath = descDir + File.separator + entry.getName();
                    // The path's bytes, taken as ISO-8859-1, are reinterpreted as GB2312, so names
                    // stored in that encoding come out readable. The whole path, descDir included,
                    // goes through this conversion.
                    mkdirPath = new String(mkdirPath.getBytes("8859_1"), "GB2312");
                    File dir = new File(mkdirPath);
                    if (!isInsideDir(baseDir, dir)) {
                        continue;
                    }
                    // mkdir creates only the last level, so it returns false when the parent is
                    // missing; for files, getRealFileName creates the parents itself.
                    dir.mkdir();
                    continue;
                }
                // Checked first on the raw entry name and again below on the re-encoded one,
                // because the GB2312 conversion can change the path's segments.
                if (!isInsideDir(baseDir, new File(descDir, entry.getName()))) {
                    continue;
                }
                // getRealFileName already creates the entry's parent directories before the
                // containment check below runs.
                File targetFile = getRealFileName(descDir, entry.getName());
                if (!isInsideDir(baseDir, targetFile)) {
                    continue;
                }
                String entryMessage = "---->getRealFileName(folderPath,ze.getName()): " + getRealFileName(descDir, entry.getName()).getPath() + "  name:" + getRealFileName(descDir, entry.getName()).getName();
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(targetFile));
                     InputStream in = new BufferedInputStream(zf.getInputStream(entry))) {
                    int c;
                    // Copies in 1024-byte chunks. read returns -1 at the end of the entry, and c
                    // can be below 1024 on the last chunk.
                    byte[] buffer = new byte[1024];
                    while ((c = in.read(buffer, 0, 1024)) != -1) {
                        out.write(buffer, 0, c);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed extraction is no update: the archive goes, and the page is not restarted.
            deleteDir(zipFile);
            return;
        }
        deleteDir(zipFile);
        EventBus.getDefault().post(new UpdateFinishEvent());
    }

    /**
     * Compares canonical paths, which resolve .. and symlinks. Appending the separator stops a
     * sibling prefix from matching: with base /data/up and file /data/update/a the result is
     * false, because /data/update/a does not start with /data/up/.
     */
    private boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    /**
     * Deletes a file or a directory tree depth-first, removing children before their parent
     * because File.delete fails on a non-empty directory. A missing path is a no-op, and a null
     * listFiles result only tries to delete the directory itself.
     */
    public void deleteDir(File dir) {
        if (!dir.exists()) return;
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if(files == null || files.length == 0){
                dir.delete();
                return;
            }
            for (int i = 0; i < files.length; i++)
                deleteDir(files[i]);
        }
        dir.delete();
    }

    /**
     * Maps a slash-separated entry name to a File under baseDir, re-encoding every segment from
     * ISO-8859-1 bytes to GB2312 and creating the parent directories. For "js/app/main.js" it
     * makes baseDir/js/app and returns baseDir/js/app/main.js. A one-segment name such as
     * "index.html" skips this branch and returns baseDir itself. A failed conversion keeps the
     * segment unchanged.
     */
    public File getRealFileName(String baseDir, String absFileName) {
        String[] dirs = absFileName.split("/");
        File ret = new File(baseDir);
        String substr = null;
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                substr = dirs[i];
                try {
                    substr = new String(substr.getBytes("8859_1"), "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ret = new File(ret, substr);

            }
            if (!ret.exists())
                ret.mkdirs();
            substr = dirs[dirs.length - 1];
            try {
                substr = new String(substr.getBytes("8859_1"), "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ret = new File(ret, substr);
            return ret;
        }
        return ret;
    }

    /**
     * Starts downloading url into the native save directory. activity hosts the progress dialog,
     * and progress updates are posted to its UI thread.
     */
    public void startDownload(final String url, final Activity activity) {
        final String saveZipFilePath = AppH5Config.getNativeSavePath();
        final BaseDownloadTask task = SdkInitializer.getDownloader().create(url);
        // true marks the path as a directory, so FileDownloader takes the file name from the
        // server; blockComplete reads it back with getFilename.
        task.setPath(saveZipFilePath, true);
        // Progress callbacks arrive at least 300 ms apart and at most 400 times over the whole
        // download.
        task.setCallbackProgressMinInterval(300);
        task.setCallbackProgressTimes(400);
        task.setListener(new FileDownloadSampleListener() {
            @Override
            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);
                HProgressDialogUtils.showHorizontalProgressDialog(activity, "正在下载资源包", false);
            }

            @Override
            public void progress(BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
                // The percentage is truncated to an int: 512 of 2048 bytes gives 0.25 * 100 = 25.
                // The dialog update is posted to the activity's UI thread.
                final int progress = (int) (soFarBytes * 1.0 / totalBytes * 100);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HProgressDialogUtils.setProgress(progress);
                    }
                });
                super.progress(task, soFarBytes, totalBytes);
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                HProgressDialogUtils.cancel();
                // Only what this download wrote goes; bundles extracted under updateFile stay.
                if (!TextUtils.isEmpty(task.getTargetFilePath())) {
                    deleteDir(new File(FileDownloadUtils.getTempPath(task.getTargetFilePath())));
                    deleteDir(new File(task.getTargetFilePath()));
                }
                super.error(task, e);
            }

            @Override
            public void warn(BaseDownloadTask task) {
                super.warn(task);
            }

            @Override
            public void completed(BaseDownloadTask task) {
                HProgressDialogUtils.cancel();
                super.completed(task);
            }

            @Override
            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
                if (!TextUtils.isEmpty(task.getTargetFilePath())) {
                    deleteDir(new File(FileDownloadUtils.getTempPath(task.getTargetFilePath())));
                    deleteDir(new File(task.getTargetFilePath()));
                }
            }

            @Override
            public void blockComplete(BaseDownloadTask task) {
                fileName = task.getFilename();
                loadFileName = fileName;
                HProgressDialogUtils.cancel();
                // With version name 1.2 and code 5, the bundle is unpacked into the save path
                // under updateFile/1.2/5, so each app version gets its own directory. Extraction
                // runs inside this callback, before super.blockComplete returns.
                String updateFileDir = AppInfo.getVersionName() + "/" + AppInfo.getVersionCode();
                unZipFile(new File(saveZipFilePath + "/" + fileName), saveZipFilePath + "/updateFile/" + updateFileDir);
                super.blockComplete(task);
            }
        });
        // start returns the id FileDownloader assigned. Both values are replaced on every call.
        singleTask = task;
        singleTaskId = singleTask.start();
    }
}
