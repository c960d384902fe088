/*
 * Hosts a WebView that shows either a remote page or an HTML string passed in the intent, with a
 * title picked from the page type. initView wires the title bar, loads the content, and then
 * installs clients that hide fixed page elements, check connectivity, and retry failed loads.
 * reloadCount is shared by both retry paths. Navigations to /transition.html are intercepted by
 * handleResultUrl and shown as a dialog or a toast. The page closes itself from back navigation,
 * the close icon, a success dialog, or a SafeFreshEvent.
 */
package com.example.rczyclientapp.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.dialog.BaseDialog;
import com.example.rczyclientapp.model.AccountChangedEvent;
import com.example.rczyclientapp.model.SafeFreshEvent;
import com.example.rczyclientapp.utils.AppConstants;
import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import cn.lorlavel.wzlibrary.utils.ToolsCore;
import org.greenrobot.eventbus.Subscribe;
import com.hjq.bar.OnTitleBarListener;
import cn.lorlavel.wzlibrary.utils.ToastUtil;
import cn.lorlavel.wzlibrary.utils.WebUtils;
import cn.lorlavel.wzlibrary.utils.ClickUtils;

public class MyWebViewActivity extends BaseCompatActivity {

    public WebView webView;
    public static final String TAG = MyWebViewActivity.class.getSimpleName();

    public ProgressDialog progressDialog = null;
    public TitleBar mTitleBar;
    public ImageView closeIv;
    public static String URL_EXTRA = "url";
    public static String TYPE_EXTRA = "hType";
    /**
     * Counts automatic reloads after a main-frame failure, shared by onReceivedError and
     * onReceivedTitle. Trace: on the first error the count is 0, so it reloads and becomes 1. On
     * the second error 1 > 1 is false, so it reloads again and becomes 2. On the third error the
     * view is hidden.
     */
    public int reloadCount;
    public boolean networkConnected;
    public BaseDialog dialog;
    /**
     * A message with what == 1 dismisses progressDialog if it is showing. Returning false lets the
     * Handler's own handleMessage run afterwards.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            switch (message.what) {
                case 1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public int initLayout() {
        return R.layout.activity_my_web_layout;
    }

    @Override
    public void initView() {
        // FLAG_SECURE keeps the window content out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Reads the enum stored by start(). Any value without its own case leaves titleRes at 0.
        AppConstants.WebPageType type = (AppConstants.WebPageType) getIntent().getSerializableExtra(TYPE_EXTRA);
        int titleRes = 0;
        switch (type) {
            case SET:
                titleRes = R.string.set_psd_msg;
                break;
            case UPDATE:
                titleRes = R.string.update_psd_msg;
                break;
            case FORGET:
                titleRes = R.string.forget_psd_msg;
                break;
            case MICCPAY:
                titleRes = R.string.open_miccr_title;
                break;
            case CANCELMICCPAY:
                titleRes = R.string.cancel_miccr_title;
                break;
            default:
                break;
        }
        mTitleBar.setTitle(titleRes);
        mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                if (ClickUtils.isFastClick(v)) {
                    return;
                }
                // With no back history, a tap does nothing; the close icon then exits. If the
                // current URL is still the starting extra, the page closes instead of going back.
                if (webView.canGoBack()) {
                    if (TextUtils.equals(getIntent().getStringExtra(URL_EXTRA), webView.getUrl())) {
                        finish();
                    } else {
                        webView.goBack();
                    }
                }
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }
        });
        closeIv.setOnClickListener(view -> finish());
        webView = findViewById(R.id.web_view_container);
        webView.setWebViewClient(new WebViewClient());
        WebUtils.setWeb(webView, this);

        String urlOrHtml = getIntent().getStringExtra(URL_EXTRA);
        if (urlOrHtml.startsWith("http://") || urlOrHtml.startsWith("https://")) {
            webView.loadUrl(urlOrHtml);

        } else {
            webView.loadDataWithBaseURL(null, urlOrHtml, "text/html", "UTF-8", null);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Runs on every resource load, so it first defines a JS helper that sets
                // display:none on each element matching a CSS selector.
                view.loadUrl("javascript:function displayNone(index) { var all = document.querySelectorAll(index);for(var i = 0; i < all.length; i++) {all[i].style.display = 'none';}}");
                // The helper is re-run for these class and id selectors on each resource load.
                // Matching elements added to the page later are therefore hidden too.
                view.loadUrl("javascript:displayNone('.banner');displayNone('.comment-area');displayNone('.mianze');displayNone('.file-info-drawer');displayNone('.content-bottom');displayNone('#disclaimer');displayNone('#app-dl');displayNone('#footer-wrap');displayNone('#img-sdk');displayNone('#text-sdk');");

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Checked at each page start. Offline hides the view and shows a toast; a later
                // start while online makes it visible again.
                networkConnected = ToolsCore.isNetworkConnected(MyWebViewActivity.this);
                if (!networkConnected) {
                    view.setVisibility(View.GONE);
                    Toast.makeText(MyWebViewActivity.this, "未联网，请打开网络", Toast.LENGTH_SHORT).show();
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures count; failed images or scripts neither reload nor hide
                // the page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                    if (reloadCount > 1) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.reload();
                        reloadCount++;
                    }

                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading the URL. That happens only when
                // handleResultUrl matched the result page.
                return handleResultUrl(String.valueOf(request.getUrl()));
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Below Android M, error pages are detected from the page title instead: 404, 500,
                // "Error", or the two page-not-found phrases. This path uses the same reloadCount,
                // so both paths together allow two reloads.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains("找不到网页") || title.contains("网页无法打开"))) {
                    if (reloadCount > 1) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.reload();
                        reloadCount++;
                    }

                }
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * The URL and type extras set here are exactly what initView reads. The type must be an
     * AppConstants.WebPageType value.
     */
    public static void start(final Activity content, final String url, AppConstants.WebPageType type) {
        final Intent intent = new Intent(content, MyWebViewActivity.class);
        intent.putExtra(URL_EXTRA, url);
        intent.putExtra(TYPE_EXTRA, type);
        content.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. Any pending handler messages are dropped, and handler is set
        // to null.
        webView.destroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the title-bar back button. Returning true consumes the key. Without back
        // history, the default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { //表示按返回键 时的操作
            if (TextUtils.equals(getIntent().getStringExtra(URL_EXTRA), webView.getUrl())) {
                finish();
            } else {
                webView.goBack(); //后退
            }
            return true; //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Delivered on the main thread; any SafeFreshEvent closes this page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setSafeFresh(SafeFreshEvent safeFreshEvent) {
        finish();
    }

