/*
 * Opens a CameraX preview, takes a photo, turns it upright and hands its Uri back to the screen
 * that launched it. initView wires the title bar and shutter button, sets the back lens and posts
 * a permission request; the answer flows through onRequestPermissionsResult to the callback, which
 * binds preview, capture and analysis use cases in initPreView. takePhoto writes one cache file,
 * then on a background thread reads its EXIF rotation, rotates if needed, saves a second JPEG and
 * opens CameraPreviewActivity with it. When a CameraConfirmEvent arrives, the subscriber sets that
 * Uri as the EXTRA_OUTPUT result and finishes. startAc launches this screen for a result under
 * Constants.CAMERA_REQUEST_CODE.
 */
package cn.lorlavel.wzlibrary.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Rational;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import cn.lorlavel.wzlibrary.Constants;
import cn.lorlavel.wzlibrary.R;
import cn.lorlavel.wzlibrary.model.CameraConfirmEvent;
import cn.lorlavel.wzlibrary.utils.BitmapIoUtils;
import cn.lorlavel.wzlibrary.utils.BitmapUtils;
import cn.lorlavel.wzlibrary.utils.ClickUtils;
import cn.lorlavel.wzlibrary.utils.FileUriConverter;
import cn.lorlavel.wzlibrary.utils.FileUtil;
import cn.lorlavel.wzlibrary.utils.Logger;
import cn.lorlavel.wzlibrary.utils.PermissionCallback;
import cn.lorlavel.wzlibrary.utils.PermissionHelper;
import cn.lorlavel.wzlibrary.utils.PermissionRequest;
import cn.lorlavel.wzlibrary.utils.PermissionUtils;
import cn.lorlavel.wzlibrary.utils.ScreenUtil;

