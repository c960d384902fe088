/*
 * Shows whether camera, photo and location permissions are granted and lets the user act on each
 * row. Labels are refreshed from the real permission state in initData and on every onResume. The
 * three granted flags are set only by permissionCallback, after a request made from onClick. While
 * a flag is false, a tap requests the permission; once it is true, a tap opens the app's settings
 * page.
 */
package com.example.rczyclientapp.main;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.utils.AppConstants;
import com.example.rczyclientapp.utils.ColorUtils;
import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import java.util.List;

import cn.lorlavel.wzlibrary.utils.PermissionCallback;
import cn.lorlavel.wzlibrary.utils.PermissionHelper;
import cn.lorlavel.wzlibrary.utils.PermissionRequest;
import cn.lorlavel.wzlibrary.utils.PermissionUtils;

public class SystemSettingViewController extends BaseCompatActivity {

  public TitleBar mTitleBar;
  public TextView locationSetTv;
  public TextView cameraSetTv;
  public TextView photoSetTv;
  /**
   * All three flags start false and change only in permissionCallback. Until a request completes,
   * a tap on that row requests the permission again.
   */
  public boolean locationGranted;
  public boolean cameraGranted;
  public boolean photoGranted;

  @Override
  public int initLayout() {
    return R.layout.activity_system_set;
  }

  @Override
  public void initView() {
    mTitleBar.setTitle(R.string.set_system_str);
    closeActivity(mTitleBar);
  }

  @Override
  public void initData() {
    // Renders the three labels from the permissions currently held, without touching the granted
    // flags.
    updateStatusText(cameraSetTv, PermissionHelper.hasPermissions(this, Manifest.permission.CAMERA));
    updateStatusText(photoSetTv, PermissionHelper.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE));
    updateStatusText(locationSetTv, PermissionHelper.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION));
  }

  /**
   * rl_one handles location, rl_two camera and rl_three photo. Each request code must match the
   * one checked in permissionCallback for the result to reach the right row.
   */
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.rl_one:
        if (locationGranted) {
          openAppDetailSettings(this);
        } else {
          PermissionRequest request = PermissionHelper.request(this);
          request.setRequestCode(AppConstants.REQUEST_LOCATION);
          request.permissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
          request.start();
        }
        break;
      case R.id.rl_two:
        if (cameraGranted) {
          openAppDetailSettings(this);
        } else {
          PermissionRequest request = PermissionHelper.request(this);
          request.setRequestCode(AppConstants.REQUEST_CAMERA);
          request.permissions(new String[]{Manifest.permission.CAMERA});
          request.start();
        }
        break;
      case R.id.rl_three:
        if (photoGranted) {
          openAppDetailSettings(this);
        } else {
          PermissionRequest request = PermissionHelper.request(this);
          request.setRequestCode(AppConstants.REQUEST_PHOTO);
          request.permissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
          request.start();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Hands the result to PermissionHelper, which reports back through permissionCallback with the
    // original request code.
    PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults,
        permissionCallback);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-read on each resume, so changes made on the settings screen show when the user returns.
    // Only the labels change, not the flags.
    updateStatusText(cameraSetTv, PermissionHelper.hasPermissions(this, Manifest.permission.CAMERA));
    updateStatusText(photoSetTv, PermissionHelper.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE));
    updateStatusText(locationSetTv, PermissionHelper.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION));
  }

  // 点击一次请求一次权限的回调
  public PermissionCallback permissionCallback = new PermissionCallback() {
    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
      if (requestCode == AppConstants.REQUEST_CAMERA) {
        cameraGranted = true;
        updateStatusText(cameraSetTv, true);
      } else if (requestCode == AppConstants.REQUEST_PHOTO) {
        photoGranted = true;
        updateStatusText(photoSetTv, true);
      } else if (requestCode == AppConstants.REQUEST_LOCATION) {
        locationGranted = true;
        updateStatusText(locationSetTv, true);
      }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
      if (requestCode == AppConstants.REQUEST_CAMERA) {
        cameraGranted = false;
        updateStatusText(cameraSetTv, false);
      } else if (requestCode == AppConstants.REQUEST_PHOTO) {
        photoGranted = false;
        updateStatusText(photoSetTv, false);
      } else if (requestCode == AppConstants.REQUEST_LOCATION) {
        locationGranted = false;
        updateStatusText(locationSetTv, false);
      }
      // After a denial, if any denied permission is marked as always denied, the system dialog can
      // no longer be shown, so the app settings page opens instead.
      if (PermissionHelper.hasAlwaysDeniedPermission(SystemSettingViewController.this, deniedPermissions)) {
        openSystemPermissionSettings();
      }
    }
  };


  /**
   * This method and openSystemPermissionSettings both open the app's settings page through the
   * same call.
   */
  public final void openAppDetailSettings(final Activity content) {
    PermissionUtils.startAppSettingActivity(this);

  }


  public final void openSystemPermissionSettings() {
    PermissionUtils.startAppSettingActivity(this);
  }


  /**
   * true shows "已开启" in remind3_bg_color; false shows "去设置" in text2_color.
   */
  public final void updateStatusText(TextView textView, boolean gain) {
    textView.setText(gain ? "已开启" : "去设置");
    textView.setTextColor(ColorUtils.getColor(gain ? R.color.remind3_bg_color : R.color.text2_color));
  }
}
