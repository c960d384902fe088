/*
 * Drives the SDK's hybrid page screen end to end under Robolectric. Each test builds a WzActivity
 * for a token, feeds it JSON messages the way the page's bridge would, then checks three things:
 * what the activity sends back to the page, which activities and dialogs it starts, and what
 * reaches the local backends. The helpers share the setup: page builds the activity, send and
 * sendValue deliver messages and idle the looper, sent and wasSent read the recorded outgoing
 * calls, and waitFor lets background work and delayed posts finish. setUp and tearDown reset the
 * static state that would otherwise leak between tests.
 */
package com.rx.rczy.product;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cn.lorlavel.reapalLib.ui.RbWebViewActivity;
import cn.lorlavel.wzlibrary.Constants;
import cn.lorlavel.wzlibrary.WzActivity;
import cn.lorlavel.wzlibrary.WzSdk;
import cn.lorlavel.wzlibrary.api.WzCallback;
import cn.lorlavel.wzlibrary.bridge.AppH5Config;
import cn.lorlavel.wzlibrary.model.JsBean;
import cn.lorlavel.wzlibrary.model.LatLng;
import cn.lorlavel.wzlibrary.ui.BaseDialog;
import cn.lorlavel.wzlibrary.ui.CameraActivity;
import cn.lorlavel.wzlibrary.ui.CameraPreviewActivity;
import cn.lorlavel.wzlibrary.ui.WebActivity;
import cn.lorlavel.wzlibrary.utils.AppUpdateUtils;
import cn.lorlavel.wzlibrary.utils.BitmapUtils;
import cn.lorlavel.wzlibrary.utils.LoadingDialogManager;
import cn.lorlavel.wzlibrary.utils.MapUtils;
import cn.lorlavel.wzlibrary.utils.PermissionUtils;
import cn.lorlavel.wzlibrary.utils.WxUtils;
import cn.lorlavel.wzlibrary.utils.ZipFileUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import retrofit2.Call;
import retrofit2.Response;
import stubs.server.Backends;
import stubs.server.WzBackendStub;

@RunWith(RobolectricTestRunner.class)
public class WzSdkTest {
    /**
     * Started fresh for each test; b.wz is the SDK backend whose uploads, tokens and app version
     * the tests set and read back.
     */
    private Backends b;
    private Application app;

    @Before
    public void setUp() throws Exception {
        b = Backends.start();
        app = RuntimeEnvironment.getApplication();
        // static in AMap: once agreed (another test), a client would locate over the network
        AMapLocationClient.updatePrivacyAgree(app, false);
        // WxUtils.api is static: initPrivacyAgree fills it and one test replaces it with a
        // recording proxy, so it starts and ends each test as null.
        WxUtils.api = null;
        TestSupport.clearFileProviderRoots();
    }

    @After
    public void tearDown() throws Exception {
        b.shutdown();
        // FileDownloader stays bound to this test's service otherwise, whose answers no longer arrive
        FileDownloader.getImpl().unBindService();
        AMapLocationClient.updatePrivacyAgree(app, false);
        WxUtils.api = null;
    }

    /**
     * Runs WzActivity through create, start and resume with the token as its launch extra, the
     * same extra WzSdk.launch puts in its intent, and returns the resumed activity.
     */
    static WzActivity page(String token) {
        return Robolectric.buildActivity(WzActivity.class, new Intent(RuntimeEnvironment.getApplication(), WzActivity.class)
                .putExtra(WzActivity.KEY_TOKEN, token)).setup().get();
    }

    /** A "getDataFormVue" message from the page, written with ' for ". */
    static void send(WzActivity a, String json) {
        // Every ' becomes ", so a value written this way cannot hold a literal apostrophe; idling
        // afterwards runs whatever the handler posted to the main looper before the caller
        // asserts.
        a.webView.deliverMessage("getDataFormVue", json.replace('\'', '"'), null);
        TestSupport.idle();
    }

