/*
 * Hosts the SDK's web page in a bridged WebView and carries out the native work the page asks for.
 * initView builds the page URL with the login token, configures and loads the WebView, and
 * registers one bridge handler. That handler decodes each page message into jsBean and branches on
 * its type to payment, capital, camera, location, update and dialog features; types it does not
 * know go to BridgeManager. Results go back to the page through callHandler under fixed handler
 * names. Permission results come in through the shared listener, which resumes the step that asked
 * for them by request code; location fixes, reverse geocoding and EventBus events also end in
 * callHandler.
 */
package cn.lorlavel.wzlibrary;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.lorlavel.reapalLib.OnRbPayCallback;
import cn.lorlavel.reapalLib.RbPaySdk;
import cn.lorlavel.reapalLib.ui.PayKeyBoardDialog;
import cn.lorlavel.wzlibrary.api.UserManager;
import cn.lorlavel.wzlibrary.api.WzCallback;
import cn.lorlavel.wzlibrary.bridge.AppH5Config;
import cn.lorlavel.wzlibrary.bridge.BaseBridgeMsgHandler;
import cn.lorlavel.wzlibrary.bridge.BridgeManager;
import cn.lorlavel.wzlibrary.model.AppVersion;
import cn.lorlavel.wzlibrary.model.AppVersionResp;
import cn.lorlavel.wzlibrary.model.BaseModel;
import cn.lorlavel.wzlibrary.model.JsBean;
import cn.lorlavel.wzlibrary.model.ScanOilPicEvent;
import cn.lorlavel.wzlibrary.model.UpdateEvent;
import cn.lorlavel.wzlibrary.model.UpdateFinishEvent;
import cn.lorlavel.wzlibrary.model.UploadFileFailEvent;
import cn.lorlavel.wzlibrary.model.WaterMarkInfo;
import cn.lorlavel.wzlibrary.ui.AbsTakePhotoActivity;
import cn.lorlavel.wzlibrary.ui.ScanOilPicActivity;
import cn.lorlavel.wzlibrary.utils.ActivityUtils;
import cn.lorlavel.wzlibrary.utils.AndroidWorkaround;
import cn.lorlavel.wzlibrary.utils.AppInfo;
import cn.lorlavel.wzlibrary.utils.AppUpdateUtils;
import cn.lorlavel.wzlibrary.utils.DialogUtils;
import cn.lorlavel.wzlibrary.utils.Logger;
import cn.lorlavel.wzlibrary.utils.MapUtils;
import cn.lorlavel.wzlibrary.utils.PermissionCallback;
import cn.lorlavel.wzlibrary.utils.PermissionHelper;
import cn.lorlavel.wzlibrary.utils.PermissionRequest;
import cn.lorlavel.wzlibrary.utils.PermissionUtils;
import cn.lorlavel.wzlibrary.utils.ToastUtil;
import cn.lorlavel.wzlibrary.utils.Utils;
import cn.lorlavel.wzlibrary.utils.WxUtils;
import cn.lorlavel.wzlibrary.utils.ZipFileUtils;
import cn.lorlavel.wzlibrary.web.WebChromeClientAboveFive;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;

import fr.capital.rhhlface.frReapalLib.CapitalTools;
import fr.capital.rhhlface.frReapalLib.OnRbFrCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * 该界面为SDK主页面，里面所有的服务都围绕该页面来进行
 */
public class WzActivity extends AbsTakePhotoActivity {

