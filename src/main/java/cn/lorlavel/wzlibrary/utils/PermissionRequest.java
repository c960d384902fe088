/*
 * Created by PermissionHelper.request and configured by the chained setters, after which start
 * runs the request once. Without the setters, the request code is 0 and there are no permissions.
 */
package cn.lorlavel.wzlibrary.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.Arrays;

/**
 * One permission request of an activity. The result reaches the activity's
 * onRequestPermissionsResult, which routes it through PermissionHelper.onRequestPermissionsResult.
 */
public class PermissionRequest {

    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public PermissionRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequest permissions(String... permissions) {
        // The passed array itself is kept, so changing it before start changes the request.
        this.permissions = permissions;
        return this;
    }

    /**
     * When every permission is already held the result is delivered at once as all granted;
     * otherwise the system asks the user.
     */
    public void start() {
        if (PermissionHelper.hasPermissions(activity, permissions)) {
            int[] grantResults = new int[permissions.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            // Called directly, so the activity's handler runs before start returns. With no
            // permissions set, this branch is taken and reports an empty success.
            activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