    /** A message whose value is itself JSON (written with ' for "). */
    static void sendValue(WzActivity a, String type, String valueJson) throws Exception {
        // The value travels as a string, so JSONObject escapes it: sendValue(a, "isAppUpdate",
        // "{'version':'1.0'}") sends {"type":"isAppUpdate","value":"{\"version\":\"1.0\"}"}.
        send(a, new JSONObject().put("type", type).put("value", valueJson.replace('\'', '"')).toString());
    }

    /** Data of the last call to the page under that name; fails when there is none. */
    static Object sent(WzActivity a, String name) {
        // Each recorded call is {name, data}; scanning from the end makes a name sent several
        // times yield its latest data.
        for (int i = a.webView.sentToPage.size() - 1; i >= 0; i--) {
            if (name.equals(a.webView.sentToPage.get(i)[0])) return a.webView.sentToPage.get(i)[1];
        }
        throw new AssertionError("nothing sent as " + name);
    }

    /**
     * Unlike sent, this never throws, so it can serve as a waitFor condition or prove that nothing
     * was sent.
     */
    static boolean wasSent(WzActivity a, String name) {
        for (Object[] call : a.webView.sentToPage) if (name.equals(call[0])) return true;
        return false;
    }

    /** Like TestSupport.await, but also moves the main looper's clock (delayed posts of the libraries). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time; each round moves the paused main looper 50 ms forward
        // and sleeps 20 ms so background upload and download threads can progress. A condition
        // already true costs no round.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Only the latitude varies; the longitude and the address parts are fixed, and the watermark
     * and location tests assert on the address and the poiName built from them.
     */
    static AMapLocation location(double lat) {
        AMapLocation loc = new AMapLocation("gps");
        loc.setLatitude(lat);
        loc.setLongitude(116.4);
        loc.setProvince("北京市");
        loc.setCity("北京市");
        loc.setDistrict("朝阳区");
        loc.setStreet("建国路");
        loc.setNumber("1号");
        loc.setPoiName("中心加油站");
        return loc;
    }

    /**
     * Idles first because fragment transactions commit asynchronously; returns null when no sheet
     * is added, which the watermark test uses to prove that no sheet opened yet.
     */
    static View sheet(AppCompatActivity a) {
        TestSupport.idle();
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("BottomDialog");
        return f == null || !f.isAdded() ? null : f.getView();
    }

