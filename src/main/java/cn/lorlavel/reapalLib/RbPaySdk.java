/*
 * Opens wallet features. init picks the root address and stores it in SdkConfig.baseUrl. Each
 * feature method then opens RbWebViewActivity on a fixed page path, passing the caller's token and
 * callback. Only walletPay passes an order number; the others pass null. keyBoardPay shows a
 * native PayKeyBoardDialog and opens no page. Call init before any page opens, so that the root
 * the pages rely on is set.
 */
package cn.lorlavel.reapalLib;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.lorlavel.reapalLib.ui.PayKeyBoardDialog;
import cn.lorlavel.reapalLib.ui.RbWebViewActivity;

/**
 * 钱包入口：每个钱包功能打开 RbWebViewActivity 上对应的 H5 页面
 */
public class RbPaySdk {
    public static final String H5_URL_DEV = "https://wallet-test.sample-service.example/#";
    public static final String H5_URL_PRO = "https://wallet.sample-service.example/#";

    /**
     * Page paths, each starting with a slash, passed as the path argument of
     * RbWebViewActivity.launch.
     */
    public static final String PATH_HOME = "/pages/wallet/balance";
    public static final String PATH_BANK_LIST = "/pages/wallet/bankList";
    public static final String PATH_CREATE_PWD = "/pages/wallet/createPassword";
    public static final String PATH_RESET_PWD = "/pages/wallet/resetPassword";
    public static final String PATH_CHANGE_PWD = "/pages/wallet/changePassword";
    public static final String PATH_WITHOUT_PWD = "/pages/wallet/withoutPassword";
    public static final String PATH_BIND_CARD = "/pages/wallet/checkBank";
    public static final String PATH_WALLET_PAY = "/pages/wallet/pay";

    public static RbPaySdk instance;

    /**
     * Lazily creates one shared instance; synchronized so two threads calling at once cannot each
     * create one.
     */
    public static synchronized RbPaySdk getInstance() {
        if (instance == null) {
            instance = new RbPaySdk();
        }
        return instance;
    }

    // wz.api.url points the wallet pages at a test host, as it does the SDK backend.
    public static void init(boolean debug) {
        String testUrl = System.getProperty("wz.api.url");
        // A non-empty property wins over the debug flag. Only one trailing slash is cut, so "abc/"
        // becomes "abc" while "abc//" becomes "abc/".
        if (!TextUtils.isEmpty(testUrl)) {
            SdkConfig.baseUrl = testUrl.endsWith("/") ? testUrl.substring(0, testUrl.length() - 1) : testUrl;
        } else {
            SdkConfig.baseUrl = debug ? H5_URL_DEV : H5_URL_PRO;
        }
    }

    public void home(Context context, String token, OnRbPayCallback callback) {
        RbWebViewActivity.launch(context, PATH_HOME, token, null, callback);
    }

    public void bankList(Context context, String token, OnRbPayCallback callback) {
        RbWebViewActivity.launch(context, PATH_BANK_LIST, token, null, callback);
    }

    public void createPwd(Context context, String token, OnRbPayCallback callback) {
        RbWebViewActivity.launch(context, PATH_CREATE_PWD, token, null, callback);
    }

    public void resetPwd(Context context, String token, OnRbPayCallback callback) {
        RbWebViewActivity.launch(context, PATH_RESET_PWD, token, null, callback);
    }

    public void changePwd(Context context, String token, OnRbPayCallback callback) {
        RbWebViewActivity.launch(context, PATH_CHANGE_PWD, token, null, callback);
    }

    public void withOutPwd(Context context, String token, OnRbPayCallback callback) {
        RbWebViewActivity.launch(context, PATH_WITHOUT_PWD, token, null, callback);
    }

    public void bindBankCard(Context context, String token, OnRbPayCallback callback) {
        RbWebViewActivity.launch(context, PATH_BIND_CARD, token, null, callback);
    }

    public void walletPay(Context context, String token, String orderNo, OnRbPayCallback callback) {
        RbWebViewActivity.launch(context, PATH_WALLET_PAY, token, orderNo, callback);
    }

    public PayKeyBoardDialog keyBoardPay(Activity activity, String json, OnRbPayCallback callback) {
        // Shown at once and also returned, so the caller keeps a handle to dismiss it early.
        PayKeyBoardDialog dialog = new PayKeyBoardDialog(activity, json, callback);
        dialog.show();
        return dialog;
    }
}
