/*
 * Drives the photo flows started by the web page in MainActivity: permission requests, the
 * take-photo sheet, and the camera, gallery and crop results, through to the stub backend storing
 * the upload and the page receiving its URL. CameraActivity, ScanActivity and
 * SystemSettingViewController are also tested on their own, against two cameras registered in
 * Robolectric's CameraManager and with CameraX driven by hand where no frames flow. Helpers build
 * images, answer permission requests and read started intents. The singletons
 * LoadingDialogManager, PermissionUtils.baseDialog and ProcessCameraProvider carry state across
 * tests, so setUp and tearDown reset them.
 */
package com.rx.rczy.product;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static com.rx.rczy.product.TestSupport.await;
import static com.rx.rczy.product.TestSupport.click;
import static com.rx.rczy.product.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Size;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.impl.ImageOutputConfig;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.imagecapture.RequestWithCallback;
import androidx.camera.core.imagecapture.TakePictureManager;
import androidx.camera.lifecycle.LifecycleCamera;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.example.rczyclientapp.MainActivity;
import com.example.rczyclientapp.main.CameraActivity;
import com.example.rczyclientapp.main.CameraPreviewActivity;
import com.example.rczyclientapp.main.ScanActivity;
import com.example.rczyclientapp.main.SystemSettingViewController;
import com.example.rczyclientapp.model.LoginData;
import com.example.rczyclientapp.utils.AppConstants;
import com.example.rczyclientapp.utils.LoginDataSaver;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.king.zxing.DefaultCameraScan;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import cn.lorlavel.wzlibrary.utils.FileUriConverter;
import cn.lorlavel.wzlibrary.utils.LoadingDialogManager;
import cn.lorlavel.wzlibrary.utils.PermissionUtils;
import stubs.server.AppBackendStub;
import stubs.server.Backends;

