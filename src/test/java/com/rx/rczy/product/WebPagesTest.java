/*
 * Tests the app's two web activities, MyWebViewActivity and JavaScriptWebActivity. Each is started
 * through its static starter from a plain host activity, then driven through its WebViewClient,
 * title bar, back key and bridge handlers. Results are read from Robolectric shadows (loaded URL
 * or data, goBack count, toasts, dialogs, started intents) and from EventBus: the test registers
 * itself, and onEvent records each posted event. setUp clears LoadingDialogManager's shared
 * progressDialog so each test sees only the loading dialog it causes, and Backends serves the
 * pages whose addresses page() builds.
 */
package com.rx.rczy.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.lorlavel.wzlibrary.utils.ClickUtils;
import cn.lorlavel.wzlibrary.utils.LoadingDialogManager;

import com.example.rczyclientapp.dialog.BaseDialog;
import com.example.rczyclientapp.main.JavaScriptWebActivity;
import com.example.rczyclientapp.main.MyWebViewActivity;
import com.example.rczyclientapp.model.ResultEvent;
import com.example.rczyclientapp.module.account.PaySettingActivity;
import com.example.rczyclientapp.utils.AppConstants.WebPageType;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backends;
import wendu.webviewjavascriptbridge.WVJBWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private Backends backends;
    /**
     * Events in arrival order, as simple class names; a ResultEvent with code 2 is recorded as
     * "ResultEvent2".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backends = Backends.start();
        // LoadingDialogManager is a singleton, so a dialog left by an earlier test would otherwise
        // still be referenced here.
        LoadingDialogManager.getInstance().progressDialog = null;
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        backends.shutdown();
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event instanceof ResultEvent ? "ResultEvent" + ((ResultEvent) event).code : event.getClass().getSimpleName());
    }

    /** Runs a static starter from a host activity and builds the activity it started. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> start(Class<T> type, Consumer<Activity> starter) {
        // A throwaway host runs the starter, which only records an intent. That intent must target
        // type, and is then built and set up into the activity under test.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static <T extends Activity> T open(Class<T> type, Consumer<Activity> starter) {
        return start(type, starter).get();
    }

    private static WebResourceRequest request(String url) {
        // Dynamic proxy for WebResourceRequest: getUrl returns the parsed url, every boolean
        // method returns true, and everything else returns null.
        return (WebResourceRequest) Proxy.newProxyInstance(WebPagesTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url)
                        : method.getReturnType() == boolean.class ? Boolean.TRUE : null);
    }

    private static boolean navigate(WebView view, String url) {
        // True means the activity handled the URL itself; false lets the web view load it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(url));
    }

    private String page(String path) {
        return backends.app.url() + path;
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Online installs a connected Wi-Fi NetworkInfo; offline sets the active network to null.
        shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    private static BaseDialog shownBaseDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is a BaseDialog that is still showing.
        assertTrue(dialog instanceof BaseDialog && dialog.isShowing());
        return (BaseDialog) dialog;
    }

    // ---- MyWebViewActivity ----

    @Test
    public void myWebStartLoadsUrlOrHtmlTitledByTypeAndCloseIconFinishes() {
        // Titles are indexed by WebPageType ordinal, so this array must follow the enum's order.
        int[] titles = {R.string.set_psd_msg, R.string.update_psd_msg, R.string.forget_psd_msg,
                R.string.open_miccr_title, R.string.cancel_miccr_title};
        MyWebViewActivity web = null;
        for (WebPageType type : WebPageType.values()) {
            // Even ordinals get a served URL, checked as the last loadUrl; odd ordinals get an
            // HTML string, checked as loadDataWithBaseURL data.
            String content = type.ordinal() % 2 == 0 ? page("pay/set.html") : "<p>page</p>";
            web = open(MyWebViewActivity.class, host -> MyWebViewActivity.start(host, content, type));
            assertEquals(web.getString(titles[type.ordinal()]), web.mTitleBar.getTitleView().getText().toString());
            if (type.ordinal() % 2 == 0) {
                assertEquals(content, shadowOf(web.webView).getLastLoadedUrl());
            } else {
                assertEquals(content, shadowOf(web.webView).getLastLoadDataWithBaseURL().data);
            }
        }
        // Settings are checked on the last activity built in the loop.
        assertTrue(web.webView.getSettings().getJavaScriptEnabled() && web.webView.getSettings().getDomStorageEnabled());
        web.closeIv.performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void myWebBackClosesOnStartUrlAndTitleBackNeedsHistory() {
        MyWebViewActivity web = open(MyWebViewActivity.class, host -> MyWebViewActivity.start(host, page("pay/set.html"), WebPageType.SET));
        // At the start page with no history, the title back button does not finish the activity.
        web.mTitleBar.getLeftView().performClick();
        assertFalse(web.isFinishing());
        // a link followed to a second page: the title back and the back key go back to the first
        shadowOf(web.webView).pushEntryToHistory(page("pay/set.html"));
        shadowOf(web.webView).pushEntryToHistory(page("pay/next.html"));
        ClickUtils.lastClickTime = 0; // past the title's double-tap guard
        web.mTitleBar.getLeftView().performClick();
        // Pushed again so the back key also finds a second page to go back from.
        shadowOf(web.webView).pushEntryToHistory(page("pay/next.html"));
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Two goBack calls in total, one from the title button and one from the back key, and the
        // activity stays open.
        assertEquals(2, shadowOf(web.webView).getGoBackInvocations());
        assertFalse(web.isFinishing());
        // With both history entries at the start URL, the back key finishes the activity instead
        // of going back.
        shadowOf(web.webView).pushEntryToHistory(page("pay/set.html"));
        shadowOf(web.webView).pushEntryToHistory(page("pay/set.html"));
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(web.isFinishing());
    }

    @Test
    public void myWebPageStartOfflineHidesViewAndToasts() {
        MyWebViewActivity web = open(MyWebViewActivity.class, host -> MyWebViewActivity.start(host, page("pay/set.html"), WebPageType.SET));
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        setOnline(false);
        // onPageStarted while offline hides the web view and shows the offline toast; once online
        // it shows the view again.
        client.onPageStarted(web.webView, page("pay/set.html"), null);
        assertEquals(View.GONE, web.webView.getVisibility());
        assertEquals("未联网，请打开网络", ShadowToast.getTextOfLatestToast());
        setOnline(true);
        client.onPageStarted(web.webView, page("pay/set.html"), null);
        assertEquals(View.VISIBLE, web.webView.getVisibility());
    }

    @Test
    public void myWebTransitionResultSuccessDialogOtherCodeToastOtherUrlsLoad() {
        MyWebViewActivity web = open(MyWebViewActivity.class, host -> MyWebViewActivity.start(host, page("pay/set.html"), WebPageType.SET));
        // An ordinary page and an empty URL return false, so the web view loads them.
        assertFalse(navigate(web.webView, page("pay/next.html?result_code=0000")));
        assertFalse(navigate(web.webView, ""));
        // Any transition.html, on whatever host, with a code other than 0000 or no code at all,
        // returns true, toasts the decoded result_msg and shows no dialog.
        assertTrue(navigate(web.webView, "https://other.example/transition.html?result_code=1001&result_msg=%E5%A4%B1%E8%B4%A5"));
        assertEquals("失败", ShadowToast.getTextOfLatestToast());
        assertTrue(navigate(web.webView, page("transition.html?result_msg=%E6%97%A0%E7%BB%93%E6%9E%9C")));
        assertEquals("无结果", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Code 0000 shows a BaseDialog with result_msg. Nothing is posted until the positive
        // button, which posts AccountChangedEvent and finishes the activity.
        assertTrue(navigate(web.webView, page("transition.html?result_code=0000&result_msg=ok")));
        BaseDialog dialog = shownBaseDialog();
        assertEquals("ok", dialog.tvMsg.getText().toString());
        assertTrue(events.isEmpty());
        dialog.btnPositive.performClick();
        assertEquals("[AccountChangedEvent]", events.toString());
        assertTrue(web.isFinishing());
    }

    // ---- JavaScriptWebActivity ----

    @Test
    public void jsStartersLoadUrlOrHtmlWithTitle() {
        // startWithTitle with an HTML string loads it as data and sets the given title.
        JavaScriptWebActivity web = open(JavaScriptWebActivity.class,
                host -> JavaScriptWebActivity.startWithTitle(host, "<p>rules</p>", "规则", true));
        assertEquals("<p>rules</p>", shadowOf(web.webView).getLastLoadDataWithBaseURL().data);
        assertEquals("规则", web.mTitleBar.getTitleView().getText().toString());
        assertTrue(web.webView.getSettings().getJavaScriptEnabled() && web.webView.getSettings().getDomStorageEnabled());

        String agreement = "file:///android_asset/agreement.html";
        // startWithPricity loads the given URL unchanged, with the given title.
        web = open(JavaScriptWebActivity.class, host -> JavaScriptWebActivity.startWithPricity(host, agreement, true, "用户协议"));
        assertEquals(agreement, shadowOf(web.webView).getLastLoadedUrl());
        assertEquals("用户协议", web.mTitleBar.getTitleView().getText().toString());

        web = open(JavaScriptWebActivity.class, host -> JavaScriptWebActivity.startWithFaceSign(host, page("face.html"), "面签"));
        assertEquals(page("face.html"), shadowOf(web.webView).getLastLoadedUrl());
        // The face-sign page's title back finishes without posting any event.
        web.mTitleBar.getLeftView().performClick();
        assertTrue(web.isFinishing());
        assertTrue(events.isEmpty());
    }

    @Test
    public void jsBackGoesBackFromALinkedPageAndClosesWithoutHistory() {
        JavaScriptWebActivity web = open(JavaScriptWebActivity.class,
                host -> JavaScriptWebActivity.startWithTitle(host, page("a.html"), "页面", true));
        shadowOf(web.webView).pushEntryToHistory(page("a.html"));
        shadowOf(web.webView).pushEntryToHistory(page("b.html"));
        // With a linked second page in history, the back key and onBackPressed each go back once,
        // for two goBack calls, and the activity stays open.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(web.webView).pushEntryToHistory(page("b.html"));
        web.onBackPressed();
        assertEquals(2, shadowOf(web.webView).getGoBackInvocations());
        assertFalse(web.isFinishing());

        // the first page reached its address through a redirect: no history, so back closes
        web = open(JavaScriptWebActivity.class, host -> JavaScriptWebActivity.startWithTitle(host, page("a.html"), "页面", true));
        // loadUrl alone leaves the shadow history empty, so onBackPressed has nothing to go back
        // to and finishes.
        web.webView.loadUrl(page("a/redirected.html"));
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void signAndSettlePagesPostTheirEventsWhenLeft() {
        JavaScriptWebActivity sign = open(JavaScriptWebActivity.class,
                host -> JavaScriptWebActivity.startWithSign(host, page("sign.html"), "签名", true));
        assertEquals(page("sign.html"), shadowOf(sign.webView).getLastLoadedUrl());
        // Leaving the sign page by the title back posts SignEvent and finishes.
        sign.mTitleBar.getLeftView().performClick();
        assertEquals("[SignEvent]", events.toString());
        assertTrue(sign.isFinishing());

        events.clear();
        JavaScriptWebActivity settle = open(JavaScriptWebActivity.class,
                host -> JavaScriptWebActivity.startWithTitle(host, "<form>pay</form>", "立即归账", true));
        assertEquals("<form>pay</form>", shadowOf(settle.webView).getLastLoadDataWithBaseURL().data);
        // Leaving the page titled as the settle page by back posts a ResultEvent with code 2 and
        // finishes.
        settle.onBackPressed();
        assertEquals("[ResultEvent2]", events.toString());
        assertTrue(settle.isFinishing());
    }

    @Test
    public void bridgeMessagesSelectImagePushViewNavigateBack() {
        JavaScriptWebActivity web = open(JavaScriptWebActivity.class,
                host -> JavaScriptWebActivity.startWithTitle(host, page("upload.html"), "上传", true));
        // Handlers are keyed by name; calling one directly passes a null responder, skipping the
        // bridge's JSON route.
        WVJBWebView.WVJBHandler handler = web.webView.handlers.get("getDataFormVue");
        // selectImage opens the "BottomDialog" sheet, with hintData's name in card_name and two
        // rows in its list.
        handler.handler("{\"type\":\"selectImage\",\"hintData\":{\"name\":\"身份证正面\",\"image\":\"mr_l\"}}", null);
        TestSupport.idle();
        DialogFragment sheet = (DialogFragment) web.getSupportFragmentManager().findFragmentByTag("BottomDialog");
        assertEquals("身份证正面", ((TextView) sheet.getDialog().findViewById(R.id.card_name)).getText().toString());
        assertEquals(2, ((ListView) sheet.getDialog().findViewById(R.id.list_view)).getAdapter().getCount());

        // the page's own route: a JSON message through the bridge's JavaScript interface
        WVJBWebView bridge = (WVJBWebView) shadowOf(web.webView).getJavascriptInterface("WVJBInterface");
        // The bridge message holds handlerName, data as a JSON string, and callbackId. pushView
        // with the name PaySettingActivity starts that activity once the looper is idled.
        bridge.postMessage("{\"handlerName\":\"getDataFormVue\",\"data\":\"{\\\"type\\\":\\\"pushView\\\",\\\"viewName\\\":\\\"PaySettingActivity\\\"}\",\"callbackId\":\"cb1\"}");
        TestSupport.idle();
        assertEquals(PaySettingActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // An unknown viewName starts nothing and does not finish; navigateBack then finishes the
        // activity.
        handler.handler("{\"type\":\"pushView\",\"viewName\":\"Unknown\"}", null);
        assertNull(shadowOf(web).getNextStartedActivity());
        assertFalse(web.isFinishing());
        handler.handler("{\"type\":\"navigateBack\"}", null);
        assertTrue(web.isFinishing());
    }

    @Test
    public void parseSchemeSignPostsOnBackUrl() {
        JavaScriptWebActivity sign = open(JavaScriptWebActivity.class,
                host -> JavaScriptWebActivity.startWithSign(host, page("sign.html"), "签名", true));
        // On the sign page, an empty URL and an ordinary next page return false. A URL carrying
        // backUrl returns true and posts SignEvent.
        assertFalse(navigate(sign.webView, ""));
        assertFalse(navigate(sign.webView, page("sign/next.html?step=2")));
        assertTrue(events.isEmpty());
        assertTrue(navigate(sign.webView, page("sign/done.html?backUrl=x")));
        assertEquals("[SignEvent]", events.toString());
    }

    @Test
    public void parseSchemeFaceSignPostsAndClosesOnStatusOne() {
        JavaScriptWebActivity face = open(JavaScriptWebActivity.class,
                host -> JavaScriptWebActivity.startWithFaceSign(host, page("face.html"), "面签"));
        assertFalse(navigate(face.webView, ""));
        // The same path with status=1 on the served host, and status=0 on the admin host, both
        // return false. Only the admin host with status=1 posts SignEvent and finishes.
        assertFalse(navigate(face.webView, page("face/done?status=1")));
        assertFalse(navigate(face.webView, "https://admin.service.example/face/done?status=0"));
        assertTrue(events.isEmpty());
        assertFalse(face.isFinishing());
        assertTrue(navigate(face.webView, "https://admin.service.example/face/done?status=1"));
        assertEquals("[SignEvent]", events.toString());
        assertTrue(face.isFinishing());
    }

    @Test
    public void parseSchemeSettleSuccessAndFailureDialogs() {
        // Only this full path counts; the same file name under another path returns false and
        // shows no dialog.
        String transition = "https://pay.example/finance-manage-h5_prod/transition.html";
        JavaScriptWebActivity settle = open(JavaScriptWebActivity.class,
                host -> JavaScriptWebActivity.startWithTitle(host, "<form>pay</form>", "立即归账", true));
        assertFalse(navigate(settle.webView, ""));
        assertFalse(navigate(settle.webView, "https://pay.example/other/transition.html?result_code=0000"));
        assertNull(ShadowDialog.getLatestDialog());

        // Code 0000 posts ResultEvent1 at once and shows a fixed success text instead of
        // result_msg ("x"). The positive button dismisses the dialog and finishes the activity.
        assertTrue(navigate(settle.webView, transition + "?result_code=0000&result_msg=x"));
        assertEquals("[ResultEvent1]", events.toString());
        BaseDialog dialog = shownBaseDialog();
        assertEquals("归账成功", dialog.tvMsg.getText().toString());
        dialog.btnPositive.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(settle.isFinishing());

        events.clear();
        settle = open(JavaScriptWebActivity.class,
                host -> JavaScriptWebActivity.startWithTitle(host, "<form>pay</form>", "立即归账", true));
        // Any other code posts ResultEvent2, and the dialog shows the decoded result_msg; the
        // positive button again closes both.
        assertTrue(navigate(settle.webView, transition + "?result_code=2001&result_msg=%E4%BD%99%E9%A2%9D%E4%B8%8D%E8%B6%B3"));
        assertEquals("[ResultEvent2]", events.toString());
        dialog = shownBaseDialog();
        assertEquals("余额不足", dialog.tvMsg.getText().toString());
        dialog.btnPositive.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(settle.isFinishing());
    }

    @Test
    public void openInBrowserShowsChooserOnlyWhenBrowserResolves() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "https://www.example.com/";
        // With no activity resolving ACTION_VIEW for the URL, nothing is started.
        JavaScriptWebActivity.openInBrowser(host, url);
        assertNull(shadowOf(host).getNextStartedActivity());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "com.browser.Main";
        // Once a browser resolves the VIEW intent, openInBrowser starts a chooser wrapping an
        // intent for the same URL.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(view, browser);
        JavaScriptWebActivity.openInBrowser(host, url);
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void loadingShowsOnPageStartDismissedOnFinishAndDestroy() {
        ActivityController<JavaScriptWebActivity> controller = start(JavaScriptWebActivity.class,
                host -> JavaScriptWebActivity.startWithTitle(host, page("a.html"), "页面", true));
        JavaScriptWebActivity web = controller.get();
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        LoadingDialogManager loading = LoadingDialogManager.getInstance();
        // onPageStarted shows the shared progress dialog, and onPageFinished dismisses that same
        // instance.
        client.onPageStarted(web.webView, page("a.html"), null);
        assertTrue(loading.progressDialog.isShowing());
        Dialog shown = loading.progressDialog;
        client.onPageFinished(web.webView, page("a.html"));
        assertFalse(shown.isShowing());

        client.onPageStarted(web.webView, page("a.html"), null);
        // Read again after the second start in case a new instance was made; destroying the
        // activity must dismiss it.
        shown = loading.progressDialog;
        assertTrue(shown.isShowing());
        controller.pause().stop().destroy();
        assertFalse(shown.isShowing());
    }
}
