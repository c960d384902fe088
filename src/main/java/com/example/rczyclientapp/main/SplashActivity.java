/*
 * Shows the launch screen and gates startup on privacy consent stored in SpUtils. When consent was
 * given earlier, push, location and WzSdk initialization run at once, followed by goToMain.
 * Otherwise the privacy dialog is shown: agreeing stores the flag and runs the same steps, while
 * declining closes the app's task.
 */
package com.example.rczyclientapp.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import cn.lorlavel.wzlibrary.WzSdk;

import com.amap.api.location.AMapLocationClient;
import com.example.rczyclientapp.MainActivity;
import com.example.rczyclientapp.dialog.PricityDialog;
import com.example.rczyclientapp.utils.AppConstants;
import com.example.rczyclientapp.utils.SpUtils;
import com.rx.rczy.product.R;

public class SplashActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);

    // A missing key is assumed to read as false, which shows the dialog.
    if (!SpUtils.getInstance().getBoolean(AppConstants.PRIVACY_AGREED_KEY)) {

      showPrivacyDialog();

    } else {
      //极光推送初始化
      JPushInterface.setDebugMode(false); // 关闭调试日志
      JCollectionAuth.setAuth(this, true);
      JPushInterface.init(this); // 初始化
      AMapLocationClient.updatePrivacyShow(this, true, true);
      AMapLocationClient.updatePrivacyAgree(this, true);

      WzSdk.initPrivacyAgree();

      goToMain();
    }
  }

  public final void showPrivacyDialog() {
    PricityDialog dialog = new PricityDialog(this);
    dialog.setAgreeOnClickListener(view -> {
      // The flag is stored before initialization, so the next launch skips the dialog even if this
      // start is interrupted.
      SpUtils.getInstance().put(AppConstants.PRIVACY_AGREED_KEY, true);
      dialog.dismiss();
      JPushInterface.setDebugMode(false); // 关闭调试日志
      JCollectionAuth.setAuth(SplashActivity.this, true);
      JPushInterface.init(this); // 初始化
      AMapLocationClient.updatePrivacyShow(this, true, true);
      AMapLocationClient.updatePrivacyAgree(this, true);
      WzSdk.initPrivacyAgree();
      goToMain();
    });
    dialog.setOpposeTvOnClickListener(view -> {
      // finishAffinity closes this activity and those below it in the task that share its
      // affinity, without starting anything.
      finishAffinity();
    });
    dialog.show();
  }

  public final void goToMain() {
    // Waits 2000 ms before opening the guide (until its start button has set GUIDE_SHOWN_KEY), then
    // MainActivity. The splash then finishes, so back does not return to it; a splash left by back,
    // or replaced by its recreation, opens nothing.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (isFinishing() || isDestroyed()) return;
        startActivity(new Intent(SplashActivity.this, SpUtils.getInstance().getBoolean(AppConstants.GUIDE_SHOWN_KEY) ? MainActivity.class : GuidePageActivity.class));
        finish();
      }
    }, 2000);
  }
}
