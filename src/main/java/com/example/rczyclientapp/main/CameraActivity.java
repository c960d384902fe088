/*
 * CameraX camera with an optional frame overlay, started by AbsTakePhotoActivity for
 * REQUEST_CODE_CAMERA. initView sets up the title bar, picks the back lens, posts a permission
 * request and registers for EventBus; once all three permissions are granted, initPreView binds
 * preview, capture and analysis to this activity's lifecycle. The capture button saves a photo on
 * captureExecutor, bakes its EXIF rotation into a new JPEG and opens CameraPreviewActivity.
 * Confirming there posts CloseEvent, and closeActivity returns savedUri in EXTRA_OUTPUT with
 * RESULT_OK.
 */
package com.example.rczyclientapp.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Rational;
import android.view.View;
import android.widget.ImageView;

import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.model.CloseEvent;
import com.example.rczyclientapp.utils.AppConstants;
import com.google.common.util.concurrent.ListenableFuture;
import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.ThreadMode;

import cn.lorlavel.wzlibrary.utils.BitmapIoUtils;
import cn.lorlavel.wzlibrary.utils.PermissionUtils;
import cn.lorlavel.wzlibrary.utils.ScreenUtil;
import com.hjq.bar.OnTitleBarListener;
import org.greenrobot.eventbus.Subscribe;
import cn.lorlavel.wzlibrary.utils.ClickUtils;
import cn.lorlavel.wzlibrary.utils.FileUtil;
import cn.lorlavel.wzlibrary.utils.BitmapUtils;
import cn.lorlavel.wzlibrary.utils.FileUriConverter;
import cn.lorlavel.wzlibrary.utils.PermissionCallback;
import cn.lorlavel.wzlibrary.utils.PermissionHelper;
import cn.lorlavel.wzlibrary.utils.PermissionRequest;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class CameraActivity extends BaseCompatActivity {

    /**
     * These three views are assigned by CameraActivity_ViewBinding and become null after its
     * unbind.
     */
    public TitleBar mTitleBar;

    public PreviewView previewView;//取景器

    public ImageView ivCameraFrame;

    /**
     * Set by onImageSaved on the capture thread and read by closeActivity; it stays null if
     * CloseEvent arrives before any photo is saved.
     */
    public Uri savedUri;
    /**
     * Null until initPreView's listener has bound the camera, and takePhoto returns early until
     * then; it is replaced on each lens switch.
     */
    public ImageCapture imageCapture;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * One thread for every capture's callbacks, off the main thread; shut at destroy.
     */
    public final ExecutorService captureExecutor = Executors.newSingleThreadExecutor();

    /**
     * A CameraSelector lens constant, back by default and toggled by the title bar's right button.
     */
    public int lensFacing;

    public String[] permissions = new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA};

    /**
     * Passes the overlay resource under "key_frame" and uses REQUEST_CODE_CAMERA, so the caller's
     * onActivityResult treats the result as a camera result with autoOutput false.
     */
    public static void startAc(Activity activity , int frameResId){
        Intent intent = new Intent(activity,CameraActivity.class);
        intent.putExtra("key_frame",frameResId);
        activity.startActivityForResult(intent, AppConstants.REQUEST_CODE_CAMERA);
    }

    /**
     * CameraPreviewActivity posts CloseEvent on confirm, and this hands the saved URI to the
     * caller and finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeActivity(CloseEvent event){
        Intent intent = new Intent();
        intent.putExtra(MediaStore.EXTRA_OUTPUT,savedUri);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public int initLayout() {
        return R.layout.activity_camera;
    }

    @Override
    public void initData() {
        // 0, the default when the extra is missing, leaves the overlay view unchanged.
        int frame = getIntent().getIntExtra("key_frame",0);
        if (frame != 0){
            ivCameraFrame.setImageResource(frame);
        }
    }

    /**
     * Runs again on every lens switch. The work waits on the main executor until the provider
     * future completes, because CameraX lifecycle binding must happen on the main thread; below
     * Lollipop nothing is bound.
     */
    public final void initPreView() {
        //配置CameraProvider（CameraX的必具类）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            cameraProviderFuture.addListener(() -> {
            //CameraX初始化
                try {
                    // unbindAll releases the earlier bindings first, so a re-run after a lens
                    // switch binds the same kinds of use case to the new lens instead of
                    // conflicting with the old ones.
                    ProcessCameraProvider provider = cameraProviderFuture.get();
                    // 注销所有摄像机
                    provider.unbindAll();

                    // Preview 视图割接
                    Preview preview = new Preview.Builder().build();

                    //选择摄像机
                    CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();

                    // 绑定surface提供Preview use case
                    preview.setSurfaceProvider(previewView.getSurfaceProvider());

                    //捕获配置和捕获调用
                    imageCapture = new ImageCapture.Builder()
                            // The nearer of 4:3 and 16:9 to the screen's shape (14:9 lies between them).
                            .setTargetAspectRatio(ScreenUtil.getScreenHeight() * 9 < ScreenUtil.getScreenWidth() * 14 ? AspectRatio.RATIO_4_3 : AspectRatio.RATIO_16_9)
                            .setTargetRotation(previewView.getDisplay().getRotation())
                            .build();
                    // Cuts captures to the viewfinder's width to height, so the saved photo
                    // matches what was on screen. For example, with a screen height of 1920 and
                    // width of 1080, 1920·9 = 17280 is not below 1080·14 = 15120, so 16:9 is
                    // chosen above and then cut to the view's shape.
                    imageCapture.setCropAspectRatio(new Rational(previewView.getWidth(), previewView.getHeight()));


                    //地址图像配置和图像分析信息
                    ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().build();

                    //将相机绑定到生命周期
                    provider.bindToLifecycle(this, cameraSelector, imageCapture, imageAnalysis, preview);
                } catch (ExecutionException | InterruptedException e) {
                    // 忽略
                }

            }, ContextCompat.getMainExecutor(this));
        }
    }

    @Override
    public void initView() {
        mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            // Toggles between back and front and rebinds; initPreView releases the old bindings
            // itself.
            @Override
            public void onRightClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // 转换镜头时，重新开启预览镜头
                    lensFacing = lensFacing == CameraSelector.LENS_FACING_BACK ? CameraSelector.LENS_FACING_FRONT : CameraSelector.LENS_FACING_BACK;
                    initPreView();
                }
            }
        });
        mTitleBar.setBackgroundResource(R.color.gray_black);
        mTitleBar.setTitleColor(getResources().getColor(R.color.white));
        mTitleBar.setLeftIcon(R.mipmap.icon_back_white_iv);
        mTitleBar.setTitle("拍照");

        // Below Lollipop, lensFacing stays 0 and no camera is bound, since every CameraX call here
        // sits behind the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 默认起初后置
            lensFacing = CameraSelector.LENS_FACING_BACK;
        }

        // Posting defers the request until the window is attached. The grant then reaches
        // onRequestPermissionsResult and permissionCallback, which starts the preview.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                PermissionRequest request = PermissionHelper.request(CameraActivity.this);
                request.setRequestCode(AppConstants.REQUEST_CODE_CAMERA); //请求code
                request.permissions(permissions);
                request.start();
            }
        });

        // Must be registered before CameraPreviewActivity can post CloseEvent back.
        registerEventBus(this);
    }

    //动态权限
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes every permission result, including the request posted in initView, to
        // permissionCallback.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionCallback);
    }

    public PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // Re-checks all three permissions, so a partial grant does not start the preview.
            if (PermissionHelper.hasPermissions(CameraActivity.this
                    ,CAMERA,READ_EXTERNAL_STORAGE,WRITE_EXTERNAL_STORAGE)){
                initPreView();
            }

        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // The PermissionUtils dialog appears only for permanently denied permissions; an
            // ordinary denial leaves the screen without a preview.
            if(PermissionHelper.hasAlwaysDeniedPermission(CameraActivity.this, deniedPermissions)) {
                showPermissionDialog();
            }
        }
    };

    public final void showPermissionDialog(){
        PermissionUtils.showPeimissionDialog(this);
    }

    /**
     * Wired by CameraActivity_ViewBinding; ClickUtils adds its own fast-click check on top of the
     * listener's debouncing.
     */
    public void onViewClicked(View view) {
        if (ClickUtils.isFastClick(view)) return;

        switch (view.getId()) {
            case R.id.btn_take_photo:
                takePhoto();
                break;
        }
    }

    // 拍照
    public final void takePhoto() {
        // The button does nothing before Lollipop or before initPreView has bound imageCapture.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (imageCapture == null) {
            return;
        }

        showLoading();

        // CameraX writes the raw capture to this file, and a second cache file later receives the
        // rotated copy.
        File mFile = FileUtil.createTmpFile(this);
        // 设置图片输出
        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(mFile).build();
        // 调用拍照
        imageCapture.takePicture(outputFileOptions, captureExecutor, new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {

                // This callback runs on captureExecutor, so the decode, rotation and re-save below
                // stay off the main thread.
                dismissLoading();

                File file = FileUriConverter.uriToFile(outputFileResults.getSavedUri());
                // The rotation is baked into the pixels and the JPEG is rewritten at quality 100,
                // so later steps see an upright image without depending on EXIF.
                int rotate = BitmapUtils.readPictureDegree(file.getAbsolutePath());

                Bitmap pic = BitmapIoUtils.decodeBitmap(file.getAbsoluteFile());
                if (rotate > 0) {
                    pic = BitmapUtils.rotaingImageView(rotate, pic);
                }

                File output = FileUtil.createCacheTmpFile(CameraActivity.this);

                BitmapIoUtils.saveBitmap(pic, output.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 100);

                // Stored before the preview opens, so closeActivity has it when the confirm event
                // comes back.
                savedUri = FileUriConverter.fileToUri(output);

                // The preview activity is started from the main thread rather than from the
                // capture thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CameraPreviewActivity.startAc(CameraActivity.this,savedUri);
                    }
                });
            }

            @Override
            public void onError(ImageCaptureException exception) {
                // A failed capture only hides loading: no preview opens and savedUri keeps its
                // previous value.
                dismissLoading();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A capture still saving finishes first; the thread then ends.
        captureExecutor.shutdown();
    }

}