    /**
     * Intent extra that carries the login token from startAc into initView, where it is appended
     * to the page URL; setUpdateFinishEvent copies it forward when the activity restarts itself.
     */
    public static final String KEY_TOKEN = "key_token";
    /**
     * PERMISSION_LOCATION, PERMISSION_CAMERA and PERMISSION_PHOTO are handled alike by the
     * listener: any grant under these codes only reports the current permission state to the page.
     */
    public static final int PERMISSION_CAMERA = 3001;
    public static final int PERMISSION_LOCATION = 3000;
    public static final int PERMISSION_PHOTO = 3002;
    public WVJBWebView webView;
    /**
     * Page address, read from AppH5Config in initView and then given the token and isSDK query
     * parameters before loading.
     */
    public String webUr;
    /**
     * Last non-log message from the page; it is replaced on every bridge call, and later callbacks
     * (permission grants, location fixes, the photo builder) read whatever message arrived most
     * recently.
     */
    public JsBean jsBean;
    /**
     * Most recent successful location fix; it feeds the photo watermark, the oil receipt scan and
     * reverse geocoding, and stays null until a fix succeeds.
     */
    public AMapLocation myLocation;
    public List<String> permissions = new ArrayList<>();
    public GeocodeSearch geocodeSearch;
    /**
     * Class name compared with the running activity on navigateBack to decide whether finishing is
     * allowed.
     */
    public String defaultClassName = "cn.lorlavel.oiltax.WzActivity";
    /**
     * Keyboard payment dialog currently on screen; a new reapalPay request dismisses and replaces
     * it so only one exists at a time.
     */
    public PayKeyBoardDialog payKeyBoardDialog;
    /**
     * Chrome client kept as a field so onActivityResult can pass every activity result on to it.
     */
    public WebChromeClientAboveFive defaultWebChromeClient;
    /**
     * Current location client; startLocation releases the previous one before creating a new one,
     * and onDestroy releases the last.
     */
    public AMapLocationClient locationClient;

    // 调用H5注册的方法
    public static void callHandler(WVJBWebView webView, String functionName, Object data) {
        // Sends data to a handler the page registered and logs the page's reply; the reply is only
        // logged and never passed back to the caller.
        Logger.e(String.format("webView call method : %s", functionName));
        webView.callHandler(functionName, data, result -> {
            Logger.e(String.format("H5 callback %s", result));
        });
    }

    public static void callHandler(WVJBWebView webView, String functionName) {
        // Overload for handlers that need no payload; the page receives an empty string rather
        // than null.
        callHandler(webView, functionName, "");
    }


    /**
     * @param context 上下文
     * @param token   标识登陆的Token
     */
    public static void startAc(Context context, String token) {
        // The token travels as an extra so initView can add it to the page URL.
        Intent intent = new Intent(context, WzActivity.class);
        intent.putExtra(KEY_TOKEN, token);
        context.startActivity(intent);
    }

