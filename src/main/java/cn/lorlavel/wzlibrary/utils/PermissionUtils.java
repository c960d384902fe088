/*
 * Sends the user to system settings after a permission is refused. showPeimissionDialog keeps one
 * shared static BaseDialog, cancelling any earlier one before building a new one. The dialog's
 * positive button closes it and calls startAppSettingActivity for this app's details page.
 * startAppLocationServiceActivity opens the location settings screen instead.
 */
package cn.lorlavel.wzlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import cn.lorlavel.wzlibrary.ui.BaseDialog;

public class PermissionUtils {
    public static BaseDialog baseDialog = null;

    public static void showPeimissionDialog(Context context){
        // Dropping the previous dialog first means at most one is tracked in the static field.
        if (baseDialog != null){
            baseDialog.cancel();
            baseDialog = null;
        }
        BaseDialog.Builder mBuilder = new BaseDialog.Builder(context);
        mBuilder.setCancelable(true);
        mBuilder.setNegativeBtnShow(true);
        mBuilder.setMessage("权限被拒绝，是否需要去设置权限页面");
        mBuilder.setPositiveButton("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.cancel();
                // The cast requires the passed Context to be an Activity, otherwise it throws
                // ClassCastException.
                PermissionUtils.startAppSettingActivity((Activity) context);
            }
        });

        baseDialog = mBuilder.create();
        baseDialog.show();

    }

    public static void startAppSettingActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri_scheme = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri_scheme);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // 设置页面不保留在历史栈中
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // 设置页面不显示在最近任务列表中
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Request code 200 comes back to the activity's onActivityResult when the user leaves
        // settings.
        activity.startActivityForResult(intent, 200);
    }

    public static void startAppLocationServiceActivity(Activity activity){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
