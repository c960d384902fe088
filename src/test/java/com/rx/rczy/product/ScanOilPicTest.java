/*
 * Robolectric tests of the receipt-scan flow. A WzActivity page gets a location and then a
 * scanOilPic message, and the test builds ScanOilPicActivity from the intent the page started. A
 * saved bitmap then goes through compressAndUploadImage, and whatever receipt was queued on the
 * stub backend decides the outcome. Each test gets a fresh Backends, shut down afterwards. Tests
 * call scan() before shoot() and queue a receipt with addReceipt before each shot. Outcomes are
 * checked on the scan screen, in dialogs and toasts, and in the scanOilPicData or loginBack
 * message sent back to the page.
 */
package com.rx.rczy.product;

import static com.rx.rczy.product.WzSdkTest.page;
import static com.rx.rczy.product.WzSdkTest.send;
import static com.rx.rczy.product.WzSdkTest.sent;
import static com.rx.rczy.product.WzSdkTest.waitFor;
import static com.rx.rczy.product.WzSdkTest.wasSent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;

import cn.lorlavel.wzlibrary.WzActivity;
import cn.lorlavel.wzlibrary.ui.BaseDialog;
import cn.lorlavel.wzlibrary.ui.ScanOilPicActivity;
import cn.lorlavel.wzlibrary.utils.BitmapUtils;

import com.amap.api.location.AMapLocationClient;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backends;
import stubs.server.WzBackendStub;

@RunWith(RobolectricTestRunner.class)
public class ScanOilPicTest {
    private Backends b;
    private Application app;
    private WzActivity page;

    @Before
    public void setUp() throws Exception {
        b = Backends.start();
        app = RuntimeEnvironment.getApplication();
        AMapLocationClient.updatePrivacyAgree(app, false);
        // Camera, storage and fine location are granted and GPS is enabled before every test, so
        // the location step and the capture find them available.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() throws Exception {
        b.shutdown();
    }