    //融宝支付回调
    public OnRbPayCallback onRbPayCallback = new OnRbPayCallback() {

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(String code, String msg) {
            // Only error code "1099" is forwarded, and the page receives the SDK message under
            // removePayToken; all other errors and successes are ignored by this shared callback.
            if (code.equals("1099")) {
                callHandler(webView, "removePayToken", msg);
            }
        }
    };
    /**
     * Single permission callback fed by onRequestPermissionsResult; it resumes the action that
     * started the request, chosen by request code, so every request made in this class must use
     * one of the codes handled here.
     */
    public PermissionCallback listener = new PermissionCallback() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            Logger.e(" Permission succeed:  requestCode" + requestCode);
            // A granted location request continues straight into a location fix, which for a
            // watermarked photo then opens the camera from the location listener.
            if (requestCode == Constants.LOCATION_REQUEST_CODE) {
                startLocation();
            } else if (requestCode == Constants.CAMERA_REQUEST_CODE) {
                // The grant is checked again for all three permissions before the camera opens,
                // since the callback arrives with the request code alone.
                if (PermissionHelper.hasPermissions(WzActivity.this, Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )) {
                    showTakePhotoDialog("拍摄");
                }
            } else if (requestCode == PERMISSION_LOCATION || requestCode == PERMISSION_CAMERA || requestCode == PERMISSION_PHOTO) {
                // These codes only report the permission state to the page; they start no native
                // action.
                permissionCallBack();
            } else if (requestCode == Constants.REQUEST_SCAN_OIL_CODE) {
                if (PermissionHelper.hasPermissions(WzActivity.this,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )) {
                    // Same launch as the scanOilPic branch when permissions were already held,
                    // using the order data from the message that started the request.
                    ScanOilPicActivity.startAc(WzActivity.this, jsBean.orderPrice, jsBean.oilLiter, jsBean.uploadTimes, myLocation);
                }
            } else if (requestCode == Constants.CAPITAL_APPLY_CODE) {
                // Resuming a capital application needs the message that started it; without one
                // the grant is ignored.
                if (jsBean == null) return;
                CapitalTools.getInstance().capitalApply(WzActivity.this, jsBean.value, new OnRbFrCallback() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(String code, String msg) {

                    }
                });
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // A plain denial is silent; only when a permission can no longer be requested does a
            // dialog open.
            if (PermissionHelper.hasAlwaysDeniedPermission(WzActivity.this, deniedPermissions)) {
                PermissionUtils.showPeimissionDialog(WzActivity.this);
            }
        }
    };

    @Override
    public Builder initTakePhotoBuilder() {
        // The watermark stays null until a location fix exists, so the first photo before any fix
        // carries no location data.
        WaterMarkInfo waterMarkInfo = null;
        if (myLocation != null) {
            String lat = MapUtils.getFormatLocation(myLocation.getLatitude());
            String lng = MapUtils.getFormatLocation(myLocation.getLongitude());
            String address;
            // When province and city are equal, the province is left out so the name is not
            // repeated; for example province "A", city "A", district "B", street "C", number "1"
            // gives "ABC1" instead of "AABC1".
            if (myLocation.getProvince().equals(myLocation.getCity())) {// 如果省份与城市一致
                address = myLocation.getCity()
                        + myLocation.getDistrict()
                        + myLocation.getStreet()
                        + myLocation.getStreetNum();
            } else {
                address = myLocation.getProvince()
                        + myLocation.getCity()
                        + myLocation.getDistrict()
                        + myLocation.getStreet()
                        + myLocation.getStreetNum();
            }

            waterMarkInfo = new WaterMarkInfo(lat, lng, address);
        }
        // Images are scaled to 1000 by 1000 and capped at 1024 in debug builds or 2048 otherwise;
        // watermarking and the card hint come from jsBean, and when jsBean or its hintData is null
        // the watermark is off and the hint name and image are null.
        Builder builder = new Builder(false, false)
                .scaleWidthAndHeight(1000, 1000)
                .compressMaxSize(WzSdk.isDebug() ? 1024 :
                        2048)
                .setCameraFrame(R.mipmap.img_camera_front)
                .setAddWatermark((jsBean == null ? false : jsBean.isAddTag), waterMarkInfo)
                .cardName(jsBean != null && jsBean.hintData != null ? jsBean.hintData.name : null, jsBean != null && jsBean.hintData != null ? jsBean.hintData.image : null)
                .setUseSystemCamera(false);
        return builder;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public int initLayout() {
        return R.layout.sdk_activity_wz_main;
    }

    @Override
    public void initView() {

        // Only devices with a navigation bar get the layout adjustment on the WebView.
        if (AndroidWorkaround.checkDeviceHasNavigationBar(this)) {
            AndroidWorkaround.assistActivity(findViewById(R.id.web_view));
        }

        webUr = AppH5Config.getAppH5Url(this);

        // Parsing the constant text "true" sets islocal to true, so the token and isSDK=1 are
        // appended below and the later version check is skipped.
        String loadLocalUrl = "true";
        boolean islocal = Boolean.parseBoolean(loadLocalUrl);

        if (islocal) {
            String token = getIntent().getStringExtra(KEY_TOKEN);
            // The URL is joined with "&", so the base URL from AppH5Config must already hold a
            // query string; the token is inserted as is, without encoding.
            webUr = String.format("%s&userToken=%s&isSDK=1", webUr, token);
        }
        webView = findViewById(R.id.web_view);
        // Holds ACCESS_FINE_LOCATION only.
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // Settings are applied before the chrome client is set and before loadUrl, so the first
        // page load already has JavaScript and DOM storage enabled.
        configWebViewSettings();

        defaultWebChromeClient = new WebChromeClientAboveFive(this);
        webView.setWebChromeClient(defaultWebChromeClient);

        Logger.e(webUr);
        webView.loadUrl(webUr);

        //此handler用于将msg从H5传递给Android
        webView.registerHandler("getDataFormVue", new WVJBWebView.WVJBHandler<Object, Object>() {

            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback<Object> callback) {
                // Every page message passes through here: it is parsed as JSON, its "type" picks
                // the branch, and a message that is not JSON or has no type throws JSONException,
                // which is printed and ignored.
                Logger.e("H5 message : " + new Gson().toJson(data));
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(data));
                    String type = jsonObject.getString("type");
                    // Log messages return before jsBean is replaced, so they never overwrite the
                    // data of a pending action.
                    if (type.equals("log")) {
                        return;
                    }
                    jsBean = new Gson().fromJson(String.valueOf(data), JsBean.class);
                    Logger.e("jsBean :" + JSON.toJson(jsBean));
                    if (type.equals("navigateBack")) {
                        String runningActivity = ActivityUtils.getRunningActivity(WzActivity.this);
                        int length = ActivityUtils.getActivityNums(WzActivity.this);
                        // When the running activity matches defaultClassName, finishing only
                        // happens while more than one activity exists, so this screen is not
                        // closed when it is the only one; any other running class finishes
                        // unconditionally.
                        if (defaultClassName.equals(runningActivity)) {
                            if (length > 1) {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    } else if (type.equals("getPrivilege")) {// 回调权限状态
                        permissionCallBack();
                    } else if (type.equals("openWallet")) {// 打开钱包
                        // The wallet, bank list and password branches all pass jsBean.value to the
                        // pay SDK and share onRbPayCallback, so only its "1099" handling reaches
                        // the page.
                        RbPaySdk.getInstance().home(WzActivity.this, jsBean.value, onRbPayCallback);
                    } else if (type.equals("openBank")) {// 打开银行列表
                        RbPaySdk.getInstance().bankList(WzActivity.this, jsBean.value, onRbPayCallback);
                    } else if (type.equals("createPassword")) {// 创建密码
                        RbPaySdk.getInstance().createPwd(WzActivity.this, jsBean.value, onRbPayCallback);
                    } else if (type.equals("resetPassword")) {// 重置密码
                        RbPaySdk.getInstance().resetPwd(WzActivity.this, jsBean.value, onRbPayCallback);
                    } else if (type.equals("changePassword")) {// 修改密码
                        RbPaySdk.getInstance().changePwd(WzActivity.this, jsBean.value, onRbPayCallback);
                    } else if (type.equals("withoutPassword")) {// 免密
                        RbPaySdk.getInstance().withOutPwd(WzActivity.this, jsBean.value, onRbPayCallback);
                    } else if (type.equals("openBindBankCard")) {// 绑定银行卡
                        // Binding a card gets its own callback so the page can be told
                        // bindCardSuccess; errors still go through the shared handler.
                        RbPaySdk.getInstance().bindBankCard(WzActivity.this, jsBean.value, new OnRbPayCallback() {
                            @Override
                            public void onSuccess() {
                                callHandler(webView, "bindCardSuccess", "");
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onError(String code, String msg) {
                                onRbPayCallback.onError(code, msg);
                            }
                        });
                    } else if (type.equals("openPrivilege")) {// 打开应用设置页面
                        PermissionUtils.startAppSettingActivity(WzActivity.this);
                    } else if (type.equals("getLocation")) {// 获取位置
                        startLocation();
                    } else if (type.equals("openLocation")) {// 请求定位权限
                        // getLocation starts a fix directly, while openLocation first makes sure
                        // the system service and the permission are on.
                        reqLocationPermission();
                    } else if (type.equals("walletPay")) {// 钱包支付
                        RbPaySdk.getInstance().walletPay(WzActivity.this, jsBean.value, jsBean.orderNo, onRbPayCallback);
                    } else if (type.equals("reapalPay")) {// 键盘支付
                        // Any earlier keyboard dialog is dismissed and dropped before a new one is
                        // created, so callbacks never refer to a stale dialog.
                        if (payKeyBoardDialog != null) {
                            if (payKeyBoardDialog.isShowing()) {
                                payKeyBoardDialog.dismiss();
                            }
                            payKeyBoardDialog = null;
                        }
                        // This branch passes the whole raw message to the SDK, not jsBean.value.
                        payKeyBoardDialog = RbPaySdk.getInstance().keyBoardPay(WzActivity.this, String.valueOf(data), new OnRbPayCallback() {

                            @Override
                            public void onSuccess() {
                                callHandler(webView, "reapalSuccess");
                            }

                            @Override
                            public void onError(String code, String msg) {
                                // Only these listed codes close the dialog and notify closePay;
                                // any other error code leaves the dialog open. Code "1308" also
                                // reports reapalSuccess first, so the page then receives
                                // reapalSuccess followed by closePay.
                                if (code.equals("3026") ||
                                        code.equals("1344") || code.equals("1346")
                                        || code.equals("1422") || code.equals("1308")) {

                                    if (code.equals("1308")) {
                                        callHandler(webView, "reapalSuccess");
                                    }

                                    payKeyBoardDialog.dismiss();
                                    onCancel();
                                }
                            }

                            @Override
                            public void onCancel() {
                                callHandler(webView, "closePay", "");
                            }
                        });
                    } else if (type.equals("wechatPay")) {// 微信支付
                        WxUtils.launchWxMiniAppPay(jsBean.value, jsBean.data);
                    } else if (type.equals("mapNavigation")) {// 地图导航
                        // Only the target coordinates are passed, with an empty first argument.
                        new MapUtils(WzActivity.this).startNavigation("", String.valueOf(jsBean.location.lat), String.valueOf(jsBean.location.lng));
                    } else if (type.equals("selectImage")) {// 拍摄，可加入水印
                        // The token must be stored before capture, since uploads after capture run
                        // outside this handler.
                        UserManager.setToken(jsBean.token);
                        // A watermarked photo needs a location fix first: the camera opens from
                        // mLocationListener once the fix arrives, not from here.
                        if (jsBean.isAddTag) {
                            if (!PermissionHelper.hasPermissions(WzActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                PermissionRequest request = PermissionHelper.request(WzActivity.this);
                                request.setRequestCode(Constants.LOCATION_REQUEST_CODE);
                                request.permissions(Manifest.permission.ACCESS_FINE_LOCATION);
                                request.start();
                            } else {
                                startLocation();
                            }
                        } else {
                            showCameraDialog(Constants.CAMERA_REQUEST_CODE);
                        }
                    } else if (type.equals("phoneCall")) {// 拨打电话
                        if (!TextUtils.isEmpty(jsBean.value)) {
                            DialogUtils.getInstance().showCallDialog(WzActivity.this, jsBean.value);
                        }
                    } else if (type.equals("appUpdate")) {// 更新H5
                        // Downloads the page update bundle; completion returns as an
                        // UpdateFinishEvent, which restarts this activity.
                        ZipFileUtils.getInstance().startDownload(jsBean.updateURL, WzActivity.this);
                    } else if (type.equals("scanOilPic")) {// 扫描加油小票
                        UserManager.setToken(jsBean.token);
                        // All three permissions must be granted; if any is missing they are
                        // requested under REQUEST_SCAN_OIL_CODE and the scan starts from the
                        // listener after the grant.
                        if (!PermissionHelper.hasPermissions(WzActivity.this,
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )) {
                            PermissionRequest request = PermissionHelper.request(WzActivity.this);
                            request.setRequestCode(Constants.REQUEST_SCAN_OIL_CODE);
                            request.permissions(Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            );
                            request.start();
                        } else {
                            ScanOilPicActivity.startAc(WzActivity.this, jsBean.orderPrice, jsBean.oilLiter, jsBean.uploadTimes, myLocation);
                        }
                    } else if (type.equals("isAppUpdate")) {// 检查app更新 传到H5
                        AppVersion androidVersion = JSON.fromJson(jsBean.value, AppVersion.class);
                        // An update counts when the version name compares as newer (result 1) or
                        // the build code is higher; for example version "2.1.0" against a local
                        // "2.0.9" passes the first test. When neither holds, nothing is sent to
                        // the page.
                        if (Utils.compareVersion(androidVersion.version, AppInfo.getVersionName()) == 1 || androidVersion.buildCode > AppInfo.getVersionCode()) {
                            // A compulsory update shows a dialog and reports the local version
                            // only after its view is clicked; an optional one only tells the page
                            // isAppUpdate true.
                            if (androidVersion.isCompulsion) {
                                AppUpdateUtils.showUpdateDialog(WzActivity.this, androidVersion, view -> {
                                    callHandler(webView, "appVersion", AppInfo.getVersionName());
                                });
                            } else {
                                callHandler(webView, "isAppUpdate", true);
                            }
                        }
                    } else if (type.equals("appDownloadUrl")) {// app 自动更新
                        if (!TextUtils.isEmpty(jsBean.url)) {
                            AppUpdateUtils.autoUpdate(jsBean.url, WzActivity.this);
                        }
                    } else if (type.equals("capitalApply")) {
                        // Same permission gate as scanOilPic, under CAPITAL_APPLY_CODE, so the
                        // listener can redo the application after the grant.
                        if (!PermissionHelper.hasPermissions(WzActivity.this,
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )) {
                            PermissionRequest request = PermissionHelper.request(WzActivity.this);
                            request.setRequestCode(Constants.CAPITAL_APPLY_CODE);
                            request.permissions(Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            );
                            request.start();
                        } else {
                            CapitalTools.getInstance().capitalApply(WzActivity.this, jsBean.value, new OnRbFrCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(String code, String msg) {

                                }
                            });
                        }
                    } else if (type.equals("capitalBill")) {
                        CapitalTools.getInstance().capitalBill(WzActivity.this, jsBean.value, jsBean.reapalToken);
                    } else if (type.equals("capitalBingCard")) {
                        CapitalTools.getInstance().capitalBingCard(WzActivity.this, jsBean.value, new OnRbFrCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(String code, String msg) {

                            }
                        });

                    } else if (type.equals("capitalPay")) {
                        // Capital payment reports to the page the same way as keyboard payment:
                        // reapalSuccess on success and closePay on cancel; errors are not
                        // reported.
                        CapitalTools.getInstance().payment(WzActivity.this, jsBean.capitalToken, jsBean.value, jsBean.orderNo, new OnRbFrCallback() {
                            @Override
                            public void onSuccess() {
                                callHandler(webView, "reapalSuccess");
                            }

                            @Override
                            public void onCancel() {
                                super.onCancel();
                                callHandler(webView, "closePay", "");
                            }

                            @Override
                            public void onError(String code, String msg) {

                            }
                        });
                    } else {
                        // Types not handled above are looked up in BridgeManager; a type with no
                        // registered handler is dropped without a reply.
                        BaseBridgeMsgHandler baseBridgeMsgHandler = BridgeManager.getHandler(type);

                        if (baseBridgeMsgHandler != null) {
                            baseBridgeMsgHandler.onMessage(webView, jsBean);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // Returning false lets the WebView load every navigation itself instead of handing
            // links to another app.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

        });

        if (!islocal) {
            checkAppVersion();
        }
    }

    private void configWebViewSettings() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage must stay on for the bridge and the page to work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        // A fixed text zoom of 100 keeps the page layout from following the system font size.
        webSettings.setTextZoom(100);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Remote debugging of web contents follows WzSdk.isDebug().
        WebView.setWebContentsDebuggingEnabled(WzSdk.isDebug());//设置可以被调试，WebView调试用
        // 通过反射禁止 file URL 中的脚本跨域访问
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The setting is looked up by reflection, so a missing method lands in
                // NoSuchMethodException and, like every other failure here, is only printed while
                // the remaining settings stay in place.
                Method m = webView.getSettings().getClass()
                        .getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{boolean.class});
                if (m != null) {
                    m.invoke(webView.getSettings(), false);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; the activity only closes once the page cannot go
        // back.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            int length = ActivityUtils.getActivityNums(this);
            // Parsing the constant "true" makes the second condition false, so this path always
            // calls finish() rather than exit().
            if (length == 1 && !Boolean.parseBoolean("true")) {
                exit();
            } else {
                finish();
            }
        }
    }

    /**
     * Reports three permission flags to the page under setPrivilege; "isOpenPhoto" is taken from
     * READ_EXTERNAL_STORAGE. If a put fails, the object built so far is still sent.
     */
    private void permissionCallBack() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("isOpenLocation", PermissionHelper.hasPermissions(WzActivity.this, Manifest.permission.ACCESS_FINE_LOCATION));
            jsonObject.put("isOpenCamera", PermissionHelper.hasPermissions(WzActivity.this, Manifest.permission.CAMERA));
            jsonObject.put("isOpenPhoto", PermissionHelper.hasPermissions(WzActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callHandler(webView, "setPrivilege", jsonObject);
    }

    private void reqLocationPermission() {
        // The system location service is checked before the app permission: when the service is
        // off the location settings page opens even if the permission is also missing, and the
        // permission is only requested once the service is on.
        if (!PermissionHelper.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION) || !MapUtils.isLocServiceEnable(this)) {
            if (!MapUtils.isLocServiceEnable(this)) {// 系统级别未开启
                PermissionUtils.startAppLocationServiceActivity(this);
            } else {
                if (!PermissionHelper.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    PermissionRequest request = PermissionHelper.request(WzActivity.this);
                    request.setRequestCode(Constants.LOCATION_REQUEST_CODE);
                    request.permissions(Manifest.permission.ACCESS_FINE_LOCATION);
                    request.start();
                }
            }
        } else {
            // With both service and permission present, the fix starts immediately and its result
            // goes to the page through loadLocation.
            startLocation();
        }
    }

    public void showCameraDialog(int code) {
        // The returned builder is not kept; the calls rerun the base initialization at each
        // capture so it sees the current jsBean and myLocation, then start the capture with the
        // given request code.
        initTakePhotoBuilder();
        super.initData();
        startTakePhoto(code);
    }

    /**
     * 退出应用
     */
    private void exit() {
        // Two-step exit: the first call sets isExit, shows a tip and schedules a reset after 2000
        // ms; a second call inside that window finishes the whole task.
        if (!isExit) {
            isExit = true;
            ToastUtil.showToast(getResources().getString(R.string.exit_app_tip));
            // 利用handler延迟发送更改状态信息
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finishAffinity();
        }
    }

    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadCallbackAboveL;
    public int FILE_CHOOSER_RESULT_CODE = 200;


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        results[i] = uri;
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    /**
     * Static, so the exit window is shared by every instance; mHandler on the main looper clears
     * it when the delayed message arrives.
     */
    public static boolean isExit;
    public static final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    public AMapLocationListener mLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Resets the high-accuracy flag after every fix, so a later request only uses the
            // latest-fix mode if a new page message asks for it again.
            jsBean.isHighAccuracy = false;
            Logger.e(String.format("定位成功 : %s", JSON.toJson(aMapLocation)));
            // On success the fix is stored, the camera opens when the pending action is a
            // watermarked photo, and reverse geocoding adds a place name before the page is told;
            // on failure the page receives a null location.
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                myLocation = aMapLocation;
                if (jsBean.isAddTag) {
                    dismissLoading();
                    showCameraDialog(Constants.CAMERA_REQUEST_CODE);
                }
                searchPoiName();
            } else {
                loadLocation(null);
            }
        }
    };

    private void startLocation() {
        Logger.e("开始定位");
        // Without the permission or with the system service off, the page gets a null location at
        // once instead of waiting for a fix that cannot come.
        if (!PermissionHelper.hasPermissions(WzActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) || !MapUtils.isLocServiceEnable(this)) {
            loadLocation(null);
            return;
        }
        try {
            // One client at a time: the one of an earlier request is released first.
            if (locationClient != null) {
                locationClient.onDestroy();
            }
            locationClient = new AMapLocationClient(this);
            //设置定位回调监听
            locationClient.setLocationListener(mLocationListener);
            //初始化定位参数
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            //设置定位模式为Hight_Accuracy高精度模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            //设置只定位一次
            locationOption.setOnceLocation(true);
            Logger.e(String.format("定位精度 isHighAccuracy : %s", jsBean.isHighAccuracy));
            // With isHighAccuracy true the client waits for the newest fix rather than returning
            // the first one.
            locationOption.setOnceLocationLatest(jsBean.isHighAccuracy);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
            // The geocoder is created after the fix starts; it exists only once and must be
            // present by the time searchPoiName runs, or the fix is sent without a place name.
            initGeoSearch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查app版本
     */
    private void checkAppVersion() {
        // The page receives appVersion in every outcome except an unsuccessful HTTP response:
        // immediately when the server version is not newer or the request fails, and after the
        // dialog's view is clicked when it is newer.
        getApiRequest().getAppListVersion().enqueue(new WzCallback<BaseModel<AppVersionResp>>(this) {
            @Override
            public void onSuccessful(Call<BaseModel<AppVersionResp>> call, Response<BaseModel<AppVersionResp>> response) {
                if (response.isSuccessful()) {
                    AppVersion androidVersion = response.body().data.android;
                    // 服务端版本高于本地版本时提示更新
                    if (Utils.compareVersion(androidVersion.version, AppInfo.getVersionName()) == 1 || androidVersion.buildCode > AppInfo.getVersionCode()) {
                        AppUpdateUtils.showUpdateDialog(WzActivity.this, androidVersion, view -> {
                            callHandler(webView, "appVersion", AppInfo.getVersionName());
                        });
                    } else {
                        callHandler(webView, "appVersion", AppInfo.getVersionName());
                    }

                }
            }

            @Override
            public void onFinally() {

            }

            @Override
            public void onFail(Call<BaseModel<AppVersionResp>> call, Throwable t, Response<BaseModel<AppVersionResp>> response) {
                super.onFail(call, t, response);
                callHandler(webView, "appVersion", AppInfo.getVersionName());
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself are never consumed here.
        return false;
    }


    /**
     * 初始化地理编码
     */
    private void initGeoSearch() {

        // Created only once; later fixes reuse the same geocoder and listener.
        if (geocodeSearch != null) return;
        try {
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    String poiName = null;
                    // The place name is the title of the first POI, used only when the search
                    // succeeded and returned a non-empty list; in every other case the fix is sent
                    // without a place name.
                    if (rCode == AMapException.CODE_AMAP_SUCCESS &&
                            result != null &&
                            result.getRegeocodeAddress() != null &&
                            result.getRegeocodeAddress().getPois() != null &&
                            !result.getRegeocodeAddress().getPois().isEmpty()) {
                        List<PoiItem> poiItems = result.getRegeocodeAddress().getPois();

                        poiName = poiItems.get(0).getTitle();// 获取第一个地点名称
                        Logger.e(String.format("PoiItem : %s", JSON.toJson(poiItems.get(0))));
                    }

                    if (!TextUtils.isEmpty(poiName)) {
                        myLocation.setPoiName(poiName);
                    }

                    // Runs for failed searches too, so each geocoding attempt ends in exactly one
                    // location message to the page.
                    loadLocation(myLocation);
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

                }
            });
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        // The orientation is fixed before super.onResume so the screen resumes in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last location client so no fix is delivered to this activity after it is
        // destroyed.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    /**
     * 查询地理位置
     */
    private void searchPoiName() {
        // If the geocoder could not be created, the fix goes to the page without a place name.
        if (geocodeSearch == null) {
            loadLocation(myLocation);
            return;
        }

        LatLonPoint latLonPoint = new LatLonPoint(myLocation.getLatitude(), myLocation.getLongitude());
        // Searches within a 500 metre radius with AMap coordinates; the "all" extension requests
        // the extended result that includes the POI list read by the geocoder listener.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500f, GeocodeSearch.AMAP);
        query.setExtensions("all");
        geocodeSearch.getFromLocationAsyn(query);
    }

    private void loadLocation(AMapLocation aMapLocation) {
        JSONObject jsonObject = null;
        // A null fix sends null data under "location", which is how the page learns that locating
        // failed or was not possible.
        if (aMapLocation != null) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("lat", MapUtils.getFormatLocation(aMapLocation.getLatitude()));
                jsonObject.put("lng", MapUtils.getFormatLocation(aMapLocation.getLongitude()));
                jsonObject.put("poiName",aMapLocation.getPoiName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callHandler(webView, "location", jsonObject);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionHelper, which calls listener.onSucceed or onFailed with
        // the original request code.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults,listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the install permission screen returns OK, installation of the downloaded package
        // is started.
        if (requestCode == Constants.APP_INSTALL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                AppUpdateUtils.installApk(this);
            }
        }

        // Every result, including the install one, is also passed to the chrome client so a
        // pending file chooser can receive its files.
        defaultWebChromeClient.onActivityResult(requestCode, resultCode, data);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setScanOilPicEvent(ScanOilPicEvent event) {
        Logger.e("onScanOilPicEvent : " + JSON.toJson(event));
        if (event == null) return;
        try {
            // The event is serialized with JSON and parsed again so it reaches the page as a JSON
            // object under scanOilPicData.
            JSONObject jsonObject = new JSONObject(JSON.toJson(event));
            callHandler(webView, "scanOilPicData", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUpdateEvent(UpdateEvent event) {
        // Only the upload bean is forwarded, under imageURL; an event without one is ignored.
        if (event == null || event.getUploadBean() == null) return;

        try {
            JSONObject jsonObject = new JSONObject(JSON.toJson(event.uploadBean));
            callHandler(webView, "imageURL", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUpdateFinishEvent(UpdateFinishEvent event) {
        // Restarts this screen in a cleared task with the same token so the updated page bundle is
        // loaded, with no transition, then finishes this instance.
        WzActivity.this.startActivity(new Intent(WzActivity.this, WzActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra(KEY_TOKEN, getIntent().getStringExtra(KEY_TOKEN)));
        WzActivity.this.overridePendingTransition(0, 0);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUploadFileEvent(UploadFileFailEvent event) {
        // A failed file upload only tells the page loginBack; the event's contents are not read.
        callHandler(webView, "loginBack");
    }
}
