/*
 * Lets the user photograph a fuel receipt from the live back-camera preview, uploads the
 * compressed frame with the current location for OCR, and checks the recognised amount and volume
 * against the values passed to startAc. The tap in onClick feeds compressAndUploadImage, whose
 * server reply reaches updateOrcStatus. A match plays an alert, posts a ScanOilPicEvent on
 * EventBus and closes the screen. A mismatch records the result's file code and styles the view as
 * an error. Once retryCount has run out, showVerifyDialog lets the user confirm the entered values
 * and post the event with every rejected file code. Shared state (retryCount, scanPicList, event,
 * backMsg, baseDialog) lives for the whole screen; reTakePhoto resets only the views.
 */
package cn.lorlavel.wzlibrary.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import cn.lorlavel.wzlibrary.R;
import cn.lorlavel.wzlibrary.api.WzCallback;
import cn.lorlavel.wzlibrary.model.BaseModel;
import cn.lorlavel.wzlibrary.model.RefuelingBean;
import cn.lorlavel.wzlibrary.model.ScanOilPicEvent;
import cn.lorlavel.wzlibrary.model.UploadFileFailEvent;
import cn.lorlavel.wzlibrary.utils.BigDecimalUtils;
import cn.lorlavel.wzlibrary.utils.BitmapUtils;
import cn.lorlavel.wzlibrary.utils.FileUriConverter;
import cn.lorlavel.wzlibrary.utils.Logger;

import com.amap.api.location.AMapLocation;
import com.google.common.util.concurrent.ListenableFuture;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Function：OCR识别加油小票内容
 */
public class ScanOilPicActivity extends BaseCompatActivity implements View.OnClickListener {
    public TitleBar mTitleBar;
    public PreviewView previewView;
    public ImageView ivPreView;
    public TextView tvAmount;//加油金额
    public TextView tvLiter;//加油升数
    public TextView tvScanTip;  //扫描结果提示
    public ImageView ivTakePhoto;//拍照
    public TextView tvReTake;//重新拍摄
    public RelativeLayout rvBox;
    public LinearLayout llFlashLamp;
    public TextView tvFlaskLampTip;
    public ImageView ivFlashLampTip;
    public TextView tvOcrInfo; //OCR识别日志
    public TextView tvLog;   //上传日志
    public Camera camera;
    public String inputAmount;//输入的加油金额
    public String oilLiter;//传入的加油升数
    /**
     * Decremented once per "0000" OCR reply. A mismatch with the value at or below zero opens the
     * verify dialog. Example: started with 2, the first mismatch leaves 1 and shows only the
     * retake button; the second leaves 0 and opens the dialog.
     */
    public int retryCount = 0; //加油容错次数
    /**
     * Holds the reason of the latest mismatch. Once it is non-empty, onBackPressed asks for
     * confirmation instead of closing at once.
     */
    public String backMsg;
    public BaseDialog baseDialog;
    public static final String KEY_INPUT_AMOUNT = "key_input_amount";
    public static final String KEY_OIL_LITER = "key_oil_liter";
    public static final String KEY_LOCATION = "key_location";
    public static final String KEY_RETRY_COUNT = "key_retry_count";
    public AMapLocation location;
    /**
     * File codes of mismatched results, in arrival order and with duplicates kept. The verify
     * dialog joins them into the event's imgCode.
     */
    public List<String> scanPicList; //  保存核验未通过的图片

    /**
     * location must not be null, because createFilePart reads its longitude, latitude and POI name
     * for every upload.
     */
    public static void startAc(Context context, String inputAmount, String oilLiter, int retryCount, AMapLocation location) {
        Intent intent = new Intent(context, ScanOilPicActivity.class);
        intent.putExtra(KEY_INPUT_AMOUNT, inputAmount);
        intent.putExtra(KEY_OIL_LITER, oilLiter);
        intent.putExtra(KEY_RETRY_COUNT, retryCount);
        intent.putExtra(KEY_LOCATION, location);
        context.startActivity(intent);
    }


    @Override
    public void registerEventBus(Object subscribe) {

    }

    @Override
    public void initData() {
        soundPool = new SoundPool.Builder().build();
        //把声音读取到内存中
        soundPool.load(this, R.raw.alert, 1);


        scanPicList = new ArrayList<>();
    }

    public SoundPool soundPool;

    @Override
    public int initLayout() {
        return R.layout.sdk_activity_scan_oil_pic;
    }

