/*
 * request starts a PermissionRequest builder. The activity then passes its
 * onRequestPermissionsResult arguments to onRequestPermissionsResult here, which splits them into
 * granted and denied lists for a PermissionCallback. hasPermissions and hasAlwaysDeniedPermission
 * are plain checks against the current grant state, usable before asking or after a denial.
 */
package cn.lorlavel.wzlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks, requests (PermissionRequest) and the routing of their results.
 */
public class PermissionHelper {

    public static PermissionRequest request(Activity activity) {
        return new PermissionRequest(activity);
    }

    /**
     * Stops at the first permission not granted. An empty list counts as all granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when one of the permissions is denied and the system will no longer ask for it (no
     * rationale is to be shown).
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        // The rationale check is also false for a permission never asked for, so pass only
        // permissions that were just denied.
        for (String permission : deniedPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls onSucceed with the permissions when all were granted, else onFailed with the denied
     * ones.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching result counts as denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Example: [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED] gives onFailed with
        // [RECORD_AUDIO]. Empty arrays give onSucceed with an empty list.
        if (denied.isEmpty()) {
            callback.onSucceed(requestCode, granted);
        } else {
            callback.onFailed(requestCode, denied);
        }
    }
}
