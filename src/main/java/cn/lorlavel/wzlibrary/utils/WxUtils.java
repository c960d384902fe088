/*
 * Registers the app with the WeChat open SDK and sends launch-mini-program requests through one
 * shared api handle, creating it on first use.
 */
package cn.lorlavel.wzlibrary.utils;

import android.content.Context;

import cn.lorlavel.wzlibrary.WzSdk;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat open SDK: registration and the mini-program pay request.
 */
public class WxUtils {
    // 微信开放平台 AppID
    public static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * Shared handle set by regToWx; it stays null until registration, which launchWxMiniAppPay
     * performs if needed.
     */
    public static IWXAPI api;

    public static void regToWx(Context context) {
        // The true argument asks the SDK to check the app's signature.
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * Opens the mini program userName (its original id) on path, in the release version. Returns
     * whether WeChat took the request.
     */
    public static boolean launchWxMiniAppPay(String userName, String path) {
        if (api == null) {
            // Registers on first use with the context WzSdk supplies, so callers need not call
            // regToWx first.
            regToWx(WzSdk.getApplicationContext());
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        return api.sendReq(req);
    }
}
