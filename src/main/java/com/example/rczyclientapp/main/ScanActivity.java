/*
 * Scans QR codes, either from the live camera preview or from one image picked from the album.
 * Both sources go through handleScanResult. A null decode result shows a toast, while any text
 * finishes the activity with the text in RESULT_EXTRA. Camera scanning stops analyzing after its
 * first hit, so only one result is returned.
 */
package com.example.rczyclientapp.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;

import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.utils.AppConstants;
import com.example.rczyclientapp.utils.ColorUtils;
import com.example.rczyclientapp.utils.FlashlightHelper;
import com.example.rczyclientapp.utils.PictureSelectHelper;
import com.example.rczyclientapp.utils.QrCodeDecoder;
import com.google.zxing.Result;
import com.hjq.bar.TitleBar;
import com.king.zxing.ViewfinderView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.rx.rczy.product.R;

import java.util.List;

import com.king.zxing.CameraScan;
import com.king.zxing.DefaultCameraScan;
import com.king.zxing.DecodeConfig;
import com.king.zxing.DecodeFormatManager;
import com.hjq.bar.OnTitleBarListener;
import cn.lorlavel.wzlibrary.utils.PermissionHelper;
import cn.lorlavel.wzlibrary.utils.ToastUtil;
import com.king.zxing.analyze.MultiFormatAnalyzer;

public class ScanActivity extends BaseCompatActivity
    implements CameraScan.OnScanResultCallback {

  public static String RESULT_EXTRA = "RESULT_STRING";

  public TitleBar mTitleBar;
  public PreviewView previewView;
  public CameraScan captureHelper;
  public ViewfinderView viewfinderView;
  public ImageView ivFlash;

  @Override
  public int initLayout() {
    return R.layout.activity_scan;
  }

  @Override
  public void initView() {
    // Looked up directly here as well as through the view binding.
    mTitleBar = findViewById(R.id.mTitleBar);
    mTitleBar.setTitle(R.string.scan_can_title);
    mTitleBar.setRightTitle("相册");
    mTitleBar.setRightColor(ColorUtils.getColor(R.color.white));
    mTitleBar.setRightSize(TypedValue.COMPLEX_UNIT_SP, 15);
    mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
      @Override
      public void onLeftClick(View v) {
        finish();
      }

      @Override
      public void onTitleClick(View v) {

      }

      @Override
      public void onRightClick(View v) {
        // The album opens only when both storage and camera permissions are already held.
        // Otherwise the tap does nothing. The picked image comes back through onActivityResult.
        if (PermissionHelper.hasPermissions(ScanActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
          PictureSelectHelper.getInstance().openAlbum(ScanActivity.this, 1);
        }

      }
    });

    // The analyzer built from this config looks only at QR codes, inside a centered area 80% of
    // the preview's size.
    DecodeConfig config = new DecodeConfig();
    config.setHints(DecodeFormatManager.QR_CODE_HINTS)//只识别二维码
        .setFullAreaScan(false)//不进行全区域识别
        .setAreaRectRatio(0.8f)//识别区域比例
        .setAreaRectVerticalOffset(0)//识别区域垂直方向偏移量
        .setAreaRectHorizontalOffset(0);//识别区域水平方向偏移量
    captureHelper = new DefaultCameraScan(this, previewView);
    captureHelper.setOnScanResultCallback(this);
    captureHelper.setVibrate(true);
    captureHelper.startCamera();
    onCameraStarted();

    // The analyzer carrying the config is attached after startCamera. Vibration is set again in
    // the same chain as touch zoom.
    captureHelper.setVibrate(true)
        .setNeedTouchZoom(true)
        .setAnalyzer(new MultiFormatAnalyzer(config));
  }

  @Override
  public void initData() {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the first picked image is decoded. A null intent or an empty list returns without any
    // message.
    if (requestCode == AppConstants.REQUEST_PHOTO && resultCode == RESULT_OK) {
      if (null == data) return;
      List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
      if (result == null || result.size() <= 0) return;

      String content = QrCodeDecoder.decode(result.get(0).getRealPath());
      handleScanResult(content);
    }
  }

  /**
   * Uses AppConstants.RESULT_SCAN rather than RESULT_OK as the result code, so callers must
   * compare against it.
   */
  public final void finishWithResult(String content) {
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    bundle.putString(RESULT_EXTRA, content);
    intent.putExtras(bundle);
    setResult(AppConstants.RESULT_SCAN, intent);
    finish();
  }

  public void handleScanResult(String result) {
    if (null == result) {
      ToastUtil.showToast("该图片无法识别二维码");
    } else {
      finishWithResult(result);
    }
  }

  @Override
  public boolean onScanResultCallback(Result result) {
    // Stops frame analysis before handling the hit, so later frames cannot produce a second
    // result.
    captureHelper.setAnalyzeImage(false);
    handleScanResult(result.toString());
    return true;
  }

  public void onCameraStarted() {
    FlashlightHelper.setup(this);
  }
}
