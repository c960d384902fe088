/*
 * Covers the app's cold start under Robolectric. It tests the privacy dialog on first run with its
 * links and buttons, the splash delay leading to the guide or the home page, and MainActivity's
 * redirect without a login. It also tests the home page's web messages and the Application's SDK
 * setup. setUp starts the backends and resets static SDK flags and the saved login, so each test
 * begins like a first launch. Delays are covered by advancing the main looper's clock rather than
 * by waiting.
 */
package com.rx.rczy.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import cn.lorlavel.wzlibrary.SdkInitializer;
import cn.lorlavel.wzlibrary.WzSdk;
import cn.lorlavel.wzlibrary.utils.ScreenUtil;
import cn.lorlavel.wzlibrary.utils.ToastUtil;
import cn.lorlavel.wzlibrary.utils.WxUtils;

import com.example.rbpaymentlibrary.RongBaoPay;
import com.example.rczyclientapp.MainActivity;
import com.example.rczyclientapp.api.AppConfig;
import com.example.rczyclientapp.dialog.PricityDialog;
import com.example.rczyclientapp.main.GuidePageActivity;
import com.example.rczyclientapp.main.JavaScriptWebActivity;
import com.example.rczyclientapp.main.LoginActivity;
import com.example.rczyclientapp.main.SplashActivity;
import com.example.rczyclientapp.model.LoginData;
import com.example.rczyclientapp.utils.AppConstants;
import com.example.rczyclientapp.utils.CrashHandler;
import com.example.rczyclientapp.utils.IntentHelper;
import com.example.rczyclientapp.utils.LoginDataSaver;
import com.example.rczyclientapp.utils.SpUtils;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backends;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private Backends backends;

    @Before
    public void setUp() throws Exception {
        backends = Backends.start();
        // Cleared so the later checks show whether this launch, not an earlier one, ran the SDK
        // setup.
        JPushInterface.initialized = false;
        JCollectionAuth.auth = false;
        WxUtils.api = null;
        LoginDataSaver.clear(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        backends.shutdown();
    }

    private SplashActivity launch() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the lifecycle through resume, so the splash's start logic has already run
        // when this returns.
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private static void idleFor(long millis) {
        // Advances the paused main looper's clock by the given time and runs every task that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Class<?> started(Activity from) {
        // Pops the next started intent, so each start is seen only once; the result is null when
        // nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An intent naming a class that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void firstStartShowsPrivacyDialog() {
        // No agreement is stored, so the first launch shows the privacy dialog.
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PricityDialog);
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.pricity_tv);
        assertTrue(content.getText().toString().contains("《用户协议》和《隐私政策》"));
    }

    @Test
    public void firstStartLinksOpenAgreementsAndAgreeReachesGuide() {
        SplashActivity splash = launch();
        PricityDialog dialog = (PricityDialog) ShadowDialog.getLatestDialog();
        Spanned text = (Spanned) dialog.pricityTv.getText();
        // The two spans are taken in text order: the user agreement first, then the privacy
        // policy.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[][] expected = {{"《用户协议》", AppConfig.getInstance().getUserAgreementUrl()},
                {"《隐私政策》", AppConfig.getInstance().getPrivacyPolicyUrl()}};
        for (int i = 0; i < 2; i++) {
            assertEquals(expected[i][0], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            // Each link click must open JavaScriptWebActivity with that agreement's URL.
            links[i].onClick(dialog.pricityTv);
            Intent web = shadowOf(splash).getNextStartedActivity();
            assertEquals(JavaScriptWebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(expected[i][1], web.getStringExtra(JavaScriptWebActivity.KEY_URL));
        }

        // Agreeing closes the dialog, stores the agreement and runs the JPush, collection and
        // WxUtils setup.
        dialog.agreeTv.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(SpUtils.getInstance().getBoolean(AppConstants.PRIVACY_AGREED_KEY));
        assertTrue(JPushInterface.initialized && JCollectionAuth.auth);
        assertNotNull(WxUtils.api);
        // After agreeing, the splash waits about two seconds: at 1900 ms nothing has started, and
        // by 2000 ms the guide has.
        idleFor(1900);
        assertNull(started(splash));
        idleFor(100);
        assertEquals(GuidePageActivity.class, started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void declineFinishes() {
        SplashActivity splash = launch();
        ((PricityDialog) ShadowDialog.getLatestDialog()).opposeTv.performClick();
        // Declining finishes the splash without storing agreement, and nothing starts even after
        // the full delay.
        assertTrue(splash.isFinishing());
        assertFalse(SpUtils.getInstance().getBoolean(AppConstants.PRIVACY_AGREED_KEY));
        idleFor(2000);
        assertNull(started(splash));
    }

    @Test
    public void laterStartSkipsDialogAndTheGuideOnceShown() {
        // With agreement stored, the dialog is skipped and the SDK setup runs at once on launch.
        SpUtils.getInstance().put(AppConstants.PRIVACY_AGREED_KEY, true);
        SplashActivity splash = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(JPushInterface.initialized && JCollectionAuth.auth);
        assertNotNull(WxUtils.api);
        idleFor(2000);
        assertEquals(GuidePageActivity.class, started(splash));

        // The guide opens until GUIDE_SHOWN_KEY is set; once it is set, the next launch goes
        // straight to MainActivity.
        SpUtils.getInstance().put(AppConstants.GUIDE_SHOWN_KEY, true);
        splash = launch();
        idleFor(2000);
        assertEquals(MainActivity.class, started(splash));
    }

    @Test
    public void guideStartButtonSetsKeyAndOpensMain() {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        // Three guide pages; the start button is used on the last one, index 2, after idle lets
        // the page change settle.
        assertEquals(3, guide.viewPager.getAdapter().getCount());
        guide.viewPager.setCurrentItem(2, false);
        TestSupport.idle();
        // Tapping start stores that the guide was shown, opens MainActivity and closes the guide.
        guide.findViewById(R.id.start_btn).performClick();
        assertTrue(SpUtils.getInstance().getBoolean(AppConstants.GUIDE_SHOWN_KEY));
        assertEquals(MainActivity.class, started(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void mainWithoutLoginOpensLogin() {
        // With no saved login, MainActivity forwards to login and finishes during setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class, started(main));
        assertTrue(main.isFinishing());
    }

    private MainActivity loggedInMain(Intent intent) {
        LoginData login = new LoginData();
        // The user is added with a null password; only a token issued for that phone is saved.
        login.token = backends.app.issueToken(backends.app.addUser("13800138000", null).phone);
        LoginDataSaver.save(login);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void mainShowsHomePageOrGivenUrl() {
        Application app = RuntimeEnvironment.getApplication();
        // A device id with type 1 is what a login sends. The page then loads the home URL, which
        // ends with the saved token.
        Intent afterLogin = new Intent(app, MainActivity.class).putExtra(IntentHelper.EXTRA_KEY, "device-1")
                .putExtra(MainActivity.activityTypeKey, 1);
        MainActivity main = loggedInMain(afterLogin);
        assertFalse(main.isFinishing());
        assertEquals(AppConfig.getInstance().getHomeUrl(), shadowOf(main.webView).getLastLoadedUrl());
        assertTrue(AppConfig.getInstance().getHomeUrl().endsWith(LoginDataSaver.getToken()));

        // register's start: a URL with type 2
        String page = backends.app.url() + "h5/index.html?token=given";
        // Type 2 makes MainActivity load the given URL instead of the home URL.
        IntentHelper.start(main, page, 2, MainActivity.class);
        // The intent started from the first MainActivity builds the second one, as the system
        // would.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(page, shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void pagePushViewOpensNamedScreenUnknownNothingAndNavigateBackCloses() {
        MainActivity main = loggedInMain(new Intent());
        // Each of these names must open the screen of the same simple name, and that screen must
        // survive setup and idle without finishing.
        String[] names = {"LoginActivity", "ForgetPsdActivity", "SystemSettingViewController", "PaySettingActivity",
                "WithdrawViewController", "ScanActivity"};
        for (String name : names) {
            main.webView.deliverMessage("getDataFormVue", "{\"type\":\"pushView\",\"viewName\":\"" + name + "\"}", null);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(name, classOf(next).getSimpleName());
            Activity screen = Robolectric.buildActivity(classOf(next).asSubclass(Activity.class), next).setup().get();
            TestSupport.idle();
            assertFalse(name, screen.isFinishing());
        }
        // unknown, or needing their starters' extras
        for (String name : new String[]{"NoSuchView", "PayResultActivity", "JavaScriptWebActivity", "MyWebViewActivity"}) {
            main.webView.deliverMessage("getDataFormVue", "{\"type\":\"pushView\",\"viewName\":\"" + name + "\"}", null);
            // None of these may start anything, and the home page stays open.
            assertNull(name, shadowOf(main).getNextStartedActivity());
        }
        assertFalse(main.isFinishing());

        // navigateBack closes the home page itself.
        main.webView.deliverMessage("getDataFormVue", "{\"type\":\"navigateBack\"}", null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void appCreateRunsEveryInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each assert checks one initializer that application start must have run with the
        // application context.
        assertSame(app, LoginDataSaver.appContext);
        assertTrue(ScreenUtil.getScreenWidth() > 0);
        assertSame(app, SdkInitializer.getContext());
        assertSame(app, FileDownloadHelper.getAppContext());
        assertNotNull(RongBaoPay.instance);
        assertSame(app, ToastUtil.mContext);
        assertSame(app, WzSdk.applicationContext);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        // keeps the handler installed before it: Bugly's (behind those of other test sandboxes)
        Object previous = handler;
        // Handlers installed by other sandboxes have the same class name but come from other class
        // loaders. So the chain is followed by name and by reading the public previous field
        // through reflection, not by instanceof.
        while (previous.getClass().getName().equals(CrashHandler.class.getName())) {
            previous = previous.getClass().getField("previous").get(previous);
        }
        assertTrue(previous.getClass().getName().startsWith("com.tencent.bugly"));
    }
}
