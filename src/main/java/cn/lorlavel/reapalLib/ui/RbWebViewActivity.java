/*
 * Hosts the SDK's wallet and payment web pages in a WVJBWebView and reports the outcome through an
 * OnRbPayCallback. launch stores the caller's callback in CallbackRegistry under the page path,
 * then starts the activity with that path, the token and an optional order number as extras.
 * onCreate reads the callback back under the same path, admits only a fixed set of paths, and
 * builds the page URL from SdkConfig.baseUrl. The "getDataFormVue" bridge handler turns page
 * messages into callback calls and closes the page. The chrome client's file-chooser state is
 * answered in onActivityResult and onRequestPermissionsResult.
 */
package cn.lorlavel.reapalLib.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import cn.lorlavel.reapalLib.CallbackRegistry;
import cn.lorlavel.reapalLib.OnRbPayCallback;
import cn.lorlavel.reapalLib.R;
import cn.lorlavel.reapalLib.SdkConfig;
import cn.lorlavel.wzlibrary.utils.AndroidWorkaround;
import cn.lorlavel.wzlibrary.utils.LoadingDialogManager;
import cn.lorlavel.wzlibrary.utils.WebUtils;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class RbWebViewActivity extends AppCompatActivity {
    /**
     * Read from CallbackRegistry in onCreate and used by the bridge handler; it may stay null, so
     * every use is guarded.
     */
    public OnRbPayCallback payCallback;
    public WVJBWebView webView;
    /**
     * Created in onCreate and read by onActivityResult and onRequestPermissionsResult, which
     * answer the file requests it starts.
     */
    public FileChooserChromeClient chromeClient;

    /**
     * SdkConfig.baseUrl must be non-empty before this is called, or it throws. A non-null callback
     * is stored under urlName before that check runs, and onCreate later looks it up with the same
     * key.
     */
    public static void launch(Context ctx, String urlName, String token, String orderNo, OnRbPayCallback payCallback) {
        if (payCallback != null) {
            CallbackRegistry.getInstance();
            CallbackRegistry.callbacks.put(urlName, payCallback);
        }
        if (TextUtils.isEmpty(SdkConfig.baseUrl)) {
            throw new RuntimeException("RbPaySdk not init. please call RbPaySdk.init() early.");
        }
        Intent intent = new Intent(ctx, RbWebViewActivity.class);
        intent.putExtra("key_web_url", urlName);
        intent.putExtra("key_token", token);
        // A null orderNo leaves the extra unset, so onCreate reads null and omits the orderNo
        // query parameter.
        if (orderNo != null) {
            intent.putExtra("key_order_no", orderNo);
        }
        ctx.startActivity(intent);
    }

    /**
     * Answers a pending file-chooser request from the chrome client. With no data
     * Intent, the result is taken to be the camera capture at cameraUri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileChooserChromeClient fileChooserChromeClient = this.chromeClient;
        // This runs only while a chooser request is pending. Clearing the callback at the end
        // means each request is answered exactly once.
        if (fileChooserChromeClient.filePathCallback != null) {
            if (Activity.RESULT_OK == resultCode) {
                // The media scan is broadcast on any OK result, even when the data Intent points
                // to a picked file instead of the camera capture.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(fileChooserChromeClient.cameraUri);
                fileChooserChromeClient.context.sendBroadcast(intent);
                if (data != null) {
                    Uri result = data.getData();
                    if (result != null) {
                        this.chromeClient.filePathCallback.onReceiveValue(new Uri[]{result});
                    } else {
                        this.chromeClient.filePathCallback.onReceiveValue(null);
                    }
                } else {
                    String format2 = String.format("自定义结果：%s", fileChooserChromeClient.cameraUri.toString());
                    this.chromeClient.filePathCallback.onReceiveValue(new Uri[]{this.chromeClient.cameraUri});
                }
            } else {
                // On cancel the request is answered with null instead of being left pending, so
                // the page can ask for a file again.
                fileChooserChromeClient.filePathCallback.onReceiveValue(null);
            }
            this.chromeClient.filePathCallback = null;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The translucent status and navigation bars let the page draw under the status bar, which
        // is why its height is passed to the page in the URL.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rb_webview);
        if (AndroidWorkaround.checkDeviceHasNavigationBar(this)) {
            View rootView = findViewById(R.id.web_view);
            AndroidWorkaround.assistActivity(rootView);
        }
        webView = findViewById(R.id.web_view);
        WebUtils.setWeb(webView, this);
        // The chrome client is set before the extras check, so it exists even on the early-finish
        // paths below.
        chromeClient = new FileChooserChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no page path, so the activity closes without loading anything.
        if (bundle == null) {
            finish();
            return;
        }
        String clickUrl = bundle.getString("key_web_url");
        String token = bundle.getString("key_token");
        String orderNo = bundle.getString("key_order_no");

        // The path must equal one of these exact strings. For example, "/pages/wallet/pay?x=1" is
        // rejected. The empty string loads baseUrl alone. A null path fails every check and
        // finishes the activity.
        boolean allowed = "/pages/payWay/index".equals(clickUrl) ||
                "/pages/wallet/accountSetting".equals(clickUrl) ||
                "/pages/wallet/balance".equals(clickUrl) ||
                "/pages/wallet/balanceList".equals(clickUrl) ||
                "".equals(clickUrl) ||
                "/pages/wallet/bankList".equals(clickUrl) ||
                "/pages/wallet/billList".equals(clickUrl) ||
                "/pages/wallet/checkBank".equals(clickUrl) ||
                "/pages/wallet/pay".equals(clickUrl) ||
                "/pages/wallet/passwordManage".equals(clickUrl) ||
                "/pages/wallet/accountOpen".equals(clickUrl) ||
                "/pages/wallet/resetPassword".equals(clickUrl) ||
                "/pages/wallet/changePassword".equals(clickUrl) ||
                "/pages/wallet/createPassword".equals(clickUrl) ||
                "/pages/wallet/withoutPassword".equals(clickUrl);
        if (!allowed) {
            finish();
            return;
        }

        CallbackRegistry.getInstance();
        // This is the callback launch stored under this path. It is null when launch got a null
        // callback and none was registered earlier.
        payCallback = CallbackRegistry.callbacks.get(clickUrl);

        int statusBarHeight = 0;
        // If the system dimen resource is not found, the status bar height stays 0.
        int resourceId = getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources()
                    .getDimensionPixelSize(resourceId);
        }
        /*
         * 状态栏的高度
         */
        float scale = getResources().getDisplayMetrics().density;
        // Converts pixels to dp, rounding to the nearest whole number. For example, 63 px at
        // density 2.75 gives 22.9 + 0.5 = 23.4, which truncates to 23.
        int statusHeight = (int) (statusBarHeight / scale + 0.5f);
        // The query carries statusHeight in dp, needBlock=1 and the URL-encoded token. orderNo is
        // appended, encoded too, only when present.
        String url = String.format("%s%s?statusHeight=%s&needBlock=1&token=%s",
                SdkConfig.baseUrl, clickUrl, statusHeight, Uri.encode(token));
        if (orderNo != null) {
            url = String.format("%s&orderNo=%s", url, Uri.encode(orderNo));
        }
        // The page loads after onCreate returns, so the bridge handler and WebViewClient set below
        // are already in place for this first load.
        webView.loadUrl(url);
        webView.registerHandler("getDataFormVue", new WVJBWebView.WVJBHandler<Object, Object>() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback<Object> responseCallback) {
                try {
                    // The page's data is parsed as JSON text. Non-JSON input or a missing "type"
                    // throws JSONException, which drops the message. An unknown type does nothing,
                    // and the response callback is never used.
                    JSONObject resp = new JSONObject(String.valueOf(data));
                    String type = resp.getString("type");
                    // On success the callback is notified first and then the page closes.
                    if (type.equals("reapalSuccess")) {
                        if (payCallback != null)
                            payCallback.onSuccess();
                        finish();
                        return;
                    }
                    // On failure the code and errorStr are reported, each empty when missing or
                    // JSON null. The page stays open unless the code is "1099". For example,
                    // {"type":"reapalFailed","code":"1099"} calls onError("1099","") and then
                    // finishes.
                    if (type.equals("reapalFailed")) {
                        String errorMsg = "";
                        String errorCode = "";
                        try {
                            // isNull is also true for an absent key, so a missing code becomes ""
                            // rather than throwing.
                            errorCode = resp.isNull("code") ? "" : resp.getString("code");
                        } catch (JSONException e) {
                        }
                        if (payCallback != null) {
                            try {
                                if (!resp.isNull("errorStr"))
                                    errorMsg = resp.getString("errorStr");
                            } catch (JSONException e) {
                                // errorMsg stays empty
                            }
                            payCallback.onError(errorCode, errorMsg);
                        }
                        // 强制关闭页面
                        if (errorCode.equals("1099")) {
                            finish();
                        }
                        return;
                    }
                    // Closes the page without calling any callback method.
                    if (type.equals("navigateBack")) {
                        finish();
                        return;
                    }
                    // Counts as a user cancel: onCancel is called, then the page closes.
                    if (type.equals("closePay")) {
                        if (payCallback != null)
                            payCallback.onCancel();
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    return;
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load every navigation itself, so links and
                // redirects stay inside this activity.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // LoadingDialogManager is a shared singleton holding one progressDialog, which
                // onPageFinished, onReceivedError and onDestroy dismiss through the same instance.
                LoadingDialogManager loadingDialogManager = LoadingDialogManager.getInstance();
                Activity activity = RbWebViewActivity.this;
                try {
                    // Replace any dialog that is still showing
                    if (loadingDialogManager.progressDialog != null) {
                        loadingDialogManager.dismiss();
                        loadingDialogManager.progressDialog = null;
                    }
                    // No spinner is opened once finish() has been called, for example after a
                    // bridge message closed the page while a new load was starting.
                    if (!activity.isFinishing()) {
                        loadingDialogManager.progressDialog = new ProgressDialog(activity);
                        loadingDialogManager.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        loadingDialogManager.progressDialog.setMessage("加载中...");
                        // The spinner can be dismissed with the back key while the page keeps
                        // loading.
                        loadingDialogManager.progressDialog.setCancelable(true);
                        loadingDialogManager.progressDialog.show();
                    }
                } catch (Exception e) {
                    // A failure to build or show the dialog is only logged, and the page load
                    // continues.
                    e.printStackTrace();
                }

            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);


            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each finished load clears the spinner that onPageStarted opened.
                LoadingDialogManager.getInstance().dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload runs on API 23 and later, and it clears the spinner so a failed
                // load does not leave it spinning.
                LoadingDialogManager.getInstance().dismiss();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // A page closed while loading takes its spinner along, so the shared manager keeps no
        // window of a destroyed activity.
        LoadingDialogManager.getInstance().dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back first walks the WebView's history. Only at the first page does it close the
        // activity. The method then returns false, leaving the event to default handling. Every
        // other key also returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            finish();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For REQUEST_PERMISSION, onPermissionDenied runs once for each permission not granted, so two
        // denials call it twice.
        if (requestCode == FileChooserChromeClient.REQUEST_PERMISSION) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    FileChooserChromeClient.onPermissionDenied(chromeClient.context);
                }
            }
        }
    }

}
