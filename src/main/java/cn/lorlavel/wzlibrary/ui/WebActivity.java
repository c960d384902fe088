/*
 * Shows the page whose address arrives in the intent inside a JavaScript-bridge WebView, with a
 * progress bar and an offline check on each page start. Pages can close the screen by calling the
 * "getDataFormVue" handler with a message whose type is "navigateBack". Back press and the back
 * key both step back through web history, but close the screen when there is no history or the
 * start page is showing.
 */
package cn.lorlavel.wzlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.lorlavel.wzlibrary.R;
import cn.lorlavel.wzlibrary.model.JsBean;
import cn.lorlavel.wzlibrary.utils.Logger;
import cn.lorlavel.wzlibrary.utils.ToastUtil;
import cn.lorlavel.wzlibrary.utils.ToolsCore;
import cn.lorlavel.wzlibrary.utils.WebUtils;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class WebActivity extends BaseCompatActivity {
    public LinearLayout allRl;
    public WVJBWebView webView;
    public ProgressBar progressBar;
    /**
     * Start address from the intent. Back handling compares it with the current URL to decide
     * between closing and going back.
     */
    public String url = "";
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";

    @Override
    public void registerEventBus(Object subscribe) {

    }

    @Override
    public void initData() {

    }

    @Override
    public int initLayout() {
        return R.layout.sdk_activity_web;
    }

    @Override
    public void initView() {
        url = getIntent().getStringExtra(KEY_URL);
        webView = findViewById(R.id.web_view);
        allRl = findViewById(R.id.all_rl);
        progressBar = findViewById(R.id.progressBar1);

        // The helper configures the view before the first load and before the clients below are
        // set.
        WebUtils.setWeb(webView, this);
        Logger.e("url : " + url);
        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar hides; any lower value shows it with the current progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Checked on each page start. Offline, the WebView is hidden and a toast explains
                // why; a later start with a connection shows it again.
                if (!ToolsCore.isNetworkConnected(WebActivity.this)) {
                    view.setVisibility(View.GONE);
                    ToastUtil.showToast("未联网，请打开网络");
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });

        webView.registerHandler("getDataFormVue", new WVJBWebView.WVJBHandler<Object, Object>() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback<Object> jsCallback) {
                try {
                    // The bridge data is parsed as JSON text. A missing "type" or malformed data
                    // throws JSONException, which is logged and otherwise ignored.
                    JSONObject jsonObject = new JSONObject(String.valueOf(data));
                    String type = jsonObject.getString("type");
                    JsBean jsBean = JSON.fromJson(String.valueOf(data), JsBean.class);

                    // Any other type is accepted without action.
                    if (type.equals("navigateBack")) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });



    }



    @Override
    public void onBackPressed() {
        // Back closes the screen on the start URL or without history, otherwise it goes one page
        // back in history.
        if (!webView.canGoBack() || url.equals(webView.getUrl())) {
            finish();
        } else {
            webView.goBack();
        }
    }


    @Override
    public void onDestroy() {
        // The view is detached from its parent before destroy, and only when the layout was found.
        if (allRl != null) {
            allRl.removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, the back key is consumed here: it closes on the start page and otherwise
        // goes back. Without history it falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                if (url.equals(webView.getUrl())) {
                    finish();
                } else {
                    webView.goBack();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void startAc(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        activity.startActivity(intent);
    }

}