import com.google.common.util.concurrent.ListenableFuture;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraActivity extends BaseCompatActivity {
    /**
     * Intent key for the frame drawable id that startAc passes and initData reads.
     */
    public static final String KEY_FRAME = "key_frame";
    public PreviewView previewView;
    public ImageCapture imageCapture;
    public TitleBar mTitleBar;
    /**
     * Holds a CameraSelector.LENS_FACING_* value: back by default, toggled by the title bar's
     * right button.
     */
    public int lensFacing;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Written on the capture thread in onImageSaved and read on the main thread by the confirm
     * handler, so it always refers to the latest saved capture.
     */
    public Uri outPutFileUri;
    public ImageView ivCameraFrame;
    /**
     * One thread, so captures are processed one at a time in the order they finish.
     */
    public final ExecutorService captureExecutor = Executors.newSingleThreadExecutor();

    /**
     * 需要的权限
     */
    public String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };

    /**
     * 权限申请回调
     */
    public PermissionCallback listener = new PermissionCallback() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            // Binds the camera only when all three permissions are held, not merely those listed
            // in grantPermissions.
            if (PermissionHelper.hasPermissions(CameraActivity.this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                initPreView();
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // Only a permanent denial shows the settings dialog; an ordinary denial leaves the
            // screen without a preview.
            if (PermissionHelper.hasAlwaysDeniedPermission(CameraActivity.this, deniedPermissions)) {
                showPermissionDialog();
            }
        }

    };

    @SuppressLint("RestrictedApi")
    private void initPreView() {
        // Below API 21 nothing is bound, imageCapture stays null and takePhoto returns at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isFinishing()) {
                return;
            }
            // Runs again on every lens switch; the listener is posted to the main executor.
            cameraProviderFuture = ProcessCameraProvider.getInstance(this);

            cameraProviderFuture.addListener(() -> {
                try {
                    // get() returns without waiting because the listener runs only after the
                    // future completes; unbindAll then drops the use cases from the previous lens
                    // so the new set can bind.
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    // Unbind use cases before rebinding
                    cameraProvider.unbindAll();

                    // Build and bind the camera use cases
                    Preview preview = new Preview.Builder().build();
                    CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
                    // If the selected lens is absent, nothing new is bound and the user only gets
                    // a toast.
                    if (!cameraProvider.hasCamera(cameraSelector)) {
                        showToast("没找到可用的摄像头");
                        return;
                    }
                    preview.setSurfaceProvider(previewView.getSurfaceProvider());

                    // Example: a 1080 by 2340 screen gives 2340*9 = 21060, which is not below
                    // 1080*14 = 15120, so 16:9; a 768 by 1024 screen gives 9216 < 10752, so 4:3.
                    imageCapture = new ImageCapture.Builder()
                            // The nearer of 4:3 and 16:9 to the portrait screen's shape (14:9 lies between them).
                            .setTargetAspectRatio(ScreenUtil.getDisplayHeight() * 9 < ScreenUtil.getDisplayWidth() * 14 ? AspectRatio.RATIO_4_3 : AspectRatio.RATIO_16_9)
                            .setTargetRotation(previewView.getDisplay().getRotation()).build();
                    // Crops saved images to the preview view's width-to-height ratio, e.g. a 1080
                    // by 1920 view gives 9:16.
                    imageCapture.setCropAspectRatio(new Rational(previewView.getWidth(), previewView.getHeight()));
                    ImageAnalysis imageAnalysis =
                            new ImageAnalysis.Builder()
                                    .build();

                    // Binding to this activity's lifecycle lets CameraX start and stop the camera
                    // with it; the analysis use case has no analyzer set.
                    cameraProvider.bindToLifecycle(this, cameraSelector, imageCapture, imageAnalysis, preview);
                } catch (ExecutionException | InterruptedException | CameraInfoUnavailableException e) {
                    // Camera setup failures leave the preview empty, so the user is told
                    showToast("没找到可用的摄像头");
                }
            }, ContextCompat.getMainExecutor(this));
        }
    }

    private void showPermissionDialog() {
        PermissionUtils.showPeimissionDialog(this);
    }

    /**
     * @param context    activity that starts CameraActivity
     * @param frameResId frame drawable shown over the preview, 0 for none
     */
    public static void startAc(Activity context, int frameResId) {
        Intent intent = new Intent(context, CameraActivity.class);
        // A frameResId of 0 means no frame, and initData then leaves the frame view alone.
        intent.putExtra(KEY_FRAME, frameResId);
        context.startActivityForResult(intent, Constants.CAMERA_REQUEST_CODE);
    }

    @Override
    public void initData() {
        int frameResId = getIntent().getIntExtra(KEY_FRAME, 0);
        if (frameResId != 0) {
            ivCameraFrame.setImageResource(frameResId);
        }
    }

    @Override
    public int initLayout() {
        return R.layout.sdk_activity_camera;
    }

    @Override
    public void initView() {
        mTitleBar = findViewById(R.id.mTitleBar);
        previewView = findViewById(R.id.preview);
        ivCameraFrame = findViewById(R.id.iv_camera_frame);
        findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated fast taps are dropped so one press starts one capture.
                if (ClickUtils.isFastClick(v)) {
                    return;
                }
                takePhoto();
            }
        });
        mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Flips between back and front, then rebinds everything for the new lens.
                    if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                        lensFacing = CameraSelector.LENS_FACING_FRONT;
                    } else {
                        lensFacing = CameraSelector.LENS_FACING_BACK;
                    }
                    initPreView();
                }
            }


        });
        mTitleBar.setBackgroundResource(R.color.gray_black);
        mTitleBar.setTitleColor(getResources().getColor(R.color.white));
        mTitleBar.setLeftIcon(R.mipmap.icon_back_white_iv);
        mTitleBar.setTitle("拍照");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The default lens must be set before the permission result calls initPreView.
            lensFacing = CameraSelector.LENS_FACING_BACK;
        }

        //请求用户授权摄像头
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                PermissionRequest permissionRequest = PermissionHelper.request(CameraActivity.this);
                permissionRequest.setRequestCode(Constants.CAMERA_REQUEST_CODE);
                permissionRequest.permissions(permissions);
                permissionRequest.start();
            }
        });
    }

    @SuppressLint({"MissingPermission", "RestrictedApi"})
    private void takePhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Still null before permissions are granted and binding has completed, so taps then
            // are ignored.
            if (imageCapture == null) {
                return;
            }
            showLoading();
            // This first temp file receives the raw capture; a second one below holds the rotated
            // copy.
            File photoFile = FileUtil.createCacheTmpFile(this);

            ImageCapture.OutputFileOptions outputFileOptions =
                    new ImageCapture.OutputFileOptions.Builder(photoFile).build();
            // The callbacks run on this screen's one background executor, so decoding, rotating and
            // saving stay off the main thread. Only the start of the next screen goes back through
            // runOnUiThread.
            imageCapture.takePicture(outputFileOptions, captureExecutor,
                    new ImageCapture.OnImageSavedCallback() {
                        @Override
                        public void onError(@NonNull ImageCaptureException error) {
                            // A failed capture only hides the loading indicator and logs; the user
                            // stays on this screen to try again.
                            dismissLoading();
                            Logger.e("onError: " + error.getMessage());
                        }

                        @Override
                        public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                            dismissLoading();
                            Logger.e("onImageSaved: " + outputFileResults.getSavedUri());

                            File file = FileUriConverter.uriToFile(outputFileResults.getSavedUri());
                            int degree = BitmapUtils.readPictureDegree(file.getAbsolutePath());
                            Bitmap bitmap = BitmapIoUtils.decodeBitmap(file.getAbsoluteFile());

                            // Only a positive EXIF degree triggers rotation, e.g. 90 rotates by
                            // 90, while 0 keeps the decoded bitmap.
                            Bitmap rotaBitMap = degree > 0 ? BitmapUtils.rotaingImageView(degree, bitmap) : bitmap;
                            File outPutFile = FileUtil.createCacheTmpFile(CameraActivity.this);
                            // Saves at quality 100 to limit further loss from re-encoding.
                            BitmapIoUtils.saveBitmap(rotaBitMap, outPutFile.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 100);
                            outPutFileUri = FileUriConverter.fileToUri(outPutFile);
                            Logger.e("outPutFileUri: " + outPutFileUri);
                            // Starting the preview screen must happen on the main thread, so it is
                            // handed back from the capture thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CameraPreviewActivity.startAc(CameraActivity.this, outPutFileUri);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * 使用PermissionHelper封装的授权方法，必须回调此方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handing the result to PermissionHelper is what fires the listener callback and, from it,
        // initPreView.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, listener);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A capture still saving finishes first; the thread then ends.
        captureExecutor.shutdown();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setCameraConfirmEvent(CameraConfirmEvent cameraConfirmEvent) {
        Intent intent = new Intent();
        // Returns the rotated file's Uri under MediaStore.EXTRA_OUTPUT together with RESULT_OK.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutFileUri);
        setResult(RESULT_OK, intent);
        finish();
    }
}