/** Photos from MainActivity and their upload, CameraActivity, ScanActivity, permission settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScanTest {
    /**
     * The page's selectImage message; hintData's name becomes the sheet's title.
     */
    private static final String SELECT = "{\"type\":\"selectImage\",\"hintData\":{\"name\":\"回单\",\"image\":\"mr_l\"}}";
    private Backends b;
    private Application app;

    @Before
    public void setUp() throws Exception {
        b = Backends.start();
        app = RuntimeEnvironment.getApplication();
        b.app.addUser("13800000001", "pw1234");
        LoginData login = new LoginData();
        login.userPhone = "13800000001";
        login.token = b.app.issueToken(login.userPhone);
        LoginDataSaver.save(login);
        // Both are singletons; clearing them makes loading() and the settings-dialog checks see
        // only what this test shows.
        LoadingDialogManager.getInstance().progressDialog = null;
        PermissionUtils.baseDialog = null;
        TestSupport.clearFileProviderRoots();
        // Camera "0" faces back and "1" faces front, so CameraX finds both lenses for the
        // switching test.
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
    }

    @After
    public void tearDown() throws Exception {
        // Releases the process-wide camera provider and its bound use cases, and waits up to ten
        // seconds so the next test does not inherit them.
        ProcessCameraProvider.shutdown().get(10, TimeUnit.SECONDS);
        LoginDataSaver.clear(app);
        b.shutdown();
    }

    // ---- the photo sheet ----

    @Test
    public void selectImageAsksPermissionsThenSheetOpensCameraGalleryOrScan() {
        // The permission request comes before the sheet, and no dialog exists until answer grants
        // it.
        MainActivity m = main();
        page(m, SELECT);
        PermissionsRequest asked = shadowOf(m).getLastRequestedPermission();
        assertEquals(AppConstants.REQUEST_CAMERA, asked.requestCode);
        assertEquals(Set.of(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA), Set.of(asked.requestedPermissions));
        assertNull(ShadowDialog.getLatestDialog());
        answer(m, true);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("回单", ((TextView) sheet.findViewById(R.id.card_name)).getText().toString());
        ListView items = sheet.findViewById(R.id.list_view);
        assertEquals(List.of("拍摄", "从手机相册选择"), List.of(items.getAdapter().getItem(0), items.getAdapter().getItem(1)));
        items.performItemClick(null, 0, 0);
        assertStarted(shadowOf(m).getNextStartedActivityForResult(), CameraActivity.class, AppConstants.REQUEST_CODE_CAMERA);

        // With this argument, item 0 of the sheet starts ScanActivity for REQUEST_CODE_SCAN
        // instead of the camera.
        m.showTakePhotoDialog("扫一扫");
        pick(0);
        IntentForResult scan = shadowOf(m).getNextStartedActivityForResult();
        assertStarted(scan, ScanActivity.class, AppConstants.REQUEST_CODE_SCAN);
    }

    // ---- result → upload ----

    @Test
    public void galleryPickIsRotatedBoundedUploadedAndItsUrlGoesToThePage() throws Exception {
        MainActivity m = main();
        IntentForResult gallery = openGallery(m);
        assertStarted(gallery, PictureSelectorActivity.class, AppConstants.REQUEST_CODE_GALLERY);
        // A 2048×1024 JPEG tagged to turn 90°: after rotation it is 1024×2048, and it is uploaded
        // at half that, 512×1024.
        shadowOf(m).receiveResult(gallery.intent, RESULT_OK, picked(image(gray(2048, 1024), ExifInterface.ORIENTATION_ROTATE_90)));
        assertNotNull(loading());
        Bitmap sent = uploaded(m);
        assertEquals(512, sent.getWidth());
        assertEquals(1024, sent.getHeight());
        // Not watermarked, so no text bands appear.
        assertEquals(0, textLines(sent));
        assertTrue(b.app.lastBody("app/file/upload").contains("name=\"file\""));
        // The backend records the file type the app sends with the upload.
        assertEquals("4", b.app.files().get(0).fileType);
        assertNull(loading());
    }

    @Test
    public void watermarkedCameraPhotoCarriesAddressAndTimeLines() throws Exception {
        MainActivity m = main();
        // isAddTag asks for a watermark; sendAddress and sendTime are drawn as two separate text
        // lines, counted by textLines.
        IntentForResult camera = shoot(m, "{\"type\":\"selectImage\",\"isAddTag\":true,\"sendAddress\":\"No.8 Harbour Road\",\"sendTime\":\"2024-05-01 08:30\"}");
        Uri shot = FileUriConverter.fileToUri(image(gray(600, 300), 0));
        shadowOf(m).receiveResult(camera.intent, RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, shot));
        assertEquals(2, textLines(uploaded(m)));
    }

    @Test
    public void croppingBuilderSendsThePickThroughUCropAndUploadsTheCrop() throws Exception {
        MainActivity m = main();
        IntentForResult gallery = openGallery(m);
        // Set after the gallery opened but before its result, because the flag is read when the
        // result is handled.
        m.takePhotoBuilder.cropEnabled = true;
        File pick = image(gray(400, 200), 0);
        shadowOf(m).receiveResult(gallery.intent, RESULT_OK, picked(pick));
        IntentForResult crop = shadowOf(m).getNextStartedActivityForResult();
        assertStarted(crop, UCropActivity.class, UCrop.REQUEST_CROP);
        assertEquals(pick, FileUriConverter.uriToFile(crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)));
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Writes a 150×150 picture where UCrop would put its output, so an upload 150 wide proves
        // the crop, not the 400×200 pick, was sent.
        try (OutputStream o = new FileOutputStream(out.getPath())) {
            gray(150, 150).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(m).receiveResult(crop.intent, RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        assertEquals(150, uploaded(m).getWidth());
    }

    @Test
    public void galleryWithoutDataDoesNothingAndAnUndecodableImageEndsWithTheLoadingDismissed() throws Exception {
        MainActivity m = main();
        IntentForResult gallery = openGallery(m);
        // A result with no data neither shows the loading dialog nor uploads.
        shadowOf(m).receiveResult(gallery.intent, RESULT_OK, null);
        assertNull(loading());

        File broken = File.createTempFile("img", null, app.getCacheDir());
        try (OutputStream o = new FileOutputStream(broken)) {
            o.write("not an image".getBytes());
        }
        // Decoding fails off the main thread: the loading dialog appears, is later dismissed, and
        // no upload is made.
        shadowOf(m).receiveResult(gallery.intent, RESULT_OK, picked(broken));
        assertNotNull(loading());
        await(() -> loading() == null);
        assertEquals(0, b.app.requestCount("app/file/upload"));
    }

    // ---- CameraActivity ----

    @Test
    public void pageCameraBindsBackLensTogglesCapturesToPreviewAndTheConfirmedPhotoIsUploaded() throws Exception {
        // Opened through the sheet so the confirmed photo goes back to MainActivity as a real
        // camera result.
        MainActivity m = main();
        IntentForResult camera = shoot(m, SELECT);
        CameraActivity c = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        await(() -> c.imageCapture != null);
        assertTrue(ProcessCameraProvider.getInstance(app).get().isBound(c.imageCapture));
        assertEquals(CameraSelector.LENS_FACING_BACK, c.imageCapture.getCamera().getCameraInfoInternal().getLensFacing());
        ImageCapture back = c.imageCapture;
        // The title bar's right view switches lenses, which rebinds and creates a new
        // ImageCapture, so the wait compares object identity.
        click(c.mTitleBar.getRightView());
        await(() -> c.imageCapture != back);
        assertEquals(CameraSelector.LENS_FACING_FRONT, c.imageCapture.getCamera().getCameraInfoInternal().getLensFacing());

        click(c.findViewById(R.id.btn_take_photo));
        assertNotNull(loading());
        // The camera device stand-in: CameraX gets no frames here, so the request is completed as
        // its pipeline would, after writing the JPEG (EXIF: turn 90°) to the request's file.
        Method manager = ImageCapture.class.getDeclaredMethod("getTakePictureManager");
        manager.setAccessible(true);
        // Private API reached by reflection: the request the take-photo click queued, whose output
        // file the app chose.
        RequestWithCallback request = ((TakePictureManager) manager.invoke(c.imageCapture)).getCapturingRequest();
        File shot = request.getTakePictureRequest().getOutputFileOptions().getFile();
        // A 40×20 JPEG tagged to turn 90° is moved into the request's file before its callbacks
        // run.
        image(gray(40, 20), ExifInterface.ORIENTATION_ROTATE_90).renameTo(shot);
        request.onCaptureStarted();
        request.onImageCaptured();
        request.onFinalResult(new ImageCapture.OutputFileResults(Uri.fromFile(shot)));
        // the copy is saved off the main thread, which then posts the preview's start
        Intent[] started = new Intent[1];
        await(() -> (started[0] = started(CameraPreviewActivity.class.getName())) != null);
        Intent preview = started[0];
        assertEquals(c.savedUri, preview.getParcelableExtra(CameraPreviewActivity.EXTRA_FILE_PATH));
        // The saved copy is rotated by its EXIF tag: 40×20 becomes 20 wide and 40 tall, and the
        // loading dialog is gone.
        Bitmap saved = BitmapFactory.decodeFile(FileUriConverter.uriToFile(c.savedUri).getPath());
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());
        assertNull(loading());

        CameraPreviewActivity retry = Robolectric.buildActivity(CameraPreviewActivity.class, preview).setup().get();
        // Retry only closes the preview and leaves the camera open; confirm closes both and
        // returns savedUri as EXTRA_OUTPUT.
        click(retry.findViewById(R.id.tv_retry));
        assertTrue(retry.isFinishing());
        assertFalse(c.isFinishing());
        CameraPreviewActivity confirm = Robolectric.buildActivity(CameraPreviewActivity.class, preview).setup().get();
        click(confirm.findViewById(R.id.tv_confirm));
        assertTrue(confirm.isFinishing());
        assertTrue(c.isFinishing());
        assertEquals(RESULT_OK, shadowOf(c).getResultCode());
        assertEquals(c.savedUri, shadowOf(c).getResultIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(m).receiveResult(camera.intent, RESULT_OK, shadowOf(c).getResultIntent());
        assertEquals(40, uploaded(m).getHeight());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void cameraOnATallScreenAsksFor16To9() throws Exception {
        // At 360×780 dp the screen is about 2.17 times taller than wide, and the camera then
        // requests 16:9.
        CameraActivity c = Robolectric.buildActivity(CameraActivity.class, startedCamera()).setup().get();
        // The camera asks for permissions itself and binds only after they are granted.
        answer(c, true);
        await(() -> c.imageCapture != null);
        assertEquals(AspectRatio.RATIO_16_9, ((ImageOutputConfig) c.imageCapture.getCurrentConfig()).getTargetAspectRatio());
    }

    @Test
    public void cameraAsksPermissionsAndOnlyAPermanentDenialOpensTheSettingsDialog() {
        CameraActivity c = Robolectric.buildActivity(CameraActivity.class, startedCamera()).setup().get();
        idle();
        PermissionsRequest asked = shadowOf(c).getLastRequestedPermission();
        assertEquals(AppConstants.REQUEST_CODE_CAMERA, asked.requestCode);
        assertEquals(3, asked.requestedPermissions.length);
        // With rationale allowed, a denial is not permanent and shows no dialog; with rationale
        // off, a second denial counts as permanent and opens the settings dialog. Nothing is bound
        // either way.
        rationale(true, asked.requestedPermissions);
        answer(c, false);
        assertNull(PermissionUtils.baseDialog);
        rationale(false, asked.requestedPermissions);
        answer(c, false);
        assertTrue(PermissionUtils.baseDialog.isShowing());
        assertNull(c.imageCapture);
    }

    // ---- ScanActivity ----

    @Test
    public void liveScanReturnsTheCodeAndTheFlashlightDrivesTheTorch() throws Exception {
        // Granting CAMERA up front lets the scanner bind without a permission prompt.
        shadowOf(app).grantPermissions(CAMERA);
        ScanActivity s = open(main(), ScanActivity.class).get();
        assertEquals(s.getString(R.string.scan_can_title), s.mTitleBar.getTitleView().getText().toString());
        TextView album = s.mTitleBar.getRightView();
        assertEquals("相册", album.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.white), album.getCurrentTextColor());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, s.getResources().getDisplayMetrics()), album.getTextSize(), 0.01);
        DefaultCameraScan scan = (DefaultCameraScan) s.captureHelper;
        await(() -> scan.getCamera() != null);

        // The flash button turns on the torch on the bound camera and marks itself selected.
        click(s.ivFlash);
        await(scan::isTorchEnabled);
        assertTrue(s.ivFlash.isSelected());

        // One frame from the camera, as ImageAnalysis hands it to the analyzer zxing-lite set on it.
        ImageAnalysis analysis = (ImageAnalysis) ((LifecycleCamera) scan.getCamera()).getUseCases().stream()
                .filter(u -> u instanceof ImageAnalysis).findFirst().get();
        // Private fields reached by reflection: the ImageAnalysis wrapper and the analyzer
        // zxing-lite subscribed to it, so one frame can be handed in directly.
        Object inner = field(analysis, ImageAnalysis.class, "mImageAnalysisAbstractAnalyzer");
        ImageAnalysis.Analyzer analyzer = (ImageAnalysis.Analyzer) field(inner,
                Class.forName("androidx.camera.core.ImageAnalysisAbstractAnalyzer"), "mSubscribedAnalyzer");
        analyzer.analyze(frame(qr("WB-2024-0001")));
        await(s::isFinishing);
        assertEquals(AppConstants.RESULT_SCAN, shadowOf(s).getResultCode());
        assertEquals("WB-2024-0001", shadowOf(s).getResultIntent().getStringExtra(ScanActivity.RESULT_EXTRA));
    }

    @Test
    public void pushedScannerToastsForAnImageWithoutCodeAndSendsAFoundCodeToThePage() throws Exception {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, CAMERA);
        MainActivity m = main();
        page(m, "{\"type\":\"pushView\",\"viewName\":\"ScanActivity\"}");
        IntentForResult scanner = shadowOf(m).getNextStartedActivityForResult();
        assertStarted(scanner, ScanActivity.class, AppConstants.REQUEST_CODE_SCAN);
        ScanActivity s = Robolectric.buildActivity(ScanActivity.class, scanner.intent).setup().get();
        // The title bar's right view opens the album; a picture without a code toasts and keeps
        // the scanner open, and one with a code finishes it.
        click(s.mTitleBar.getRightView());
        IntentForResult album = shadowOf(s).getNextStartedActivityForResult();
        assertStarted(album, PictureSelectorActivity.class, AppConstants.REQUEST_PHOTO);
        shadowOf(s).receiveResult(album.intent, RESULT_OK, picked(image(gray(200, 200), 0)));
        assertEquals("该图片无法识别二维码", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        String code = "https://rczy.example/waybill?id=42&n=7";
        shadowOf(s).receiveResult(album.intent, RESULT_OK, picked(image(qr(code), 0)));
        assertTrue(s.isFinishing());
        // A cancelled scan sends nothing to the page; the real result sends "scanResult" followed
        // by the code.
        shadowOf(m).receiveResult(scanner.intent, Activity.RESULT_CANCELED, null);
        assertTrue(m.webView.sentToPage.isEmpty());
        shadowOf(m).receiveResult(scanner.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals(List.of("scanResult", code), Arrays.asList(m.webView.sentToPage.get(0)).subList(0, 2));
    }

    // ---- SystemSettingViewController ----

    @Test
    public void settingRowsFollowThePermissionStateAndAGrantedRowOpensAppSettings() {
        // Only CAMERA is granted, so only the camera row starts as on.
        shadowOf(app).grantPermissions(CAMERA);
        ActivityController<SystemSettingViewController> ctl = open(main(), SystemSettingViewController.class);
        SystemSettingViewController s = ctl.get();
        assertRow(s.cameraSetTv, true);
        assertRow(s.photoSetTv, false);
        assertRow(s.locationSetTv, false);

        // Tapping a denied row requests its permission; tapping it once granted opens the app's
        // system settings.
        click(s.findViewById(R.id.rl_three));
        PermissionsRequest asked = shadowOf(s).getLastRequestedPermission();
        assertEquals(AppConstants.REQUEST_PHOTO, asked.requestCode);
        assertEquals(List.of(READ_EXTERNAL_STORAGE), List.of(asked.requestedPermissions));
        answer(s, true);
        assertRow(s.photoSetTv, true);
        click(s.findViewById(R.id.rl_three));
        assertSettings(s);

        // The rows are read again on resume, so a permission revoked outside the screen shows
        // after pause and resume.
        shadowOf(app).denyPermissions(CAMERA);
        ctl.pause().resume();
        assertRow(s.cameraSetTv, false);
    }

    @Test
    public void aDeniedPermissionLeavesGoSetAndAPermanentDenialOpensSystemSettings() {
        SystemSettingViewController s = Robolectric.buildActivity(SystemSettingViewController.class).setup().get();
        // The location row asks for ACCESS_FINE_LOCATION alone.
        click(s.findViewById(R.id.rl_one));
        assertEquals(List.of(ACCESS_FINE_LOCATION), List.of(shadowOf(s).getLastRequestedPermission().requestedPermissions));
        // A denial with rationale allowed keeps the row at the set-up state and opens nothing; the
        // next denial with rationale off opens system settings.
        rationale(true, ACCESS_FINE_LOCATION);
        answer(s, false);
        assertRow(s.locationSetTv, false);
        assertNull(started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        rationale(false, ACCESS_FINE_LOCATION);
        answer(s, false);
        assertRow(s.locationSetTv, false);
        assertSettings(s);
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void page(MainActivity m, String json) {
        // Stands in for the page calling the bridge handler "getDataFormVue" with a JSON message;
        // idle runs whatever the app posts in response.
        m.webView.deliverMessage("getDataFormVue", json, null);
        idle();
    }

    /** The screen the page pushes by its name. */
    private <T extends Activity> ActivityController<T> open(MainActivity m, Class<T> type) {
        // Builds the pushed screen from its own started intent, matched by class name, skipping
        // any other intents queued before it.
        page(m, "{\"type\":\"pushView\",\"viewName\":\"" + type.getSimpleName() + "\"}");
        return Robolectric.buildActivity(type, started(type.getName())).setup();
    }

    /** Android's answer to the activity's last permission request. */
    private void answer(Activity a, boolean granted) {
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // PERMISSION_GRANTED is 0, so the all-zero array already means granted; on a grant the
        // app's permissions are granted too, so later checks agree with the answer.
        int[] results = new int[r.requestedPermissions.length];
        if (granted) shadowOf(app).grantPermissions(r.requestedPermissions);
        else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // Delivered straight to the activity because Robolectric does not answer permission
        // requests on its own.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        idle();
    }

    private static ProgressDialog loading() {
        return LoadingDialogManager.getInstance().progressDialog;
    }

    private void rationale(boolean show, String... permissions) {
        // Set per permission on the package manager shadow, which decides whether a denial counts
        // as permanent.
        for (String p : permissions) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, show);
    }

    private static void assertStarted(IntentForResult started, Class<?> type, int requestCode) {
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    private static void pick(int position) {
        // The first idle lets the sheet appear; the second runs what the click started.
        idle();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        items.performItemClick(null, position, position);
        idle();
    }

    private IntentForResult openGallery(MainActivity m) {
        page(m, SELECT);
        // The sheet opens only after the permission grant; item 1 is the gallery.
        answer(m, true);
        pick(1);
        return shadowOf(m).getNextStartedActivityForResult();
    }

    /** The page's selectImage, then 拍摄: the app's camera started for its result. */
    private IntentForResult shoot(MainActivity m, String json) {
        page(m, json);
        answer(m, true);
        pick(0);
        IntentForResult camera = shadowOf(m).getNextStartedActivityForResult();
        assertStarted(camera, CameraActivity.class, AppConstants.REQUEST_CODE_CAMERA);
        return camera;
    }

    private Intent startedCamera() {
        MainActivity m = main();
        // Started straight from MainActivity, without the sheet, for the tests that need only the
        // camera intent.
        CameraActivity.startAc(m, 0);
        IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
        assertStarted(started, CameraActivity.class, AppConstants.REQUEST_CODE_CAMERA);
        return started.intent;
    }

    /** The picture the backend stored, once the page got its URL. */
    private Bitmap uploaded(MainActivity m) {
        List<Object[]> sent = m.webView.sentToPage;
        // Waits for the page to receive "imageURL", which comes only after the upload; the URL
        // then identifies the stored file.
        await(() -> !sent.isEmpty() && "imageURL".equals(sent.get(sent.size() - 1)[0]));
        AppBackendStub.StoredFile file = b.app.file((String) sent.get(sent.size() - 1)[1]);
        return BitmapFactory.decodeByteArray(file.bytes, 0, file.bytes.length);
    }

    private static Intent picked(File file) {
        LocalMedia media = new LocalMedia();
        media.setRealPath(file.getPath());
        // Wraps the file as PictureSelector's result intent, as the gallery would return it.
        return PictureSelector.putIntentResult(new ArrayList<>(List.of(media)));
    }

    private File image(Bitmap bitmap, int exifOrientation) throws Exception {
        File file = File.createTempFile("img", null, app.getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at full quality; compress writes no orientation, so the tag is added afterwards
            // when one is asked for, and 0 leaves the file untagged.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        if (exifOrientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        }
        return file;
    }

    private static Bitmap gray(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        return bitmap;
    }

    private static Bitmap qr(String text) throws Exception {
        // The 240×240 module matrix is copied pixel by pixel, black for set modules and white
        // otherwise.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) for (int x = 0; x < 240; x++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        return bitmap;
    }

    /** Bands of rows with near-white (text) pixels in the left half of a gray picture. */
    private static int textLines(Bitmap bitmap) {
        int lines = 0;
        boolean inLine = false;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            boolean text = false;
            // Color.GRAY's red channel is below 200, so only drawn light pixels count. The scan
            // stops at the first hit in a row, and a new band starts only after a row without
            // text.
            for (int x = 0; x < bitmap.getWidth() / 2 && !text; x++) text = Color.red(bitmap.getPixel(x, y)) > 200;
            if (text && !inLine) lines++;
            inLine = text;
        }
        return lines;
    }

    /** A YUV_420_888 camera frame holding the picture's luminance. */
    private static ImageProxy frame(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        byte[] luma = new byte[w * h];
        // For black, white and gray the red channel equals the luminance, so it fills the Y plane
        // row by row; only this one plane is provided.
        for (int i = 0; i < luma.length; i++) luma[i] = (byte) Color.red(bitmap.getPixel(i % w, i / w));
        ImageProxy.PlaneProxy plane = fake(ImageProxy.PlaneProxy.class, "getBuffer", ByteBuffer.wrap(luma));
        return fake(ImageProxy.class, "getFormat", ImageFormat.YUV_420_888, "getWidth", w, "getHeight", h,
                "getPlanes", new ImageProxy.PlaneProxy[]{plane});
    }

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Object... answers) {
        List<Object> list = Arrays.asList(answers);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            int i = list.indexOf(method.getName());
            return i < 0 ? null : list.get(i + 1);
        });
    }

    /**
     * Reads a private field of owner on target, used to reach CameraX internals.
     */
    private static Object field(Object target, Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private void addCamera(String id, int lensFacing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, lensFacing);
        // LIMITED hardware with backward-compatible capability is what CameraX needs to accept the
        // device; flash must be available for the torch test.
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        // HAL formats: BLOB (JPEG), IMPLEMENTATION_DEFINED (preview), YCbCr_420_888 (analysis)
        for (int format : new int[]{0x21, 0x22, 0x23}) {
            // Each format gets the same two sizes, 320×240 and 640×480.
            map.addOutputSize(format, new Size(320, 240)).addOutputSize(format, new Size(640, 480));
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        shadowOf(app.getSystemService(CameraManager.class)).addCamera(id, characteristics);
    }

    private static void assertRow(TextView row, boolean granted) {
        // A granted row reads "已开启" in remind3_bg_color, and any other reads "去设置" in text2_color.
        assertEquals(granted ? "已开启" : "去设置", row.getText().toString());
        assertEquals(ContextCompat.getColor(row.getContext(), granted ? R.color.remind3_bg_color : R.color.text2_color), row.getCurrentTextColor());
    }

    /** The next started activity with this action or class; the others (e.g. permission dialogs) skipped. */
    private Intent started(String what) {
        // Drains the application's started-activity queue until a match, so skipped intents are
        // consumed and a null means none matched.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    private void assertSettings(Activity a) {
        Intent settings = started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // App settings are opened for this package via its "package:" URI.
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
    }
}