    /**
     * The path must equal "/transition.html" exactly, so "/a/transition.html" returns false and
     * loads normally. Example: ".../transition.html?result_code=0000&result_msg=OK" opens a dialog
     * reading "OK".
     */
    public boolean handleResultUrl(String url) {
        Uri uri = Uri.parse(url);
        String resultCode = uri.getQueryParameter("result_code");
        String resultMessage = uri.getQueryParameter("result_msg");
        String path = uri.getPath();
        if ("/transition.html".equals(path)) {
            // Compared as text: only exactly "0000" counts as success; a missing code is another code.
            if ("0000".equals(resultCode)) {
                BaseDialog.Builder builder = new BaseDialog.Builder(this);
                // Back and outside taps can't dismiss it. The button is the only exit, and it
                // posts AccountChangedEvent before finishing.
                builder.setCancelable(false);
                builder.setMessage(resultMessage);
                builder.setCanceledOnTouchOutside(false);
                builder.setPositiveButton(getString(R.string.back_str), v -> {
                    EventBus.getDefault().post(new AccountChangedEvent());
                    finish();
                });
                dialog = builder.create();
                dialog.show();
            } else {
                // Any other code, including a missing one, only shows result_msg as a toast and
                // keeps the page open.
                ToastUtil.showToast(resultMessage);
            }
            return true;
        }
        return false;
    }

}