    /** The page locates (AMap's answer given to the listener, see WzSdkTest), then asks for a receipt scan. */
    private ScanOilPicActivity scan(int retries) {
        page = page("tok");
        send(page, "{'type':'getLocation'}");
        page.mLocationListener.onLocationChanged(WzSdkTest.location(39.9));
        // uploadTimes carries the retry count; orderPrice is sent as 12345 and the screen shows it
        // as 123.45, while oilLiter 20.5 is shown as 20.5L.
        send(page, "{'type':'scanOilPic','token':'oil-1','orderPrice':'12345','oilLiter':'20.5','uploadTimes':" + retries + "}");
        // The scan activity is built from the intent the page just started, so it receives exactly
        // the extras the scanOilPic message produced.
        ScanOilPicActivity s = Robolectric.buildActivity(ScanOilPicActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("123.45", s.tvAmount.getText().toString());
        assertEquals("20.5L", s.tvLiter.getText().toString());
        return s;
    }

    /**
     * The shutter sends PreviewView.getBitmap(): no camera runs under Robolectric, so there is no
     * frame (null, and saving it would fail). A frame is saved and sent as the shutter does next.
     */
    private static void shoot(ScanOilPicActivity s) {
        // This confirms there is no preview frame before a made-up 60x40 bitmap is substituted.
        assertNull(s.previewView.getBitmap());
        Bitmap frame = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        s.compressAndUploadImage(Uri.fromFile(BitmapUtils.saveImage(s, frame)));
    }

    /**
     * Reads a TextView from whichever dialog was shown most recently, so it must be called while
     * the dialog of interest is still the latest.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void matchingReceiptPlaysTheAlertSendsTheResultAndCloses() throws Exception {
        // With no camera set, clicks on the torch and shutter leave the tip text and shutter
        // visibility unchanged.
        ScanOilPicActivity s = scan(2);
        // no camera bound yet: neither the torch nor the shutter does anything
        s.findViewById(R.id.ll_flash_lamp).performClick();
        s.findViewById(R.id.iv_take_photo).performClick();
        assertEquals(s.getString(R.string.open_flash_lamp), s.tvFlaskLampTip.getText().toString());
        assertEquals(View.VISIBLE, s.ivTakePhoto.getVisibility());
        // the torch of the bound camera (none is bound here: a recording camera stands in)
        List<Object> torch = new ArrayList<>();
        // The proxy records only the argument of enableTorch calls and returns null for every
        // other method.
        CameraControl control = (CameraControl) Proxy.newProxyInstance(CameraControl.class.getClassLoader(),
                new Class[]{CameraControl.class}, (p, m, args) -> {
                    if (m.getName().equals("enableTorch")) torch.add(args[0]);
                    return null;
                });
        s.camera = (Camera) Proxy.newProxyInstance(Camera.class.getClassLoader(), new Class[]{Camera.class},
                (p, m, args) -> m.getName().equals("getCameraControl") ? control : null);
        s.findViewById(R.id.ll_flash_lamp).performClick();
        assertEquals(s.getString(R.string.close_flash_lamp), s.tvFlaskLampTip.getText().toString());
        s.findViewById(R.id.ll_flash_lamp).performClick();
        assertEquals(s.getString(R.string.open_flash_lamp), s.tvFlaskLampTip.getText().toString());
        // Two torch clicks toggle on then off, so the recorded sequence is true, false and the tip
        // text returns to its start.
        assertEquals(List.of(true, false), torch);

        // Amount 12345 and 20.5 litres equal the order values, so this first shot matches.
        b.wz.addReceipt("12345", "20.5");
        shoot(s);
        waitFor(s::isFinishing);
        assertEquals("加油金额匹配成功，去下单支付", s.tvScanTip.getText().toString());
        assertTrue(shadowOf(s.soundPool).wasResourcePlayed(R.raw.alert));
        WzBackendStub.StoredFile receipt = b.wz.uploads().get(0);
        assertEquals("116.4", receipt.fields.get("accuracy"));
        assertEquals("39.9", receipt.fields.get("latitude"));
        assertEquals("中心加油站", receipt.fields.get("address"));
        JSONObject result = (JSONObject) sent(page, "scanOilPicData");
        assertEquals("12345", result.getString("refuelingAmount"));
        assertEquals("20.5", result.getString("refuelingQuantity"));
        assertEquals(receipt.path, result.getString("imgURL"));
        assertEquals(receipt.fileCode, result.getString("imgCode"));
    }

    @Test
    public void mismatchAsksBeforeBackAndAfterTheRetriesGoesToManualReview() throws Exception {
        ScanOilPicActivity s = scan(2);
        // Amount 10000 differs from the order's 12345, so the tip shows a mismatch and the amount
        // turns the error color.
        b.wz.addReceipt("10000", "20.5");
        shoot(s);
        waitFor(() -> s.tvReTake.getVisibility() == View.VISIBLE);
        assertEquals("加油金额与输入金额不一致，重新拍照", s.tvScanTip.getText().toString());
        assertEquals(s.getColor(R.color.error_color), s.tvAmount.getCurrentTextColor());

        // After a mismatch, back asks for confirmation instead of finishing; the negative button
        // keeps the screen open, and re-take hides itself and shows the shutter again.
        s.onBackPressed();
        assertFalse(s.isFinishing());
        assertEquals("加油金额与输入金额不一致", dialogText(R.id.wz_dialog_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.wz_dialog_negative).performClick();
        s.findViewById(R.id.tv_re_take).performClick();
        assertEquals(View.GONE, s.tvReTake.getVisibility());
        assertEquals(View.VISIBLE, s.ivTakePhoto.getVisibility());

        // Now the amount matches but 19.8 litres differs from 20.5. This second failed upload uses
        // up the two retries, so a manual-review dialog appears instead of another re-take.
        b.wz.addReceipt("12345", "19.8");
        shoot(s);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog && ShadowDialog.getLatestDialog().isShowing()
                && s.tvScanTip.getText().toString().equals("加油量不一致，重新拍照"));
        assertEquals("本次交易系统自动核验未通过，将转入人工复核，请确认本次交易金额为123.45元，加油量为20.5升",
                dialogText(R.id.wz_dialog_message));
        // Nothing reaches the page until the review dialog is confirmed.
        assertFalse(wasSent(page, "scanOilPicData"));
        ShadowDialog.getLatestDialog().findViewById(R.id.wz_dialog_positive).performClick();
        // Runs the work queued by the positive click before checking that the activity finished.
        TestSupport.idle();
        assertTrue(s.isFinishing());
        JSONObject result = (JSONObject) sent(page, "scanOilPicData");
        // The result joins the file codes of both uploads, F1 and F2, and carries the quantity
        // read from the last receipt.
        assertEquals("F1,F2", result.getString("imgCode"));
        assertEquals("19.8", result.getString("refuelingQuantity"));
    }

    @Test
    public void unreadReceiptAsksAgainAndAnExpiredTokenGoesBackToLogin() throws Exception {
        ScanOilPicActivity s = scan(2);
        // No receipt is queued, so recognition fails; a toast asks for a new photo and the preview
        // and shutter remain usable.
        shoot(s);
        waitFor(() -> "小票识别失败，请重新拍照".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, s.previewView.getVisibility());
        assertEquals(View.VISIBLE, s.ivTakePhoto.getVisibility());
        assertFalse(s.isFinishing());

        // With the token expired, the next shot closes the screen and sends loginBack to the page,
        // and the stub stores no upload.
        b.wz.expireToken("oil-1");
        b.wz.addReceipt("12345", "20.5");
        shoot(s);
        waitFor(s::isFinishing);
        assertTrue(wasSent(page, "loginBack"));
        assertTrue(b.wz.uploads().isEmpty());
    }
}
