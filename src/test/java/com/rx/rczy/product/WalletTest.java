/*
 * Drives the wallet SDK through Robolectric. WzSdk.init and WzSdk.launch start WzActivity, whose
 * web view receives JSON messages on the "getDataFormVue" handler; each message opens an
 * RbWebViewActivity page, shows the PayKeyBoardDialog, or is forwarded to CapitalTools. Pages
 * report back the same way, and the tests read the outcome from the calls WzActivity makes to its
 * own page (sentToPage), from the recorder's log, and from the static state of RbPayBillingStub
 * and CapitalTools. setUp and tearDown both run reset, so every test starts with empty registries
 * and a null baseUrl, while Backends runs the HTTP servers.
 */
package com.rx.rczy.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;


import cn.lorlavel.reapalLib.CallbackRegistry;
import cn.lorlavel.reapalLib.OnRbPayCallback;
import cn.lorlavel.reapalLib.RbPaySdk;
import cn.lorlavel.reapalLib.SdkConfig;
import cn.lorlavel.reapalLib.billing.RbPayBillingStub;
import cn.lorlavel.reapalLib.ui.FileChooserChromeClient;
import cn.lorlavel.reapalLib.ui.PayKeyBoardDialog;
import cn.lorlavel.reapalLib.ui.RbWebViewActivity;
import cn.lorlavel.wzlibrary.Constants;
import cn.lorlavel.wzlibrary.WzActivity;
import cn.lorlavel.wzlibrary.WzSdk;