    /**
     * A blank 40x30 bitmap saved by BitmapUtils gives the camera and gallery paths a real image
     * file to compress and upload.
     */
    static File jpeg() {
        return BitmapUtils.saveImage(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
    }

    /**
     * FileDownloader binds its download service, for which Robolectric hands out no binder: give it
     * the service's own. On a device the service runs in its own process; here both share one JVM
     * and the service takes over the snapshot receiver, so the app's side gets it back.
     */
    private void bindDownloadService() {
        // Must run before the activity starts a download, because the binder registered here is
        // what bindService hands back; it comes from a newly created service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent()));
        // Creating the service installed its own receiver; a new gate routes download snapshots
        // back to the app-side listeners the tests wait on.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /**
     * Answers every request with the same body on a local port; once the caller shuts it down,
     * requests fail, which the update test uses to force a failed download.
     */
    private static MockWebServer serve(byte[] body) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().write(body));
            }
        });
        server.start();
        return server;
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void launchNeedsInitThenOpensThePageForTheToken() throws Exception {
        // A plain host activity, used only to record the intents it starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        android.content.Context context = WzSdk.applicationContext;
        // Clearing the static context makes every entry point see an SDK without init; it is
        // restored below so later tests still work.
        WzSdk.applicationContext = null;
        Runnable[] calls = {() -> WzSdk.launch(host, "tok"), () -> WzSdk.addCustomBridgeHandler("x", (w, m) -> { }), WzSdk::initPrivacyAgree};
        for (Runnable call : calls) {
            try {
                // Each call must throw "WzSdk not init"; fail() catches a call that returns
                // normally.
                call.run();
                fail("ran before init");
            } catch (RuntimeException e) {
                assertEquals("WzSdk not init", e.getMessage());
            }
        }
        WzSdk.applicationContext = context;
        // The rejected launch must have started nothing.
        assertNull(shadowOf(host).getNextStartedActivity());
        WzSdk.initPrivacyAgree();
        assertNotNull(WxUtils.api);

        WzSdk.launch(host, "tok");
        Intent started = shadowOf(host).getNextStartedActivity();
        // Building WzActivity from the intent that launch produced proves the intent carries the
        // token.
        WzActivity a = Robolectric.buildActivity(WzActivity.class, started).setup().get();
        // xxhdpi: the 72 px status bar goes to the page as 24 (dp)
        String query = "?statusHeight=24&safetyBottom=0&userToken=tok&isSDK=1";
        // Without a local bundle, the page loads from the remote prefix followed by the query.
        assertEquals(AppH5Config.APP_H5_URL_PRP + query, shadowOf(a.webView).getLastLoadedUrl());
        assertTrue(AppH5Config.getUserProtocolRouter().startsWith(AppH5Config.APP_H5_URL_PRP + "pages/home/web?"));

        File bundle = new File(AppH5Config.getNativeH5File());
        // An empty file at getNativeH5File is enough for the activity to prefer the local bundle:
        // the URL becomes the file URI, then "#" and the same query, so the parameters move into
        // the fragment. The protocol routers switch to the same base.
        assertTrue(bundle.getParentFile().mkdirs() && bundle.createNewFile());
        a = Robolectric.buildActivity(WzActivity.class, started).setup().get();
        assertEquals(Uri.fromFile(bundle) + "#" + query, shadowOf(a.webView).getLastLoadedUrl());
        assertTrue(AppH5Config.getPrivacyProtocolRouter().startsWith(Uri.fromFile(bundle) + "#/pages/home/web?"));
        assertFalse(a.webView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void unknownMessageGoesToTheCustomHandlerAddedUnderItsType() {
        List<Object[]> got = new ArrayList<>();
        // Registered statically before the activity exists; it receives only messages whose type
        // has a handler registered under that name.
        WzSdk.addCustomBridgeHandler("shareOrder", (webView, bean) -> got.add(new Object[]{webView, bean}));
        WzActivity a = page("tok");
        // "log" is handled elsewhere and "noHandlerHere" has no registered handler, so neither
        // reaches the handler above.
        send(a, "{'type':'log','value':'x'}");
        send(a, "{'type':'noHandlerHere','value':'x'}");
        assertTrue(got.isEmpty());
        // Besides value, the JsBean passed on carries other message fields such as orderNo.
        send(a, "{'type':'shareOrder','value':'A-17','orderNo':'9'}");
        assertEquals(1, got.size());
        assertEquals(a.webView, got.get(0)[0]);
        assertEquals("A-17", ((JsBean) got.get(0)[1]).value);
        assertEquals("9", ((JsBean) got.get(0)[1]).orderNo);
    }

    @Test
    public void pageMessagesForPermissionsSettingsCallsPayAndBack() throws Exception {
        // Only location is granted, so setPrivilege must report location on and camera and photo
        // off.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        WzActivity a = page("tok");

        send(a, "{'type':'getPrivilege'}");
        JSONObject privilege = (JSONObject) sent(a, "setPrivilege");
        assertTrue(privilege.getBoolean("isOpenLocation"));
        assertFalse(privilege.getBoolean("isOpenCamera"));
        assertFalse(privilege.getBoolean("isOpenPhoto"));

        send(a, "{'type':'openPrivilege'}");
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // With GPS off, openLocation sends the user to location settings and getLocation answers
        // with null at once rather than waiting for a location.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        send(a, "{'type':'openLocation'}");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        send(a, "{'type':'getLocation'}");
        assertEquals(JSONObject.NULL, JSONObject.wrap(sent(a, "location")));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With the provider on but the permission denied, openLocation requests the permission
        // under LOCATION_REQUEST_CODE instead.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        send(a, "{'type':'openLocation'}");
        assertEquals(Constants.LOCATION_REQUEST_CODE, shadowOf(a).getLastRequestedPermission().requestCode);

        // phoneCall asks in a dialog first; the dial intent starts only after the positive button,
        // and ACTION_DIAL only opens the dialer with the number.
        send(a, "{'type':'phoneCall','value':'95500'}");
        BaseDialog call = (BaseDialog) ShadowDialog.getLatestDialog();
        assertEquals("95500", ((TextView) call.findViewById(R.id.wz_dialog_message)).getText().toString());
        call.findViewById(R.id.wz_dialog_positive).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95500", dial.getDataString());

        List<Object> requests = new ArrayList<>();
        // The proxy records each sendReq argument and answers true to boolean methods and null to
        // the rest, so the pay path runs through to sendReq.
        WxUtils.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (p, m, args) -> {
            if (m.getName().equals("sendReq")) requests.add(args[0]);
            return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
        });
        // value becomes the mini program's user name and data its path, launched as the release
        // type.
        send(a, "{'type':'wechatPay','value':'gh_pay','data':'pages/pay?orderNo=7'}");
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) requests.get(0);
        assertEquals("gh_pay", req.userName);
        assertEquals("pages/pay?orderNo=7", req.path);
        assertEquals(WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE, req.miniprogramType);

        send(a, "{'type':'openWallet','value':'wallet-token'}");
        assertEquals(RbWebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        assertFalse(a.isFinishing());
        // navigateBack finishes the hosting activity.
        send(a, "{'type':'navigateBack'}");
        assertTrue(a.isFinishing());
    }

    @Test
    public void locationGoesToThePageAndMapNavigationOffersInstalledApps() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WzActivity a = page("tok");
        // With permission and GPS on, getLocation starts locating and sends nothing until the
        // listener reports.
        send(a, "{'type':'getLocation'}");
        assertFalse(wasSent(a, "location"));
        // AMap locates through its own service and servers, not reachable here: its answer is given
        // to the activity's listener as the client would.
        AMapLocation failed = new AMapLocation("gps");
        // A location with a nonzero error code reaches the page as null.
        failed.setErrorCode(12);
        a.mLocationListener.onLocationChanged(failed);
        assertEquals(JSONObject.NULL, JSONObject.wrap(sent(a, "location")));
        a.mLocationListener.onLocationChanged(location(39.90812345678)); // 7 decimals: cut to 6
        JSONObject loc = (JSONObject) sent(a, "location");
        assertEquals("39.908123", loc.getString("lat"));
        // The longitude has fewer than six decimals and arrives unchanged.
        assertEquals("116.4", loc.getString("lng"));
        assertEquals("中心加油站", loc.getString("poiName"));

        // With no map app installed, the sheet shows the single MapUtils.emptyItem row, and
        // clicking it starts nothing.
        send(a, "{'type':'mapNavigation','location':{'lat':39.908,'lng':116.397}}");
        ListView rows = sheet(a).findViewById(R.id.list_view);
        assertEquals(1, rows.getCount());
        assertEquals(new MapUtils(a).emptyItem, rows.getAdapter().getItem(0));
        shadowOf(rows).performItemClick(0);
        assertNull(shadowOf(a).getNextStartedActivity());

        // With both packages installed the rows follow that order, Baidu then Tencent, so row 0
        // launches a baidumap URI.
        for (String pkg : new String[]{"com.baidu.BaiduMap", "com.tencent.map"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        send(a, "{'type':'mapNavigation','location':{'lat':39.908,'lng':116.397}}");
        rows = sheet(a).findViewById(R.id.list_view);
        assertEquals(2, rows.getCount());
        assertEquals("腾讯地图", rows.getAdapter().getItem(1));
        shadowOf(rows).performItemClick(0);
        String baidu = shadowOf(a).getNextStartedActivity().getDataString();
        assertTrue(baidu, baidu.startsWith("baidumap://map/direction?destination=latlng:"));
        // Takes the "lat,lng" text between "latlng:" and the first "|".
        String[] bd = baidu.substring(baidu.indexOf("latlng:") + 7, baidu.indexOf('|')).split(",");
        // sent in the other app's coordinates: about 0.006 further north-east, and BD2GCJ undoes it
        assertEquals(39.908 + 0.006, Double.parseDouble(bd[0]), 0.002);
        LatLng back = MapUtils.BD2GCJ(new LatLng(Double.parseDouble(bd[0]), Double.parseDouble(bd[1])));
        assertEquals(39.908, back.latitude, 1e-5);
        assertEquals(116.397, back.longitude, 1e-5);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void selectImageUploadsFromCameraThenGalleryUntilTheTokenExpires() throws Exception {
        // Camera and storage are granted, so selectImage opens the sheet directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WzActivity a = page("tok");
        // hintData shows the card panel with the given name; an image name with no matching
        // resource still leaves the panel visible.
        send(a, "{'type':'selectImage','token':'up-1','hintData':{'name':'行驶证','image':'no_such_icon'}}");
        View sheet = sheet(a);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.card_ll).getVisibility());
        assertEquals("行驶证", ((TextView) sheet.findViewById(R.id.card_name)).getText().toString());
        ListView rows = sheet.findViewById(R.id.list_view);
        assertEquals("拍摄", rows.getAdapter().getItem(0));
        // Row 0 is the camera choice, which starts CameraActivity for a result.
        shadowOf(rows).performItemClick(0);

        Intent camIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, camIntent).setup().get();
        TestSupport.idle();
        // No camera is bound under Robolectric (imageCapture stays null), so the shutter does
        // nothing: the steps after a saved capture run as onImageSaved does them.
        assertNull(cam.imageCapture);
        cam.outPutFileUri = Uri.fromFile(jpeg());
        CameraPreviewActivity.startAc(cam, cam.outPutFileUri);
        CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class,
                shadowOf(cam).getNextStartedActivity()).setup().get();
        // Confirming in the preview finishes the camera activity with the file URI in
        // EXTRA_OUTPUT.
        preview.findViewById(R.id.tv_confirm).performClick();
        assertTrue(cam.isFinishing());
        assertEquals(cam.outPutFileUri, shadowOf(cam).getResultIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Returning that result to WzActivity compresses and uploads the file on a background
        // thread, so the test waits for imageURL.
        shadowOf(a).receiveResult(camIntent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        waitFor(() -> wasSent(a, "imageURL"));
        List<Uri[]> chosen = new ArrayList<>();
        // The file chooser of the web chrome client also starts an activity for a result; an OK
        // result with an empty intent hands the chooser the client's imageUri.
        a.defaultWebChromeClient.onShowFileChooser(a.webView, chosen::add, null);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(a.defaultWebChromeClient.imageUri, chosen.get(0)[0]);
        JSONObject image = (JSONObject) sent(a, "imageURL");
        // The fileCode sent to the page must be the one the backend stored for this upload.
        WzBackendStub.StoredFile stored = b.wz.uploads().get(0);
        assertEquals(stored.fileCode, image.getString("fileCode"));
        assertEquals("4", stored.fields.get("fileType"));

        // A temporary file with no image data stores nothing more, yet the loading dialog still
        // closes.
        a.compressAndUploadImage(Uri.fromFile(File.createTempFile("img", null, app.getCacheDir())));
        waitFor(() -> LoadingDialogManager.getInstance().progressDialog == null);
        assertEquals(1, b.wz.uploads().size());

        // With "up-1" expired, a gallery pick from row 1 is sent with that token; the activity
        // sends loginBack to the page and the backend stores nothing new.
        b.wz.expireToken("up-1");
        send(a, "{'type':'selectImage','token':'up-1'}");
        shadowOf((ListView) sheet(a).findViewById(R.id.list_view)).performItemClick(1);
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        LocalMedia media = new LocalMedia();
        media.setRealPath(jpeg().getAbsolutePath());
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        waitFor(() -> wasSent(a, "loginBack"));
        assertEquals(1, b.wz.uploads().size());
    }

    @Test
    public void watermarkedPhotoWaitsForTheLocationAndUploadsItsAddress() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WzActivity a = page("tok");
        // isAddTag needs the location: without its permission the activity requests it and opens
        // no sheet.
        send(a, "{'type':'selectImage','token':'up-2','isAddTag':true}");
        assertEquals(Constants.LOCATION_REQUEST_CODE, shadowOf(a).getLastRequestedPermission().requestCode);
        assertNull(sheet(a));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With permission granted, the sheet waits for the location; the location fills the
        // watermark address and then opens the sheet.
        send(a, "{'type':'selectImage','token':'up-2','isAddTag':true}");
        assertNull(sheet(a));
        a.mLocationListener.onLocationChanged(location(39.9));
        assertNotNull(sheet(a));
        assertEquals("北京市朝阳区建国路1号", a.builder.waterMarkInfo.getAddress());
        shadowOf((ListView) sheet(a).findViewById(R.id.list_view)).performItemClick(1);
        LocalMedia media = new LocalMedia();
        media.setRealPath(jpeg().getAbsolutePath());
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        waitFor(() -> wasSent(a, "imageURL"));
        assertEquals(1, b.wz.uploads().size());
    }

    @Test
    public void appUpdateUnzipsTheBundleInsideItsFolderAndRestartsOnIt() throws Exception {
        // One entry is the bundle's index.html under oilTaxH5Build; the other has a name that
        // climbs two directories.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("oilTaxH5Build/index.html"));
            out.write("<html></html>".getBytes());
            out.putNextEntry(new ZipEntry("../../escaped.txt"));
            out.write("outside".getBytes());
        }
        // An existing file under updateFile, checked to survive the failed attempts.
        File kept = new File(AppH5Config.getNativeSavePath(), "updateFile/kept.js");
        assertTrue(kept.getParentFile().mkdirs() && kept.createNewFile());
        MockWebServer server = serve("not a zip".getBytes());
        bindDownloadService();
        WzActivity a = page("tok");
        // an archive that does not unzip restarts nothing; a failed download deletes no bundle
        send(a, "{'type':'appUpdate','updateURL':'" + server.url("/h5-0.zip") + "'}");
        // The first download returns bytes that do not unzip; the wait ends once loadFileName is
        // set and the downloaded zip is removed.
        waitFor(() -> "h5-0.zip".equals(ZipFileUtils.loadFileName) && !new File(AppH5Config.getNativeSavePath(), "h5-0.zip").exists());
        // With the server shut down the second download fails; after its status is over, half a
        // second of looper time lets its callbacks run before checking that nothing restarted or
        // was deleted.
        server.shutdown();
        send(a, "{'type':'appUpdate','updateURL':'" + server.url("/h5-0.zip") + "'}");
        waitFor(() -> FileDownloadStatus.isOver(ZipFileUtils.getInstance().singleTask.getStatus()));
        long callbacksRun = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > callbacksRun);
        assertFalse(a.isFinishing());
        assertTrue(kept.exists());
        // A real archive: after unzipping, the activity finishes and starts itself again on the
        // new bundle.
        server = serve(zip.toByteArray());
        send(a, "{'type':'appUpdate','updateURL':'" + server.url("/h5-1.zip") + "'}");
        waitFor(() -> a.isFinishing());
        server.shutdown();
        File index = new File(AppH5Config.getNativeH5File());
        assertTrue(index.exists());
        // index.html sits in oilTaxH5Build inside the unzip folder, so two levels up is that
        // folder; the climbing entry resolved from it must not exist.
        File unzipDir = index.getParentFile().getParentFile();
        assertFalse(new File(unzipDir, "../../escaped.txt").exists());
        assertFalse(new File(AppH5Config.getNativeSavePath(), "h5-1.zip").exists());
        Intent restart = shadowOf(a).getNextStartedActivity();
        // NEW_TASK with CLEAR_TASK replaces the whole task with the restarted page.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        WzActivity restarted = Robolectric.buildActivity(WzActivity.class, restart).setup().get();
        String url = shadowOf(restarted.webView).getLastLoadedUrl();
        assertTrue(url.startsWith(Uri.fromFile(index) + "#?statusHeight=") && url.endsWith("&userToken=tok&isSDK=1"));
    }

    @Test
    public void appVersionsAreComparedAndANewerOneIsDownloadedAndInstalled() throws Exception {
        WzActivity a = page("tok");
        // No version is set on the backend, so the check sends the current version, 1.0, without a
        // dialog; the same version with buildCode 1 also shows none.
        assertEquals("1.0", sentVersionAfterCheck(a, null));
        b.wz.setAppVersion("1.0", 1, false, "", "http://127.0.0.1:9/no.apk");
        assertEquals("1.0", sentVersionAfterCheck(a, null));
        b.wz.setAppVersion("1.1", 2, false, "修复问题", "http://127.0.0.1:9/no.apk");
        // A newer, optional 1.1 shows a dialog with its notes; declining with the negative button
        // still sends 1.0.
        assertEquals("1.0", sentVersionAfterCheck(a, "以后再说"));

        // None of these is newer than the running app, so none is answered and no dialog shows;
        // 1.0 with buildCode 2 is newer and gets true.
        String[] sameOrOlder = {"'1.0','buildCode':1", "'0.9.9','buildCode':1", "'1.0.0','buildCode':0"};
        for (String v : sameOrOlder) {
            sendValue(a, "isAppUpdate", "{'version':" + v + "}");
        }
        assertFalse(wasSent(a, "isAppUpdate"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        sendValue(a, "isAppUpdate", "{'version':'1.0','buildCode':2}");
        assertEquals(Boolean.TRUE, sent(a, "isAppUpdate"));
        List<String> ran = new ArrayList<>();
        // On a transport failure WzCallback calls onFail and then onFinally, in that order.
        new WzCallback<Object>(app) {
            public void onSuccessful(Call<Object> call, Response<Object> response) { }
            public void onFail(Call<Object> call, Throwable t, Response<Object> response) { ran.add("fail"); }
            public void onFinally() { ran.add("finally"); }
        }.onFailure(null, new IOException("offline"));
        assertEquals(List.of("fail", "finally"), ran);

        MockWebServer server = serve("APK".getBytes());
        bindDownloadService();
        // A compulsory update hides the negative button so it cannot be declined, and the title
        // carries the version text as given.
        sendValue(a, "isAppUpdate", "{'version':'1.10','buildCode':1,'isCompulsion':true,'downloadUrl':'" + server.url("/app.apk") + "'}");
        BaseDialog update = (BaseDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 V1.10", ((TextView) update.findViewById(R.id.wz_dialog_title)).getText().toString());
        assertEquals(View.GONE, update.findViewById(R.id.wz_dialog_negative).getVisibility());
        update.findViewById(R.id.wz_dialog_positive).performClick();
        // The positive button downloads the APK; because installs from unknown sources are not
        // allowed yet, the activity first opens that setting for a result.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        server.shutdown();
        Intent allow = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once installs are allowed and the result comes back, the install intent starts with the
        // APK MIME type, and the file at apkPath holds the served bytes.
        shadowOf(a).receiveResult(allow, Activity.RESULT_OK, null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("APK", new String(Files.readAllBytes(new File(AppUpdateUtils.apkPath).toPath())));
    }

    /**
     * checkAppVersion runs only when WzActivity's local flag is off, and the flag is the constant
     * "true": the method is reached by reflection. Clicks the dialog's button when one is given.
     */
    private String sentVersionAfterCheck(WzActivity a, String button) throws Exception {
        // Cleared so that the appVersion read below comes from this check alone.
        a.webView.sentToPage.clear();
        Method check = WzActivity.class.getDeclaredMethod("checkAppVersion");
        check.setAccessible(true);
        check.invoke(a);
        if (button != null) {
            // The dialog shows only after the version request answers on a background thread, so
            // the test waits for it.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog && ShadowDialog.getLatestDialog().isShowing());
            BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
            assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.wz_dialog_message)).getText().toString());
            assertEquals(button, ((TextView) dialog.findViewById(R.id.wz_dialog_negative)).getText().toString());
            dialog.findViewById(R.id.wz_dialog_negative).performClick();
        }
        waitFor(() -> wasSent(a, "appVersion"));
        return (String) sent(a, "appVersion");
    }

    @Test
    public void cameraDenialOpensTheSettingsDialogOnlyWhenPermanent() {
        // baseDialog is static; cleared so the assertions see only the dialog from this test.
        PermissionUtils.baseDialog = null;
        // CameraActivity requests its permissions on start, and that request is answered below.
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class).setup().get();
        TestSupport.idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(cam).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // While the rationale may still be shown the denial is not permanent, and no settings
        // dialog opens; with the rationale off, the same denial opens it.
        for (String p : asked.requestedPermissions) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        cam.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertNull(PermissionUtils.baseDialog);
        for (String p : asked.requestedPermissions) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, false);
        cam.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertTrue(PermissionUtils.baseDialog.isShowing());
    }

    @Test
    public void webActivityShowsProgressHidesOfflineAndGoesBack() {
        WzActivity host = page("tok");
        // startAc passes the URL and the title to WebActivity, which loads the URL as given.
        WebActivity.startAc(host, "https://h5.sample-service.example/help", "帮助");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("https://h5.sample-service.example/help", shadowOf(web.webView).getLastLoadedUrl());
        // Progress below 100 shows the bar with that value; 100 hides it.
        shadowOf(web.webView).getWebChromeClient().onProgressChanged(web.webView, 40);
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
        assertEquals(40, web.progressBar.getProgress());
        shadowOf(web.webView).getWebChromeClient().onProgressChanged(web.webView, 100);
        assertEquals(View.GONE, web.progressBar.getVisibility());

        // With no active network, a page start hides the web view and shows the offline toast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(web.webView).getWebViewClient().onPageStarted(web.webView, web.url, null);
        assertEquals(View.GONE, web.webView.getVisibility());
        assertEquals("未联网，请打开网络", ShadowToast.getTextOfLatestToast());

        // WebActivity handles the same navigateBack message by finishing; the JSON is written out
        // because send only takes a WzActivity.
        web.webView.deliverMessage("getDataFormVue", "{\"type\":\"navigateBack\"}", null);
        assertTrue(web.isFinishing());
        // back after a link goes to the start page, and back on the start page closes the screen
        WebActivity.startAc(host, "https://h5.sample-service.example/help", "帮助");
        web = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Two history entries: the back key goes to the first and reports the key as handled, and
        // back on the first entry finishes the screen.
        shadowOf(web.webView).pushEntryToHistory("https://h5.sample-service.example/help");
        shadowOf(web.webView).pushEntryToHistory("https://h5.sample-service.example/help/faq");
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(web.isFinishing());
        assertEquals("https://h5.sample-service.example/help", web.webView.getUrl());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
