/*
 * Builds the URL the web view opens. A downloaded H5 bundle, stored under the app's files
 * directory and keyed by version name and code, wins when its index.html exists; otherwise debug
 * mode picks the development site and release mode the production site. getAppH5Url adds screen
 * insets as a query string, and the protocol routers append a page route to the same base.
 */
package cn.lorlavel.wzlibrary.bridge;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import cn.lorlavel.wzlibrary.WzSdk;
import cn.lorlavel.wzlibrary.utils.AppInfo;
import cn.lorlavel.wzlibrary.utils.ScreenUtil;
import cn.lorlavel.wzlibrary.utils.StatusBarUtils;

import java.io.File;

public class AppH5Config {

    // 内部测试地址
    public static final String APP_H5_URL_DEV    = "http://203.0.113.8:9999/oiltax-sdk-h5/#/";
    // 正式环境地址
    public static final String APP_H5_URL_PRP    = "https://h5.sample-service.example/sdk/#/";

    public static String getAppH5Url(Context context){
        // 获取状态栏高度
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
        // 获取安全底部高度
        int bottomBarHeight = StatusBarUtils.getNavigationBarHeightIfRoom(context);
        bottomBarHeight = 0;
        // The query is appended after the "#" or "#/" base, so it sits inside the fragment; the
        // production base, for example, gives "#/?statusHeight=...".
        return getH5Path() + "?statusHeight=" + ScreenUtil.px2dip(statusBarHeight) + "&safetyBottom=" + bottomBarHeight;
    }

    public static String getH5Path() {
        String h5LocalPath = getNativeH5File();
        File h5File = new File(h5LocalPath);
        String h5Path;
        if (h5File.exists()){
            Uri uri = Uri.fromFile(h5File);
            // The trailing "#" makes the page's route start after the hash, as it does with the
            // remote bases.
            h5Path = uri.toString() + "#";
            return h5Path;
        }

        // 是否加载中转页URL
        boolean isDivert = Boolean.parseBoolean("true");

        if (isDivert){
            h5Path = WzSdk.isDebug() ? APP_H5_URL_DEV : APP_H5_URL_PRP;
        }else {
            h5Path = "file:///android_asset/h5/index.html#";
        }
        return h5Path;
    }

    public static String getNativeH5File(){
        String versionDir = AppInfo.getVersionName() + "/" + AppInfo.getVersionCode();
        String h5FileDir = getNativeSavePath() + "/updateFile/" + versionDir;
        // With version name 1.2.0 and code 12, the file is <save
        // path>/updateFile/1.2.0/12/oilTaxH5Build/index.html.
        String filePath = h5FileDir + "/oilTaxH5Build/index.html";
        return filePath;
    }

    public static String getNativeSavePath() {
        // External app storage is used only when its directory exists, storage is mounted and the
        // external storage root reports free space above zero; otherwise the internal files
        // directory is used.
        boolean sdCardExist = (WzSdk.getApplicationContext().getExternalFilesDir("") != null) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && (Environment.getExternalStorageDirectory().getFreeSpace() > 0);
        File dir;
        if (sdCardExist){
            dir = WzSdk.getApplicationContext().getExternalFilesDir("");
        }else{
            dir = WzSdk.getApplicationContext().getFilesDir();
        }

        return dir.getAbsolutePath() + File.separator + "horizon" + File.separator + "MyFolder";
    }


    /**
     * webPath is already URL-encoded (%2F is "/"), while title is passed unencoded. The route
     * follows the hash with one "/", whether the base ends in "#" or "#/".
     */
    public static String getUserProtocolRouter() {
        // replaceFirst drops one trailing "/", so a base ending in "#/" becomes "#" before the
        // route is joined.
        String pathUrl = getH5Path().replaceFirst("/$", "") + "/pages/home/web?webPath=%2Fstatic%2Fhtml%2Fservice.html&title=示例平台服务协议";
        return pathUrl;
    }


    /**
     * Built the same way as the user protocol route, but pointing at privacy.html.
     */
    public static String getPrivacyProtocolRouter() {
        String pathUrl = getH5Path().replaceFirst("/$", "") + "/pages/home/web?webPath=%2Fstatic%2Fhtml%2Fprivacy.html&title=示例平台隐私政策";
        return pathUrl;
    }
}