import fr.capital.rhhlface.frReapalLib.CapitalTools;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backends;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Camera plus both storage permissions. Tests grant them together, or answer a permission
     * request with one result per entry in this order.
     */
    private static final String[] FILE_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Backends backends;
    /**
     * Each recorder callback appends one entry: "success", "cancel", or "error:code:msg".
     * Assertions compare the joined log.
     */
    private final List<String> log = new ArrayList<>();
    private final OnRbPayCallback recorder = new OnRbPayCallback() {
        @Override
        public void onSuccess() {
            log.add("success");
        }

        @Override
        public void onError(String code, String msg) {
            log.add("error:" + code + ":" + msg);
        }

        @Override
        public void onCancel() {
            log.add("cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        backends = Backends.start();
        // Reset also runs before each test because static state such as CallbackRegistry.callbacks
        // and SdkConfig.baseUrl lives on across tests in the same JVM.
        reset();
    }

    @After
    public void tearDown() throws Exception {
        // Runs again afterwards so that a failing test leaves no static state behind for the next
        // one.
        reset();
        backends.shutdown();
    }

    private static void reset() throws Exception {
        TestSupport.clearFileProviderRoots();
        RbPayBillingStub.reset();
        CapitalTools.reset();
        CallbackRegistry.callbacks.clear();
        SdkConfig.baseUrl = null;
    }

    private Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The SDK's start: WzSdk.init, then WzSdk.launch from the embedding app's activity. */
    private WzActivity wallet() {
        WzSdk.init(RuntimeEnvironment.getApplication(), true);
        Activity host = host();
        WzSdk.launch(host, "user-token");
        // launch only records an intent on the host; building WzActivity from that intent is what
        // runs its setup and returns a live instance.
        return Robolectric.buildActivity(WzActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static void send(WzActivity wz, String json) {
        // The handler gets a null responder. The idle afterwards runs anything the handler posted
        // to the main looper before the test asserts.
        wz.webView.deliverMessage("getDataFormVue", json, null);
        TestSupport.idle();
    }

    private static void page(RbWebViewActivity page, String json) {
        // Unlike send, this does not idle; the assertions that follow read isFinishing and
        // sentToPage directly.
        page.webView.deliverMessage("getDataFormVue", json, null);
    }

    /** Calls WzActivity made to its page, as "name" or "name=data". */
    private static List<String> sent(WzActivity wz) {
        List<String> out = new ArrayList<>();
        // Each recorded call is [name, data]; data without characters gives just the name,
        // otherwise "name=data", e.g. ["removePayToken", msg] becomes "removePayToken=" + msg.
        for (Object[] call : wz.webView.sentToPage) {
            String data = String.valueOf(call[1]);
            out.add(data.isEmpty() ? (String) call[0] : call[0] + "=" + data);
        }
        return out;
    }

    private static RbWebViewActivity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(RbWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RbWebViewActivity.class, intent).setup().get();
    }

    private static String base() {
        // Drops the last character of the wz.api.url property, so a value ending in "/" loses it;
        // this is the form SdkConfig.baseUrl is compared against.
        String url = System.getProperty("wz.api.url");
        return url.substring(0, url.length() - 1);
    }

    @Test
    public void initSetsWalletRootAndLaunchNeedsIt() {
        Activity host = host();
        try {
            // Calling home before any init must throw with a "RbPaySdk not init" message and start
            // no activity.
            RbPaySdk.getInstance().home(host, "t", recorder);
            fail("launched before init");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("RbPaySdk not init"));
        }
        assertNull(shadowOf(host).getNextStartedActivity());
        Application app = RuntimeEnvironment.getApplication();
        WzSdk.init(app, true);
        // In debug mode with the property set, init takes baseUrl from it. Once the property is
        // cleared, debug falls back to H5_URL_DEV, and init(app, false) picks H5_URL_PRO.
        assertEquals(base(), SdkConfig.baseUrl);
        System.clearProperty("wz.api.url");
        WzSdk.init(app, true);
        assertEquals(RbPaySdk.H5_URL_DEV, SdkConfig.baseUrl);
        WzSdk.init(app, false);
        assertEquals(RbPaySdk.H5_URL_PRO, SdkConfig.baseUrl);
    }

    // each wallet message opens its page with the token, orderNo only for the wallet payment;
    // statusHeight is the status bar in dp (24 dp = 72 px at xxhdpi)
    @Test
    @Config(qualifiers = "xxhdpi")
    public void walletMessagesOpenTheirPages() {
        WzActivity wz = wallet();
        String[][] cases = {{"openWallet", RbPaySdk.PATH_HOME}, {"openBank", RbPaySdk.PATH_BANK_LIST},
                {"createPassword", RbPaySdk.PATH_CREATE_PWD}, {"resetPassword", RbPaySdk.PATH_RESET_PWD},
                {"changePassword", RbPaySdk.PATH_CHANGE_PWD}, {"withoutPassword", RbPaySdk.PATH_WITHOUT_PWD},
                {"openBindBankCard", RbPaySdk.PATH_BIND_CARD}, {"walletPay", RbPaySdk.PATH_WALLET_PAY}};
        for (String[] c : cases) {
            // Every message carries orderNo O7, but only the walletPay page URL is expected to
            // include it.
            send(wz, "{\"type\":\"" + c[0] + "\",\"value\":\"tk-" + c[0] + "\",\"orderNo\":\"O7\"}");
            RbWebViewActivity page = open(wz);
            assertFalse(c[0], page.isFinishing());
            String order = c[0].equals("walletPay") ? "&orderNo=O7" : "";
            // Expected URL is base, then path, then statusHeight=24 (72 px / 3 at xxhdpi),
            // needBlock=1 and token. For example, walletPay gives
            // ...?statusHeight=24&needBlock=1&token=tk-walletPay&orderNo=O7.
            assertEquals(base() + c[1] + "?statusHeight=24&needBlock=1&token=tk-" + c[0] + order,
                    shadowOf(page.webView).getLastLoadedUrl());
            // The page's callback is the one CallbackRegistry holds for its path. For
            // openBindBankCard it differs from WzActivity's own callback; the next test shows that
            // its success turns into a bindCardSuccess call.
            assertSame(CallbackRegistry.callbacks.get(c[1]), page.payCallback);
            if (c[0].equals("openBindBankCard")) {
                assertNotSame(wz.onRbPayCallback, page.payCallback);
            } else {
                assertSame(c[0], wz.onRbPayCallback, page.payCallback);
            }
        }
        // Opening pages makes no calls back to WzActivity's page.
        assertTrue(sent(wz).isEmpty());
    }

    // the page's outcome reaches WzActivity, which calls its own page back
    @Test
    public void pageOutcomesReachWzActivity() {
        WzActivity wz = wallet();
        send(wz, "{\"type\":\"openBindBankCard\",\"value\":\"tk\"}");
        RbWebViewActivity bind = open(wz);
        // reapalSuccess from the bind-card page finishes it and makes WzActivity call
        // bindCardSuccess with no data.
        page(bind, "{\"type\":\"reapalSuccess\"}");
        assertTrue(bind.isFinishing());
        assertEquals("[bindCardSuccess]", sent(wz).toString());

        send(wz, "{\"type\":\"walletPay\",\"value\":\"tk\",\"orderNo\":\"O1\"}");
        RbWebViewActivity pay = open(wz);
        // Code 3001, an unknown type and text that is not JSON all leave the pay page open and add
        // no call.
        page(pay, "{\"type\":\"reapalFailed\",\"code\":\"3001\",\"errorStr\":\"余额不足\"}");
        page(pay, "{\"type\":\"unknown\"}");
        page(pay, "not json");
        assertFalse(pay.isFinishing());
        assertEquals("[bindCardSuccess]", sent(wz).toString());
        // Code 1099 finishes the page and sends removePayToken with the errorStr as its data.
        page(pay, "{\"type\":\"reapalFailed\",\"code\":\"1099\",\"errorStr\":\"登录失效\"}");
        assertTrue(pay.isFinishing());
        assertEquals("[bindCardSuccess, removePayToken=登录失效]", sent(wz).toString());
    }

    // the SDK's callback sees success, error, cancel; navigateBack closes silently
    @Test
    public void pageMessagesRouteToCallback() {
        // Only RbPaySdk.init, with no WzSdk; the recorder is the callback passed to createPwd.
        RbPaySdk.init(true);
        Activity host = host();
        // Pairs of page message and expected log: reapalSuccess gives success, closePay gives
        // cancel, navigateBack gives an empty log. Every case finishes the page.
        String[][] cases = {{"reapalSuccess", "success"}, {"closePay", "cancel"}, {"navigateBack", ""}};
        for (String[] c : cases) {
            log.clear();
            RbPaySdk.getInstance().createPwd(host, "tk", recorder);
            RbWebViewActivity page = open(host);
            page(page, "{\"type\":\"" + c[0] + "\"}");
            assertTrue(c[0], page.isFinishing());
            assertEquals(c[1], String.join(",", log));
        }
    }

    @Test
    public void reapalFailedWithoutCode() {
        WzActivity wz = wallet();
        send(wz, "{\"type\":\"walletPay\",\"value\":\"tk\",\"orderNo\":\"O1\"}");
        RbWebViewActivity pay = open(wz);
        // Through WzActivity's callback, a reapalFailed without code neither closes the page nor
        // sends anything.
        page(pay, "{\"type\":\"reapalFailed\"}");
        assertFalse(pay.isFinishing());
        assertTrue(sent(wz).isEmpty());

        // Through the recorder directly, a null code reaches onError with empty code and message,
        // logged as "error::", and the page stays open.
        RbPaySdk.getInstance().walletPay(wz, "tk", "O1", recorder);
        pay = open(wz);
        page(pay, "{\"type\":\"reapalFailed\",\"code\":null}");
        assertEquals("[error::]", log.toString());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void pathOutsideListOrNoBundleCloses() {
        RbPaySdk.init(true);
        Activity host = host();
        // A path not among the SDK's page paths finishes the page at once, and so does an intent
        // with no extras. Neither reaches the callback.
        RbWebViewActivity.launch(host, "/pages/other", "tk", null, recorder);
        assertTrue(open(host).isFinishing());
        Intent noExtras = new Intent(host, RbWebViewActivity.class);
        assertTrue(Robolectric.buildActivity(RbWebViewActivity.class, noExtras).setup().get().isFinishing());
        assertTrue(log.isEmpty());
    }

    private static WebChromeClient.FileChooserParams accept(String type) {
        // Minimal FileChooserParams: open mode, no capture, and a single accept type, which is the
        // only part that varies between calls.
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{type};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }

    private RbWebViewActivity walletPage() {
        WzActivity wz = wallet();
        send(wz, "{\"type\":\"openWallet\",\"value\":\"tk\"}");
        return open(wz);
    }

    // permissions first, then the picked file or the camera capture answers the page
    @Test
    public void fileChooserAnswersPickedOrCameraUri() {
        RbWebViewActivity page = walletPage();
        WebChromeClient client = shadowOf(page.webView).getWebChromeClient();
        List<Object> answers = new ArrayList<>();
        ValueCallback<Uri[]> answer = v -> answers.add(v == null ? null : v[0]);
        // Without permissions the client still returns true, answers null at once, and requests
        // permissions with REQUEST_PERMISSION.
        assertTrue(client.onShowFileChooser(page.webView, answer, accept("image/png")));
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        assertEquals(FileChooserChromeClient.REQUEST_PERMISSION, shadowOf(page).getLastRequestedPermission().requestCode);
        // A result with any denied entry shows the hint toast asking to enable camera and storage
        // in settings.
        page.onRequestPermissionsResult(FileChooserChromeClient.REQUEST_PERMISSION, FILE_PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请在设置中开启相机和存储权限", ShadowToast.getTextOfLatestToast());

        // With permissions granted, a chooser starts for result. Its EXTRA_INTENT picks files of
        // the accept type, and its first initial intent is an image capture writing to the
        // client's cameraUri.
        shadowOf(page.getApplication()).grantPermissions(FILE_PERMISSIONS);
        client.onShowFileChooser(page.webView, answer, accept("image/png"));
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(FileChooserChromeClient.REQUEST_FILE_CHOOSER, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", pick.getType());
        Uri cameraUri = ((FileChooserChromeClient) client).cameraUri;
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(cameraUri, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Uri picked = Uri.parse("content://media/external/images/1");
        // RESULT_OK with data answers the page with the picked Uri.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answers.get(1));

        // With an empty accept type and RESULT_OK without data, the answer is cameraUri. It is
        // read again after this result, so the value compared is the one in effect for this call.
        client.onShowFileChooser(page.webView, answer, accept(""));
        chooser = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(((FileChooserChromeClient) client).cameraUri, answers.get(2));
        assertEquals(3, answers.size());
    }

    @Test
    public void fileChooserCancelAnswersNull() {
        RbWebViewActivity page = walletPage();
        shadowOf(page.getApplication()).grantPermissions(FILE_PERMISSIONS);
        List<Object> answers = new ArrayList<>();
        page.chromeClient.onShowFileChooser(page.webView, v -> answers.add(v), accept("image/*"));
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        // Cancel answers null once. The later RESULT_OK for the same intent adds no answer, so
        // each chooser callback is used at most once.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    private static PayKeyBoardDialog keyboardPay(WzActivity wz) {
        // reapalPay shows WzActivity's PayKeyBoardDialog, whose header carries the orderNo O9.
        send(wz, "{\"type\":\"reapalPay\",\"value\":\"tk\",\"orderNo\":\"O9\"}");
        PayKeyBoardDialog dialog = wz.payKeyBoardDialog;
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void type(PayKeyBoardDialog dialog, int... keys) {
        for (int key : keys) {
            // Keys are pressed by array index, then the looper is idled so that any submit posted
            // by the dialog runs.
            dialog.keys[key].performClick();
        }
        TestSupport.idle();
    }

    // by default the billing stand-in answers unpaid; the dialog stays for another try
    @Test
    public void keyboardPayUnpaidByDefault() {
        WzActivity wz = wallet();
        PayKeyBoardDialog dialog = keyboardPay(wz);
        assertEquals("订单号：O9", dialog.orderTv.getText().toString());
        // keys[i] enters digit i+1 and keys[11] deletes. So 0,1 give "12", 11 leaves "1", and 2..6
        // add "34567", making "134567"; the sixth digit submits it to billing with the order.
        type(dialog, 0, 1, 11, 2, 3, 4, 5, 6);
        assertEquals("134567", RbPayBillingStub.lastPassword);
        assertTrue(RbPayBillingStub.lastRequest.contains("\"orderNo\":\"O9\""));
        assertTrue(dialog.isShowing());
        // While unpaid, the dialog clears the password, shows the "not completed" tip and sends
        // nothing. The close icon then dismisses it and sends closePay.
        assertEquals("", dialog.password);
        assertEquals("支付未完成", dialog.tipTv.getText().toString());
        assertTrue(sent(wz).isEmpty());
        dialog.closeIv.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[closePay]", sent(wz).toString());
    }

    @Test
    public void keyboardPayPaid() {
        // setPaidForTest(true) makes billing answer paid, so six digits close the dialog and send
        // reapalSuccess.
        RbPayBillingStub.setPaidForTest(true);
        WzActivity wz = wallet();
        PayKeyBoardDialog dialog = keyboardPay(wz);
        type(dialog, 0, 1, 2, 3, 4, 5);
        assertFalse(dialog.isShowing());
        assertEquals("[reapalSuccess]", sent(wz).toString());
    }

    @Test
    public void keyboardPayCloseCodesCancel() {
        WzActivity wz = wallet();
        // Each of these error codes closes the dialog and sends closePay; 1308 also sends
        // reapalSuccess first. sentToPage is cleared per code so each assertion sees only that
        // round.
        for (String code : new String[]{"3026", "1344", "1346", "1422", "1308"}) {
            wz.webView.sentToPage.clear();
            RbPayBillingStub.setErrorCodeForTest(code);
            PayKeyBoardDialog dialog = keyboardPay(wz);
            type(dialog, 0, 1, 2, 3, 4, 5);
            assertFalse(code, dialog.isShowing());
            assertEquals(code, code.equals("1308") ? "[reapalSuccess, closePay]" : "[closePay]", sent(wz).toString());
        }
    }

    // apply waits for the permissions; bill and bind card go straight to the capital SDK
    @Test
    public void capitalMessagesReachCapitalTools() {
        WzActivity wz = wallet();
        send(wz, "{\"type\":\"capitalApply\",\"value\":\"tk\"}");
        // The first capitalApply only asks for permissions under CAPITAL_APPLY_CODE; CapitalTools
        // receives nothing yet.
        assertEquals(Constants.CAPITAL_APPLY_CODE, shadowOf(wz).getLastRequestedPermission().requestCode);
        assertTrue(CapitalTools.calls.isEmpty());
        shadowOf(wz.getApplication()).grantPermissions(FILE_PERMISSIONS);
        // new int[3] is three PERMISSION_GRANTED (0) results. The pending apply with token tk then
        // runs, which is why capitalApply:tk comes first in the calls.
        wz.onRequestPermissionsResult(Constants.CAPITAL_APPLY_CODE, FILE_PERMISSIONS, new int[3]);
        send(wz, "{\"type\":\"capitalApply\",\"value\":\"tk2\"}");
        // capitalBill also passes reapalToken; capitalBingCard passes only the token. CapitalTools
        // records each call as "name:args".
        send(wz, "{\"type\":\"capitalBill\",\"value\":\"tk\",\"reapalToken\":\"rt\"}");
        send(wz, "{\"type\":\"capitalBingCard\",\"value\":\"tk\"}");
        assertEquals("[capitalApply:tk, capitalApply:tk2, capitalBill:tk:rt, capitalBingCard:tk]",
                CapitalTools.calls.toString());
        assertTrue(sent(wz).isEmpty());
    }

    // a confirmed capital payment is not paid unless the test says so; cancel closes the pay page
    @Test
    public void capitalPayUnpaidCancelPaid() {
        WzActivity wz = wallet();
        String pay = "{\"type\":\"capitalPay\",\"value\":\"tk\",\"capitalToken\":\"ct\",\"orderNo\":\"O5\"}";
        send(wz, pay);
        // capitalPay calls payment with capitalToken, token and orderNo in that order, then shows
        // CapitalTools' confirmation dialog.
        assertEquals("payment:ct:tk:O5", CapitalTools.calls.get(0));
        // Confirming while unpaid sends nothing, the negative button sends closePay, and after
        // setPaidForTest(true) confirming sends reapalSuccess.
        CapitalTools.getInstance().dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(sent(wz).isEmpty());
        send(wz, pay);
        CapitalTools.getInstance().dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals("[closePay]", sent(wz).toString());
        CapitalTools.setPaidForTest(true);
        send(wz, pay);
        CapitalTools.getInstance().dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("[closePay, reapalSuccess]", sent(wz).toString());
    }
}
