/*
 * Shows either a web address or a raw HTML string in a JavaScript-bridge web view, chosen by
 * Intent extras that the static start methods fill in. initView reads those extras into the sign,
 * pricity and faceSign flags, derives settleAccount from the title, loads the content, and
 * installs a WebViewClient whose URL interception runs through parseScheme. parseScheme uses those
 * flags to turn certain navigations into EventBus events, dialogs or a finish. The page can also
 * call the getDataFormVue bridge handler to pick an image, open another screen or close this one.
 * Leaving through the title bar or onBackPressed posts the sign and settle events first.
 */
package com.example.rczyclientapp.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import butterknife.BindView;

import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.dialog.BaseDialog;
import com.example.rczyclientapp.model.JsBean;
import com.example.rczyclientapp.model.ResultEvent;
import com.example.rczyclientapp.model.SignEvent;
import com.example.rczyclientapp.utils.AppConstants;
import com.example.rczyclientapp.utils.ImageSelector;
import com.example.rczyclientapp.utils.IntentHelper;
import com.google.gson.Gson;
import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.lorlavel.wzlibrary.utils.LoadingDialogManager;
import cn.lorlavel.wzlibrary.utils.PermissionCallback;
import cn.lorlavel.wzlibrary.utils.PermissionHelper;
import cn.lorlavel.wzlibrary.utils.PermissionUtils;
import org.greenrobot.eventbus.EventBus;
import com.hjq.bar.OnTitleBarListener;
import cn.lorlavel.wzlibrary.utils.ToolsCore;
import cn.lorlavel.wzlibrary.utils.WebUtils;
import cn.lorlavel.wzlibrary.web.WebChromeClientAboveFive;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class JavaScriptWebActivity extends BaseCompatActivity{

    /**
     * Intent extra keys written by the start methods below and read back in initView; a flag whose
     * key was not written reads as false.
     */
    public static String KEY_URL = "url";
    public static String KEY_TITLE = "title";
    public static String KEY_IS_TITLE = "isTitle";
    public static String KEY_IS_SIGN = "isSign";
    public static String KEY_IS_FACE_SIGN = "isFaceSign";
    public static String KEY_IS_PRICITY = "isPricity";

    @BindView(R.id.web_view)
    public WVJBWebView webView;

    @BindView(R.id.all_rl)
    public LinearLayout allRl;

    @BindView(R.id.mTitleBar)
    public TitleBar mTitleBar;

    /**
     * Holds either an address or raw HTML markup; the back handling also compares it with the web
     * view's current URL to tell whether the start page is showing.
     */
    public String url = "";
    public boolean sign; //是否有签名
    /**
     * Not an extra: set in initView only when the title is exactly "立即归账".
     */
    public boolean settleAccount; //是否是立即归账
    public boolean pricity;
    /**
     * Refreshed at every page start.
     */
    public boolean networkConnected;
    public boolean faceSign; //是否有面签

    /**
     * The most recent result dialog built by parseScheme.
     */
    public BaseDialog dialog;

    /**
     * Kept in a field so onActivityResult can pass results on to it.
     */
    public WebChromeClientAboveFive webChromeClient;

    @Override
    public int initLayout() {
        return R.layout.java_script_web_activity;
    }

    @Override
    public void initView() {

        // The url extra is required, because the startsWith checks below dereference it.
        url = getIntent().getStringExtra(KEY_URL);
        String title = getIntent().getStringExtra(KEY_TITLE);
        boolean isTitle = getIntent().getBooleanExtra(KEY_IS_TITLE, false);
        sign = getIntent().getBooleanExtra(KEY_IS_SIGN, false);
        pricity = getIntent().getBooleanExtra(KEY_IS_PRICITY, false);
        faceSign = getIntent().getBooleanExtra(KEY_IS_FACE_SIGN, false);

        // Settlement mode comes only from the title text, so a caller enables it by passing that
        // exact title.
        if (!TextUtils.isEmpty(title) && title.equals("立即归账")) {
            settleAccount = true;
        }
        if (!TextUtils.isEmpty(title)) {
            mTitleBar.setTitle(title);
        }

        mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View view) {
                // Events are posted before finish so listeners hear them even though the screen
                // closes right away.
                postSignEvent();
                postSettleEvent();
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onTitleClick(View view) {

            }
        });

        webChromeClient = new WebChromeClientAboveFive(this);

        WebUtils.setWeb(webView, this);

        if (settleAccount) {
            webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
        } else if (url.startsWith("http://") || url.startsWith("https://") || pricity) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
        }

        webView.setWebChromeClient(webChromeClient);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After every page finishes, a script caps each image at the screen width with
                // auto height, and then the loading dialog shown in onPageStarted is dismissed.
                super.onPageFinished(view, url);
                // 让页面中的图片宽度不超出屏幕
                String js = "javascript:(function(){" +
                        "var objs = document.getElementsByTagName('img'); " +
                        "for(var i=0;i<objs.length;i++) " + "{" +
                        "var img = objs[i];  " +
                        "img.style.maxWidth = '100%'; img.style.height = 'auto'; " + "" +
                        "}" + "})()";

                view.loadUrl(js);

                LoadingDialogManager.getInstance().dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on every page start, redirects included; it is dismissed in onPageFinished
                // or onDestroy.
                LoadingDialogManager.getInstance().show(JavaScriptWebActivity.this);
                networkConnected = ToolsCore.isNetworkConnected(JavaScriptWebActivity.this);
                // With no network the view is hidden and a toast appears; the next page start with
                // a connection makes it visible again.
                if (!networkConnected) {
                    view.setVisibility(View.GONE);
                    Toast.makeText(JavaScriptWebActivity.this, "未联网，请打开网络",Toast.LENGTH_SHORT).show();
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    request.isForMainFrame();
                }
            }

            // Newer platforms call this overload with a request, and older ones call the String
            // one below; both go through parseScheme, and true stops the web view from loading the
            // URL.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return parseScheme(String.valueOf(request.getUrl()));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return parseScheme(String.valueOf(url));
            }
        });

        // The message must be JSON with a "type" field. It is read twice: with JSONObject for the
        // type and with Gson into JsBean for the other fields. A missing type throws
        // JSONException, which is only logged, and unknown types are ignored.
        webView.registerHandler("getDataFormVue", new WVJBWebView.WVJBHandler<Object, Object>() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback<Object> callback) {
                try {
                    JSONObject object = new JSONObject(String.valueOf(data));
                    String type = object.getString("type");
                    JsBean jsBean = new Gson().fromJson(String.valueOf(data), JsBean.class);
                    if(type.equals("selectImage")) { //上传本地或拍照
                        // selectImage needs a hintData object in the message, since only
                        // JSONException is caught here.
                        ImageSelector.getInstance().select(JavaScriptWebActivity.this, 1,
                                jsBean.hintData.name, jsBean.hintData.image);
                    } else if(type.equals("pushView")) { //跳转另一个活动
                        IntentHelper.pushView(JavaScriptWebActivity.this, jsBean.viewName);
                    } else if(type.equals("navigateBack")){ //关闭本活动
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        webChromeClient.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Both events are posted on every back press, even when the press only moves back one
        // page.
        postSignEvent();
        postSettleEvent();
        // Without history (the first page, even one reached through a redirect) or back on the
        // start URL the screen closes; otherwise it goes one page back.
        if (!webView.canGoBack() || TextUtils.equals(url, webView.getUrl())) {
            finish();
        } else {
            webView.goBack();
        }
    }

    /**
     * Posts only when the screen was started with the sign flag.
     */
    public final void postSignEvent() {
        if (sign) {
            EventBus.getDefault().post(new SignEvent());
        }
    }

    public final void postSettleEvent() {
        if (settleAccount) {
            // The same code 2 that parseScheme posts when a settlement fails.
            EventBus.getDefault().post(new ResultEvent(2));
        }
    }

    @Override
    public void onDestroy() {
        // The web view is detached from its parent before it is destroyed; when the layout field
        // is already null, the web view is left alone.
        if (allRl != null) {
            allRl.removeView(webView);
            webView.destroy();
        }
        LoadingDialogManager.getInstance().dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key itself whenever the page has history, and unlike onBackPressed it
        // posts no sign or settle events.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            if (TextUtils.equals(url, webView.getUrl())) {
                finish();
            } else {
                webView.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only failures for AppConstants.REQUEST_CODE_PERMISSIONS get handled, and the dialog appears
     * only if a permission was denied permanently; other request codes and grants do nothing.
     */
    public PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == AppConstants.REQUEST_CODE_PERMISSIONS) {
                if (PermissionHelper.hasAlwaysDeniedPermission(JavaScriptWebActivity.this, deniedPermissions)) {
                    PermissionUtils.showPeimissionDialog(JavaScriptWebActivity.this);
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go only to PermissionHelper and permissionCallback; super is not called.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionCallback);
    }

    /**
     * Each start method sets just one flag extra, so all the other flags read as false in
     * initView.
     */
    public static void startWithSign(Activity activity, String url, String title, boolean isSign) {
        Intent intent = new Intent(activity, JavaScriptWebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_IS_SIGN, isSign);
        activity.startActivity(intent);
    }
    public static void startWithTitle(Activity activity, String url, String title, boolean isTitle) {
        Intent intent = new Intent(activity, JavaScriptWebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_IS_TITLE, isTitle);
        activity.startActivity(intent);
    }
    public static void startWithPricity(Activity activity, String url, boolean isPricity, String title) {
        Intent intent = new Intent(activity, JavaScriptWebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_IS_PRICITY, isPricity);
        activity.startActivity(intent);
    }

    public static void startWithFaceSign(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, JavaScriptWebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_IS_FACE_SIGN, true);
        activity.startActivity(intent);
    }

    /**
     * Does nothing when no installed app can view the URI; otherwise it shows a chooser titled
     * "请选择浏览器".
     */
    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        }
    }

    /**
     * Returns true to take over a navigation. The sign, faceSign and settlement blocks run in that
     * order, and an early false in one block skips the blocks after it. For example, in sign mode
     * a URL without a path returns false before the settlement check is reached.
     */
    public boolean parseScheme(String url) {

        if (sign) {
            if(TextUtils.isEmpty(url)) {
                return false;
            }
            Uri uri = Uri.parse(url);
            if (uri == null) {
                return false;
            }
            String path = uri.getPath();
            if (path == null) {
                return false;
            }
            // Any non-empty backUrl query value posts SignEvent and blocks the load, but the
            // screen stays open.
            String backUrl = uri.getQueryParameter("backUrl");
            if (!TextUtils.isEmpty(backUrl)) {
                EventBus.getDefault().post(new SignEvent());
                return true;
            }
            url.contains("static/face/tc_face");
        }

        if(faceSign) {
            if(TextUtils.isEmpty(url)) {
                return false;
            }
            // Face-sign handling applies only to URLs under one fixed host prefix; every other URL
            // loads normally.
            if(!url.startsWith("https://admin.service.example")) {
                return false;
            }
            Uri uri = Uri.parse(url);
            if(uri == null) { //不正确的uri
                return false;
            }
            String path = uri.getPath();
            if(path == null){ //path为空
                return false;
            }
            String status = uri.getQueryParameter("status"); //参数信息
            // Only a status of 1 posts SignEvent and closes the screen; any other status falls
            // through to the settlement check.
            if(!TextUtils.isEmpty(status))
            {
                int statusCode = Integer.parseInt(status);
                if(statusCode==1)
                {
                    EventBus.getDefault().post(new SignEvent());
                    finish();
                    return true;
                }
            }
        }

        if (settleAccount) {
            // The whole URL is decoded once before parsing, so a percent-encoded path still
            // matches the transition page; getQueryParameter then decodes the values again.
            String decodedUrl = Uri.decode(url);
            Uri uri = Uri.parse(decodedUrl);
            if (uri == null) {
                return false;
            }
            String path = uri.getPath();
            if (path == null) {
                return false;
            }
            if (path.equals("/finance-manage-h5_prod/transition.html")) {
                String resultCode = uri.getQueryParameter("result_code");
                String resultMsg = uri.getQueryParameter("result_msg");

                // On "0000", ResultEvent(1) is posted at once and the button only closes the
                // screen. On any other code, ResultEvent(2) is posted now and ResultEvent(1)
                // follows when the button is pressed. Both dialogs can be closed only through
                // their button.
                if ("0000".equals(resultCode)) {
                    EventBus.getDefault().post(new ResultEvent(1));
                    BaseDialog.Builder builder = new BaseDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setCanceledOnTouchOutside(false);
                    builder.setTitle("提示");
                    builder.setMessage("归账成功");
                    builder.setPositiveButton("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            builder.getDialog().cancel();
                            finish();
                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                } else {
                    BaseDialog.Builder builder = new BaseDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setCanceledOnTouchOutside(false);
                    builder.setTitle("提示");
                    builder.setMessage(resultMsg);
                    builder.setPositiveButton("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            builder.getDialog().cancel();
                            EventBus.getDefault().post(new ResultEvent(1));
                            finish();
                        }
                    });

                    EventBus.getDefault().post(new ResultEvent(2));
                    dialog = builder.create();
                    dialog.show();
                }
                // The transition page is always consumed, so it never loads in the web view.
                return true;
            }
        }
        return false;
    }

    @Override
    public void initData() {
    }
}
