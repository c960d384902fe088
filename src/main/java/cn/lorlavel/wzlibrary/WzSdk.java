/*
 * Static entry point of the SDK. init stores the context and debug flag, then initializes the
 * toast, screen, user, SDK, payment and capital helpers in that order. addCustomBridgeHandler,
 * initPrivacyAgree and launch each throw RuntimeException until init has stored a non-null
 * context.
 */
package cn.lorlavel.wzlibrary;

import android.content.Context;

import cn.lorlavel.reapalLib.RbPaySdk;
import cn.lorlavel.wzlibrary.api.UserManager;
import cn.lorlavel.wzlibrary.bridge.BaseBridgeMsgHandler;
import cn.lorlavel.wzlibrary.bridge.BridgeManager;
import cn.lorlavel.wzlibrary.utils.ScreenUtil;
import cn.lorlavel.wzlibrary.utils.ToastUtil;
import cn.lorlavel.wzlibrary.utils.WxUtils;

import com.amap.api.location.AMapLocationClient;

import fr.capital.rhhlface.frReapalLib.CapitalTools;

/**
 * Sdk入口类
 */
public class WzSdk {
    public static Context applicationContext;
    public static boolean debug;

    /**
     * 添加自定义 BridgeHander
     */
    public static void addCustomBridgeHandler(String handlerName, BaseBridgeMsgHandler handler) {
        if (applicationContext == null) {
            throw new RuntimeException("WzSdk not init");
        }
        BridgeManager.addHandler(handlerName, handler);
    }

    /**
     * 初始化SDK
     */
    public static void init(Context context, boolean debug) {
        // The context is stored as passed, with no conversion to the application context.
        WzSdk.applicationContext = context;
        WzSdk.debug = debug;
        ToastUtil.mContext = context;
        ScreenUtil.init(context);
        UserManager.init(context);
        SdkInitializer.init(context);
        // The same debug flag is given to both the payment SDK and CapitalTools.
        RbPaySdk.init(debug);
        CapitalTools.init(debug);
    }

    /**
     * 在用户同意隐私协议的时候调用
     */
    public static void initPrivacyAgree() {
        // Kept apart from init so WeChat registration and the map privacy calls run only after
        // consent. The privacy-show call precedes the privacy-agree call.
        if (applicationContext == null) {
            throw new RuntimeException("WzSdk not init");
        }
        //微信
        WxUtils.regToWx(applicationContext);
        //地图
        AMapLocationClient.updatePrivacyShow(applicationContext, true, true);
        AMapLocationClient.updatePrivacyAgree(applicationContext, true);
    }

    public static boolean isDebug() {
        return debug;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void launch(Context context, String url) {
        if (applicationContext == null) {
            throw new RuntimeException("WzSdk not init");
        }
        // The applicationContext field only serves as the init check here. The activity is started
        // from the context passed in.
        WzActivity.startAc(context, url);
    }
}
