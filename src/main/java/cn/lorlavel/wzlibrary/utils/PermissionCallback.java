/*
 * Receives a request's outcome: onSucceed only when nothing was denied, otherwise onFailed with
 * just the denied permissions.
 */
package cn.lorlavel.wzlibrary.utils;

import java.util.List;

/**
 * Result of a permission request, routed by PermissionHelper.onRequestPermissionsResult.
 */
public interface PermissionCallback {

    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
