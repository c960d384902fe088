/*
 * Hosts the logged-in H5 page in a bridge web view and acts on the messages it sends. initView
 * sends a user with no saved token to login; otherwise it configures the view, loads either a
 * passed URL or the home page, and registers the "getDataFormVue" handler. Each message is parsed
 * into jsBean, which initTakePhotoBuilder later reads to build the photo sheet and watermark.
 * Results come back through permissionCallback, onActivityResult and onUploaded, and the last two
 * push scan text and photo URLs to the page with callHandler.
 */
package com.example.rczyclientapp;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;

import cn.lorlavel.wzlibrary.utils.PermissionCallback;
import cn.lorlavel.wzlibrary.utils.PermissionHelper;
import cn.lorlavel.wzlibrary.utils.PermissionUtils;
import cn.lorlavel.wzlibrary.utils.WebUtils;

import com.example.rczyclientapp.api.AppConfig;
import com.example.rczyclientapp.main.AbsTakePhotoActivity;
import com.example.rczyclientapp.main.LoginActivity;
import com.example.rczyclientapp.main.ScanActivity;
import com.example.rczyclientapp.model.JsBean;
import com.example.rczyclientapp.model.WaterMarkInfo;
import com.example.rczyclientapp.utils.AppConstants;
import com.example.rczyclientapp.utils.IntentHelper;
import com.example.rczyclientapp.utils.LoginDataSaver;
import com.google.gson.Gson;
import com.rx.rczy.product.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * Main screen: the H5 home page in a bridge web view. The page's "getDataFormVue" messages open
 * native screens, start the photo flow (the app's own camera) or close; an uploaded photo's URL and
 * a scanned code's text go back to the page.
 */
public class MainActivity extends AbsTakePhotoActivity {

    /** Page type extra: 1 after login, 2 with a URL under IntentHelper.EXTRA_KEY. */
    public static String activityTypeKey = IntentHelper.TYPE_KEY;

    public WVJBWebView webView;
    /**
     * Holds the page's last message and is replaced on every one; it stays null until the first
     * message arrives, which initTakePhotoBuilder allows for.
     */
    public JsBean jsBean;

    @Override
    public int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.web_view);
        // Without a saved token the home URL would carry an empty token, so the user goes to login
        // instead; the return skips web setup on a screen that is finishing.
        if (TextUtils.isEmpty(LoginDataSaver.getToken())) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        WebUtils.setWeb(webView, this);
        // Type 2 loads the URL passed in the extra; any other value, including the default 0 when
        // no type was sent, loads the home page with the token.
        String url = getIntent().getIntExtra(activityTypeKey, 0) == 2
                ? getIntent().getStringExtra(IntentHelper.EXTRA_KEY) : AppConfig.getInstance().getHomeUrl();
        webView.loadUrl(url);

        webView.registerHandler("getDataFormVue", new WVJBWebView.WVJBHandler<Object, Object>() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback<Object> callback) {
                try {
                    // type is read with JSONObject first, so a message without it (or null data,
                    // which becomes "null") throws and is dropped by the catch before jsBean
                    // changes.
                    String type = new JSONObject(String.valueOf(data)).getString("type");
                    jsBean = new Gson().fromJson(String.valueOf(data), JsBean.class);
                    if (type.equals("selectImage")) { //上传本地或拍照
                        initData();
                        // permissionCallback acts on REQUEST_CAMERA results by showing the photo
                        // dialog.
                        startTakePhoto(AppConstants.REQUEST_CAMERA);
                    } else if (type.equals("pushView")) { //跳转另一个活动
                        // The scanner starts for a result so its text can come back in
                        // onActivityResult; every other view name is left to IntentHelper.
                        if ("ScanActivity".equals(jsBean.viewName)) { //扫码结果回传页面
                            startActivityForResult(new Intent(MainActivity.this, ScanActivity.class), AppConstants.REQUEST_CODE_SCAN);
                        } else {
                            IntentHelper.pushView(MainActivity.this, jsBean.viewName);
                        }
                    } else if (type.equals("navigateBack")) { //关闭本活动
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public TakePhotoBuilder initTakePhotoBuilder() {
        // The sheet hint is used only when the page sent hintData; otherwise name and image are
        // both null.
        boolean hint = jsBean != null && jsBean.hintData != null;
        // With no message yet (jsBean null), the watermark is off and carries no info.
        return new TakePhotoBuilder(false, false).setAutoOutput(false)
                .setSheet(hint ? jsBean.hintData.name : null, hint ? jsBean.hintData.image : null)
                .setWaterMark(jsBean != null && jsBean.isAddTag,
                        jsBean == null ? null : new WaterMarkInfo(jsBean.sendAddress, jsBean.sendTime));
    }

    public PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // Rechecks all three permissions, so granting only some of them shows nothing.
            if (requestCode == AppConstants.REQUEST_CAMERA && PermissionHelper.hasPermissions(MainActivity.this,
                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showTakePhotoDialog("拍摄");
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // The dialog appears only when PermissionHelper reports an always-denied permission;
            // any other denial does nothing here.
            if (PermissionHelper.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
                PermissionUtils.showPeimissionDialog(MainActivity.this);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to PermissionHelper, which reports them to permissionCallback.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionCallback);
    }

    /** A scanned code's text goes to the page; a cancelled scan sends nothing. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled scan, sends nothing to the page.
        if (requestCode == AppConstants.REQUEST_CODE_SCAN && resultCode == AppConstants.RESULT_SCAN) {
            // The page's reply is ignored, hence the empty callback.
            webView.callHandler("scanResult", data.getStringExtra(ScanActivity.RESULT_EXTRA), result -> {
            });
        }
    }

    /** The uploaded photo's URL goes to the page. */
    @Override
    public void onUploaded(String url) {
        // Runs after a finished upload; the page's reply is ignored.
        webView.callHandler("imageURL", url, result -> {
        });
    }
}