    @Override
    public void initView() {
        mTitleBar = findViewById(R.id.mTitleBar);
        previewView = findViewById(R.id.previewView);
        ivPreView = findViewById(R.id.iv_preview);
        tvAmount = findViewById(R.id.tv_amount);
        tvLiter = findViewById(R.id.tv_liter);
        tvScanTip = findViewById(R.id.tv_scan_tip);
        ivTakePhoto = findViewById(R.id.iv_take_photo);
        tvReTake = findViewById(R.id.tv_re_take);
        rvBox = findViewById(R.id.rv_box);
        llFlashLamp = findViewById(R.id.ll_flash_lamp);
        tvFlaskLampTip = findViewById(R.id.tv_flash_lamp_tip);
        ivFlashLampTip = findViewById(R.id.iv_flash_lamp_tip);
        tvOcrInfo = findViewById(R.id.tv_ocr_info);
        tvLog = findViewById(R.id.tv_log);

        findViewById(R.id.iv_take_photo).setOnClickListener(this);
        findViewById(R.id.tv_re_take).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.ll_flash_lamp).setOnClickListener(this);

        mTitleBar.setTitle(R.string.scan_oil_pic_title);
        mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }

            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onTitleClick(View v) {
            }
        });
        // Without extras there is no amount, volume or location to check against, so the screen
        // closes before starting the camera.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        inputAmount = bundle.getString(KEY_INPUT_AMOUNT);
        oilLiter = bundle.getString(KEY_OIL_LITER);
        retryCount = bundle.getInt(KEY_RETRY_COUNT);
        location = bundle.getParcelable(KEY_LOCATION);
        // The amount extra is shown divided by 100 with scale 2, the same conversion the verify
        // dialog uses; the raw value is what gets compared with the OCR result.
        tvAmount.setText(BigDecimalUtils.div(inputAmount, "100", 2));
        tvLiter.setText(oilLiter + "L");
        // Camera start is asynchronous; camera stays null until the provider future completes on
        // the main executor.
        startCamera();
    }

    /**
     * Mirrors the torch state requested through changeFlashLampStatus; the view toggles and icons
     * are derived from it.
     */
    public boolean isFlashLampOpen = false;

    /**
     * The camera field is null until startCamera's provider future has completed and bound the
     * preview; until then a tap does nothing.
     */
    private void changeFlashLampStatus() {
        if (camera == null) {
            return;
        }
        isFlashLampOpen = !isFlashLampOpen;
        // enableTorch is requested without waiting for its result, so the label and icon update at
        // once.
        camera.getCameraControl().enableTorch(isFlashLampOpen);
        tvFlaskLampTip.setText(isFlashLampOpen ? R.string.close_flash_lamp : R.string.open_flash_lamp);
        tvFlaskLampTip.setTextColor(getResources().getColor(isFlashLampOpen ? R.color.base_color : R.color.text2_color));
        ivFlashLampTip.setImageResource(isFlashLampOpen ? R.mipmap.ic_flash_lamp_open : R.mipmap.ic_flash_lamp_close);
    }

    /**
     * Reset at the start of each upload; logProgress measures elapsed time from here.
     */
    public long startUploadTime = 0;

    /**
     * Recreated per upload, so tvLog shows only the current attempt's steps. logProgress must not
     * run before compressAndUploadImage has created it.
     */
    public StringBuilder stringBuilder;

    /**
     * Appends the step with the time since startUploadTime as seconds and zero-padded
     * milliseconds, e.g. 2045 ms gives "2.045s". The text view update is posted to the UI thread
     * because the compress step calls this from an io thread.
     */
    final void logProgress(String msg) {
        long time = (System.currentTimeMillis() - startUploadTime);
        stringBuilder.append(String.format("%s  耗时：%s.%03ds\n", msg, time / 1000, time % 1000));
        Logger.e(stringBuilder.toString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvLog.setText(stringBuilder.toString());
            }
        });

    }

    /**
     * Decode, rotate and compress run on an io thread; the Retrofit call is started on the main
     * thread; results go to updateOrcStatus or reset the capture UI. The loading indicator is
     * dismissed on every path: by onFinally for the request, or by the error handler if no request
     * was made.
     */
    public void compressAndUploadImage(Uri imageUri) {
        showLoading();
        startUploadTime = System.currentTimeMillis();
        stringBuilder = new StringBuilder();
        Observable.create((ObservableEmitter<Bitmap> emitter) -> {
                    try {
                        // Rotation comes from the image file's EXIF data. A degree of 0 leaves the
                        // bitmap untouched below.
                        int degree = BitmapUtils.readPictureDegree(FileUriConverter.uriToFile(imageUri).getAbsolutePath());
                        // Decoded with 1000 by 1000 limits passed to the scaler. A null result
                        // means the image could not be read.
                        Bitmap bitmap = BitmapUtils.getScaleCompressBitmap(ScanOilPicActivity.this, imageUri, 1000, 1000);
                        if (bitmap != null) {
                            if (degree > 0) {
                                emitter.onNext(BitmapUtils.rotaingImageView(degree, bitmap));
                            } else {
                                emitter.onNext(bitmap);
                            }
                        } else {
                            // A failed decode goes to the subscriber's error handler, which
                            // dismisses loading and restores the preview.
                            emitter.onError(new IOException("cannot decode " + imageUri));
                        }
                    } catch (Exception e) {
                        emitter.onError(e);
                    }

                })
                .flatMap((Function<Bitmap, Observable<File>>) bitmap -> {
                    // Runs on the io thread too, since subscribeOn applies to the whole chain up
                    // to observeOn.
                    File file = BitmapUtils.compressImage(ScanOilPicActivity.this, bitmap, 2048);
                    logProgress("压缩完成 文件大小：" + file.length() / 1024 + "kb");
                    return Observable.just(file);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    // Runs on the main thread because of observeOn.
                    getApiRequest()
                            .cheerUpPictureUpload(createFilePart("file", file))
                            .enqueue(new WzCallback<BaseModel<RefuelingBean>>(this) {

                                @Override
                                public void onFinally() {
                                    // Runs after success and after failure alike, so loading never
                                    // stays up once a request was sent.
                                    dismissLoading();
                                }

                                @Override
                                public void onSuccessful(Call<BaseModel<RefuelingBean>> call, Response<BaseModel<RefuelingBean>> response) {
                                    logProgress("OCR完成");
                                    // Three outcomes by code. "0000" consumes a retry and
                                    // evaluates the result. "1099" posts UploadFileFailEvent and
                                    // closes. Any other code restores the preview and shows the
                                    // server message.
                                    if (response.body().code.equals("0000")) {
                                        // Only recognised results consume a retry. Network
                                        // failures and other codes leave the count alone.
                                        retryCount--;//重试次数减少
                                        RefuelingBean refuelingBean = response.body().data;
                                        updateOrcStatus(refuelingBean);//更新判定状态
                                    } else if (response.body().code.equals("1099")) {
                                        //上传失败
                                        EventBus.getDefault().post(new UploadFileFailEvent());
                                        finish();
                                    } else {
                                        reTakePhoto();
                                        showToast(response.body().msg);
                                    }
                                }

                                @Override
                                public void onFail(Call<BaseModel<RefuelingBean>> call, Throwable t, Response<BaseModel<RefuelingBean>> response) {
                                    super.onFail(call, t, response);
                                    // The base callback handles the failure first; then the
                                    // capture UI comes back so the user can shoot again.
                                    reTakePhoto();
                                }
                            });

                }, throwable -> {
                    // Covers decode and compression errors. No request exists yet, so onFinally
                    // will not run and loading must be dismissed here.
                    throwable.printStackTrace();
                    dismissLoading();
                    reTakePhoto();
                });
    }

    /**
     * 创建 RequestBody
     */
    public MultipartBody createFilePart(String partName, File file) {
        // Multipart form with the image plus three location fields. The field named "accuracy"
        // carries the longitude value.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), file);
        builder.addFormDataPart(partName, file.getName(), requestFile);
        builder.addFormDataPart("accuracy", String.valueOf(location.getLongitude()));
        builder.addFormDataPart("latitude", String.valueOf(location.getLatitude()));
        // String.valueOf sends the text "null" when the POI name is null.
        builder.addFormDataPart("address", String.valueOf(location.getPoiName()));
        return builder.build();
    }

    //重置UI状态
    final void reTakePhoto() {
        // Restores the live preview and neutral colours only. retryCount, scanPicList, backMsg and
        // event keep their values across retakes.
        ivTakePhoto.setVisibility(View.VISIBLE);
        llFlashLamp.setVisibility(View.VISIBLE);
        ivPreView.setVisibility(View.GONE);
        previewView.setVisibility(View.VISIBLE);
        tvScanTip.setVisibility(View.GONE);
        tvReTake.setVisibility(View.GONE);
        rvBox.setBackgroundResource(R.drawable.sdk_shape_scan_box_success);
        tvAmount.setTextColor(getResources().getColor(R.color.text1_color));
        tvLiter.setTextColor(getResources().getColor(R.color.text1_color));
    }

    /**
     * A result fails if either the amount or the volume differs from the input. The amount message
     * takes precedence: a matching amount with a different volume yields the volume message.
     */
    final void updateOrcStatus(RefuelingBean refuelingBean) {
        tvScanTip.setVisibility(View.VISIBLE);
        boolean isCorrect = true;
        String msg = "";
        if (!BigDecimalUtils.equation(refuelingBean.refuelingAmount, inputAmount)
                || !BigDecimalUtils.equation(refuelingBean.refuelingQuantity, oilLiter)) {
            isCorrect = false;
            // Only mismatched results are collected. A matching result closes the screen and needs
            // no list.
            scanPicList.add(refuelingBean.fileCode);
            msg = !BigDecimalUtils.equation(refuelingBean.refuelingAmount, inputAmount) ? "加油金额与输入金额不一致，重新拍照" : "加油量不一致，重新拍照";
            backMsg = !BigDecimalUtils.equation(refuelingBean.refuelingAmount, inputAmount) ? "加油金额与输入金额不一致" : "加油量不一致";
            tvScanTip.setTextColor(getResources().getColor(R.color.error_color));
            tvScanTip.setBackgroundResource(R.drawable.sdk_shape_scan_price_error);
            rvBox.setBackgroundResource(R.drawable.sdk_shape_scan_box_error);
            tvReTake.setVisibility(View.VISIBLE);
        } else {
            msg = "加油金额匹配成功，去下单支付";
            tvScanTip.setBackgroundResource(R.drawable.sdk_shape_scan_price_success);
            tvScanTip.setTextColor(getResources().getColor(R.color.allow_color));
            rvBox.setBackgroundResource(R.drawable.sdk_shape_scan_box_success);
        }
        tvScanTip.setText(msg);
        // Shows the raw OCR values so the user can see which field caused a mismatch.
        tvOcrInfo.setText(String.format("识别金额：%s，识别加油量：%s", refuelingBean.refuelingAmount, refuelingBean.refuelingQuantity));
        //设置文字颜色
        tvAmount.setTextColor(getResources().getColor(BigDecimalUtils.equation(refuelingBean.refuelingAmount, inputAmount) ? R.color.text1_color : R.color.error_color));
        tvLiter.setTextColor(getResources().getColor(BigDecimalUtils.equation(refuelingBean.refuelingQuantity, oilLiter) ? R.color.text1_color : R.color.error_color));
        // Built for every result, so the verify dialog always posts the latest OCR values.
        event = new ScanOilPicEvent(refuelingBean.refuelingAmount, refuelingBean.refuelingQuantity, refuelingBean.filePath,
                refuelingBean.fileCode);


        if (isCorrect) {
            playAlert();
            // The event is posted and the screen closed 500 ms later on the main thread, through
            // the tip view's handler.
            tvScanTip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(event);
                    finish();
                }
            }, 500);
        } else if (retryCount <= 0) {
            showVerifyDialog();//显示核验信息
        }
    }

    /**
     * Plays once at normal rate and full volume on both channels.
     */
    private void playAlert() {
        int priority = 0;
        int no_loop = 0;
        float normal_playback_rate = 1f;
        soundPool.play(
                1,
                // 播放音频的id，这是在sound_pool.load()方法中设置的，通过此id可以控制指定的音频
                1, // 左耳道音量【0~1】
                1, // 右耳道音量【0~1】
                priority, // 播放优先级【0表示最低优先级】
                no_loop,
                // 循环模式【0表示不循环，-1表示一直循环，其他数字表示重复播放的次数】
                normal_playback_rate // 播放速度【1是正常，范围从0.5~2】
        );
    }

    public ScanOilPicEvent event = null;

    /**
     * Any earlier dialog is dismissed and dropped first, so at most one is held in baseDialog. The
     * message embeds the display amount and the volume text, each red and enlarged.
     */
    private void showVerifyDialog() {

        if (baseDialog != null) {
            if (baseDialog.isShowing()) {
                baseDialog.dismiss();
            }
            baseDialog = null;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("本次交易系统自动核验未通过，将转入人工复核，请确认本次交易金额为");
        String allAmount = BigDecimalUtils.div(inputAmount, "100", 2);
        // The span range is computed after the append, so length minus the value's length covers
        // exactly the appended text. Example: for a prefix of length N, appending "123.45" spans
        // [N, N+6).
        spannableStringBuilder
                .append(allAmount)
                .setSpan(new ForegroundColorSpan(getResources().getColor(R.color.error_color)),
                        spannableStringBuilder.length() - allAmount.length(),
                        spannableStringBuilder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second argument makes 24 a dp size, so it scales with screen density.
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(24, true),
                spannableStringBuilder.length() - allAmount.length(),
                spannableStringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("元，加油量为");
        spannableStringBuilder.append(oilLiter)
                .setSpan(new ForegroundColorSpan(getResources().getColor(R.color.error_color)),
                        spannableStringBuilder.length() - oilLiter.length(),
                        spannableStringBuilder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(24, true),
                spannableStringBuilder.length() - oilLiter.length(),
                spannableStringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("升");
        BaseDialog.Builder builder = new BaseDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setNegativeBtnShow(true);
        builder.setSpMessage(spannableStringBuilder);
        // event is set by updateOrcStatus before this dialog can open, so confirming posts the
        // latest result and closes.
        builder.setPositiveButton("确定", v -> {
            baseDialog.cancel();
            if (event != null) {
                if (!scanPicList.isEmpty()) {
                    StringBuilder imgCodes = new StringBuilder();
                    // Joins codes with commas and no trailing separator, e.g. ["a", "b"] gives
                    // "a,b".
                    for (int i = 0; i < scanPicList.size(); i++) {
                        imgCodes.append(scanPicList.get(i));
                        if (i<scanPicList.size()-1) {
                            imgCodes.append(",");
                        }
                    }
                    event.imgCode = imgCodes.toString();
                }
                EventBus.getDefault().post(event);
                finish();
            }

        });
        // Cancelling returns to the preview. retryCount is already at or below zero, so the next
        // mismatch reopens this dialog.
        builder.setNegativeButton("取消", v -> {
            baseDialog.cancel();
            reTakePhoto();
        });
        baseDialog = builder.create();
        baseDialog.show();
    }

    @Override
    public void onBackPressed() {
        // After any mismatch, leaving needs confirmation through a dialog that replaces any open
        // one. Before a mismatch, back behaves normally.
        if (!TextUtils.isEmpty(backMsg)) {
            if (baseDialog != null) {
                if (baseDialog.isShowing()) {
                    baseDialog.dismiss();
                }
                baseDialog = null;
            }
            BaseDialog.Builder builder = new BaseDialog.Builder(activity);
            builder.setCancelable(true);
            builder.setNegativeBtnShow(true);
            builder.setMessage(backMsg);
            builder.setPositiveButton("确定返回", v -> {
                baseDialog.cancel();
                finish();
            });
            baseDialog = builder.create();
            baseDialog.show();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The bitmap is frozen on screen, the torch is turned off, and the frame is saved to a
        // file whose URI feeds the upload chain.
        if (id == R.id.iv_take_photo) {
            // The photo is the current preview frame, not a separate capture. Without a running
            // preview there is no frame, and the tap does nothing.
            Bitmap bitmap = previewView.getBitmap();
            if (bitmap == null) {
                return;
            }
            ivPreView.setImageBitmap(bitmap);
            ivPreView.setVisibility(View.VISIBLE);
            previewView.setVisibility(View.GONE);
            ivTakePhoto.setVisibility(View.INVISIBLE);
            llFlashLamp.setVisibility(View.GONE);
            // Reuses the toggle so the flag, torch and icons stay consistent after capture.
            if (isFlashLampOpen) {
                changeFlashLampStatus();
            }
            File imageFile = BitmapUtils.saveImage(this, bitmap);
            compressAndUploadImage(Uri.fromFile(imageFile));
        } else if (id == R.id.tv_re_take) {
            reTakePhoto();
        } else if (id == R.id.tv_back) {
            onBackPressed();
        } else if (id == R.id.ll_flash_lamp) {
            changeFlashLampStatus();
        }
    }

    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

                // Clears earlier bindings so this provider's use cases are not bound twice to the
                // lifecycle.
                cameraProvider.unbindAll();

                // Bind use cases to camera
                camera = cameraProvider.bindToLifecycle(this,
                        cameraSelector,
                        preview);
            } catch (Exception e) {
                e.printStackTrace();
                // The field stays null when binding fails, so flash taps keep doing nothing.
                showToast("没找到可用的摄像头");
            }
        }, ContextCompat.getMainExecutor(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (baseDialog != null) {
            if (baseDialog.isShowing()) {
                baseDialog.dismiss();
            }
            baseDialog = null;
        }
        // Runs after any pending dialog is dismissed; the pool is released and cleared with the
        // activity.
        soundPool.release();
        soundPool = null;
    }


}
