/*
 * Base activity that takes or picks one photo, optionally crops it, then scales, rotates,
 * watermarks, compresses and uploads it, and finally announces the uploaded result on EventBus. A
 * bottom dialog starts either the system or custom camera, or a one-image gallery picker. Each of
 * these returns through onActivityResult. That method sends the image either to UCrop, whose
 * result returns there too, or straight to compressAndUploadImage. All steps read their settings
 * from the shared Builder that the subclass supplies in initTakePhotoBuilder. imageUri carries the
 * camera target between launching the camera and handling its result.
 */
package cn.lorlavel.wzlibrary.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import cn.lorlavel.wzlibrary.Constants;
import cn.lorlavel.wzlibrary.R;
import cn.lorlavel.wzlibrary.api.WzCallback;
import cn.lorlavel.wzlibrary.model.BaseModel;
import cn.lorlavel.wzlibrary.model.UpdateEvent;
import cn.lorlavel.wzlibrary.model.UploadBean;
import cn.lorlavel.wzlibrary.model.UploadFileFailEvent;
import cn.lorlavel.wzlibrary.model.WaterMarkInfo;
import cn.lorlavel.wzlibrary.utils.BitmapUtils;
import cn.lorlavel.wzlibrary.utils.DateUtils;
import cn.lorlavel.wzlibrary.utils.FileUriConverter;
import cn.lorlavel.wzlibrary.utils.FileUtil;
import cn.lorlavel.wzlibrary.utils.GlideEngine;
import cn.lorlavel.wzlibrary.utils.Logger;
import cn.lorlavel.wzlibrary.utils.PermissionHelper;
import cn.lorlavel.wzlibrary.utils.PermissionRequest;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnChooseLimitCallback;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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
 * 描述: 拍照基类
 */
public abstract class AbsTakePhotoActivity extends BaseCompatActivity {


    /**
     * The permission set that startTakePhoto requests; the dialog checks these same three itself
     * before opening the camera.
     */
    public String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Set by initData and again by openCustomCamera; onActivityResult, cropping and compression
     * all dereference it, so it must exist before any result arrives.
     */
    public Builder builder;
    /**
     * Written by openCamera before launch and read back by onActivityResult on the system-camera
     * path, which takes the target from this field rather than from the result intent.
     */
    public Uri imageUri;

    /**
     * Kept so a new dialog or onDestroy can cancel the one currently showing.
     */
    public BottomItemDialog dialog;

    @Override
    public void initData() {
        // Runs as the last step of BaseCompatActivity.onCreate, so the builder is ready before the
        // user can open the dialog.
        builder = initTakePhotoBuilder();
    }

    /**
     * 提供拍照参数配置；
     * 调用startTakePhoto() 申请拍照权限，
     * 拍照结果回调 onActivityResult 中处理
     */
    public abstract Builder initTakePhotoBuilder();

    /**
     * 获取图片类型的 Part
     */
    public static MultipartBody.Part createFilePart(String partName, File file) {
        // The MIME type is fixed to image/jpg whatever format the file actually has.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        // The uploaded file name is the local file's name; partName becomes the form field name.
        return MultipartBody.Part.createFormData(partName, file.getName(), requestBody);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result; the three request-code checks are independent ifs, and each needs
        // RESULT_OK.
        if (requestCode == Constants.PHOTO_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            // Only the first entry is used, which matches the picker's limit of one image.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {

                File file = new File(selectList.get(0).getRealPath());
                imageUri = FileUriConverter.fileToUri(file);

                if (builder.isUseCrop) {
                    cropAndThumbnail(imageUri);
                } else {
                    compressAndUploadImage(imageUri);
                }
            }
        }
        // Camera result, from either the system camera or the custom one.
        if (requestCode == Constants.CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            // On the custom-camera path the image location comes from the result's EXTRA_OUTPUT,
            // replacing the uri set in openCustomCamera.
            if (!builder.isUseSystemCamera) {
                imageUri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            }
            if (builder.isUseCrop) {
                cropAndThumbnail(imageUri);
            } else {
                compressAndUploadImage(imageUri);
            }
        }
        // UCrop output arrives here and goes straight to compression, so a cropped image is never
        // cropped again.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            Uri resultUri = UCrop.getOutput(data);
            compressAndUploadImage(resultUri);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open dialog so it does not outlive the activity.
        if (dialog != null) {
            dialog.cancelDialog();
        }
    }

    public void showTakePhotoDialog(String firstItemName) {
        // Only one dialog exists at a time; the previous one is cancelled before the new one is
        // built.
        if (dialog != null) {
            dialog.cancelDialog();
            dialog = null;
        }
        List<String> list = new ArrayList<>();
        list.add(firstItemName);
        list.add("从手机相册选择");
        // The title and icon come from builder.cardName and builder.cardIconStr.
        dialog = new BottomItemDialog(this, list, builder.cardName, builder.cardIconStr);
        dialog.setOnItemClickListener(new BottomItemDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    // The first item acts only when its text equals "拍摄"; any other firstItemName
                    // makes a tap on it do nothing.
                    if (list.get(position).equals("拍摄")) {
                        boolean isPermissions = PermissionHelper.hasPermissions(AbsTakePhotoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                        // The camera opens only when hasPermissions returns true; otherwise this
                        // tap has no effect.
                        if (isPermissions) {
                            if (builder.isUseSystemCamera) {
                                openCamera();
                            } else {
                                openCustomCamera();
                            }
                        }
                    }
                } else {
                    PermissionHelper.hasPermissions(AbsTakePhotoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                    // Image-only picker with no camera tile and one selection at most; its result
                    // returns to onActivityResult under PHOTO_REQUEST_CODE.
                    PictureSelector.create(AbsTakePhotoActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .isCamera(false)
                            .maxSelectNum(1)
                            .isWeChatStyle(false)
                            .theme(R.style.picture_zy_style)
                            .imageEngine(GlideEngine.createGlideEngine())
                            .bindCustomChooseLimitListener(new OnChooseLimitCallback() {
                                @Override
                                public void onChooseLimit(Context context, String msg) {
                                    // Messages about the selection limit are shown as a toast.
                                    showToast(msg);
                                }
                            })
                            .forResult(Constants.PHOTO_REQUEST_CODE);
                }
            }
        });
        dialog.showDialog();
    }

    /**
     * 剪切并缩略图
     */
    private void cropAndThumbnail(Uri uri) {
        // The temp file receives UCrop's output.
        File imgFile = FileUtil.createTmpFile(this);
        UCrop.Options options = new UCrop.Options();
        //是否显示裁剪网格
        options.setShowCropGrid(false);
        //状态栏颜色
        options.setStatusBarColor(getResources().getColor(R.color.colorTransparent));
        //根布局背景颜色
        options.setRootViewBackgroundColor(getResources().getColor(R.color.white));
        //取消按钮图片
        options.setToolbarCancelDrawable(R.mipmap.icon_back_iv);
        //取消按钮颜色
        options.setToolbarWidgetColor(getResources().getColor(R.color.text1_color));
        //是否隐藏底部控制栏
        options.setHideBottomControls(true);
        //UCrop水印图标的颜色
        options.setLogoColor(getResources().getColor(R.color.white));
        //设置压缩后文件格式
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        //设置压缩后文件质量
        options.setCompressionQuality(100);
        // Square 1:1 crop, capped at cropWidth by cropHeight (1024 by 1024 by default), written as
        // PNG at quality 100; the result returns under UCrop.REQUEST_CROP.
        UCrop.of(uri, Uri.fromFile(imgFile))
                .withAspectRatio(1, 1)
                .withMaxResultSize(builder.cropWidth, builder.cropHeight)
                .withOptions(options)
                .start(this);
    }

    /**
     * 跳转到系统相机
     */
    private void openCamera() {
        Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File tmpFile = FileUtil.createTmpFile(this);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(tmpFile);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", tmpFile);
            captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }

        // When this returns, onActivityResult reads the saved imageUri because isUseSystemCamera
        // is true.
        startActivityForResult(captureIntent, Constants.CAMERA_REQUEST_CODE);
    }

    /**
     * 自定义相机
     */
    private void openCustomCamera() {
        // Rebuilds the builder from the subclass, so settings changed since initData take effect
        // before the camera starts.
        builder = initTakePhotoBuilder();
        File tmpFile = FileUtil.createTmpFile(AbsTakePhotoActivity.this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(tmpFile);
        } else {
            imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", tmpFile);
        }
        // builder.cameraFrame picks the viewfinder frame that the custom camera shows.
        CameraActivity.startAc(AbsTakePhotoActivity.this, builder.cameraFrame);
    }

    /**
     * 申请拍照所需权限
     */
    public void startTakePhoto(int requestCode) {
        // Does nothing until initData has set the builder.
        if (builder == null) {
            return;
        }
        // The permission outcome is reported under requestCode by PermissionHelper.
        PermissionRequest request = PermissionHelper.request(this);
        request.setRequestCode(requestCode);
        request.permissions(permissions);
        request.start();
    }

    /**
     * 压缩上传图片
     */
    public void compressAndUploadImage(Uri uri) {
        // The loading dialog is closed either in the upload's onFinally or in the error handler
        // below.
        showLoading();
        // Because of subscribeOn below, decoding, rotating, watermarking and compressing run on
        // the io scheduler, off the main thread.
        Observable.create((ObservableEmitter<Bitmap> emitter) -> {
            try {
                // The rotation is read from the source file path before the bitmap is decoded.
                int rotateDegree = BitmapUtils.readPictureDegree(FileUriConverter.uriToFile(uri).getAbsolutePath());
                // Decoded using builder.scaleWidth and scaleHeight, 1024 by 1024 unless changed.
                Bitmap bitmap = BitmapUtils.getScaleCompressBitmap(AbsTakePhotoActivity.this, uri, builder.scaleWidth, builder.scaleHeight);
                if (bitmap != null) {
                    //照片旋转角度
                    if (rotateDegree > 0) {
                        bitmap = BitmapUtils.rotaingImageView(rotateDegree, bitmap);
                    }

                    //添加水印
                    if (builder.isAddWatermark) {
                        // waterMarkInfo must be non-null whenever isAddWatermark is true, because
                        // getAddress is called on it.
                        WaterMarkInfo waterMarkInfo = builder.waterMarkInfo;
                        // The timestamp has minute precision.
                        String currentTime = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm");
                        List<String> prints = new ArrayList<>(); //时间 地址
                        prints.add(currentTime);
                        prints.add(waterMarkInfo.getAddress());
                        //颠倒顺序显示
                        Collections.reverse(prints);
                        bitmap = BitmapUtils.addMultiLinesWatermark(bitmap, prints, 12, 0);
                    }
                    emitter.onNext(bitmap);
                } else {
                    // A null decode becomes an error, which only closes the loading dialog.
                    emitter.onError(new IOException("cannot decode " + uri));
                }
            } catch (Exception e) {
                emitter.onError(e);
            }

        }).flatMap((Function<Bitmap, Observable<File>>) bitmap -> {//压缩图片
            // builder.compressMaxSize (default 2048) is passed unchanged to the compressor, which
            // returns the file that gets uploaded.
            File file = BitmapUtils.compressImage(this, bitmap, builder.compressMaxSize);
            return Observable.just(file);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((File file) -> {
            // The file is sent in form field "files" along with the fixed argument 4.
            getApiRequest().uploadFile(createFilePart("files", file), 4).enqueue(new WzCallback<BaseModel<List<UploadBean>>>(AbsTakePhotoActivity.this) {
                @Override
                public void onFinally() {
                    // Runs after both success and failure, so the loading dialog always closes
                    // once the request ends.
                    dismissLoading();
                }

                @Override
                public void onSuccessful(Call<BaseModel<List<UploadBean>>> call, Response<BaseModel<List<UploadBean>>> response) {
                    // Code "0000" takes the success path; an empty or null data list then ends
                    // quietly without any event.
                    if (response.body().code.equals("0000")) {
                        Logger.e("上传成功");
                        List<UploadBean> data = response.body().data;
                        if (data == null || data.isEmpty()) {
                            return;
                        }
                        // Posting through runOnUiThread keeps the EventBus post on the main thread
                        // whatever thread the callback uses.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.e("post UpdateEvent");
                                // Only the first UploadBean is published; subscribers elsewhere
                                // receive the UpdateEvent.
                                EventBus.getDefault().post(new UpdateEvent(data.get(0)));
                                Logger.e("path: " + data.get(0));
                            }
                        });
                    } else if (response.body().code.equals("1099")) {
                        //处理上传失败异常
                        EventBus.getDefault().post(new UploadFileFailEvent());
                    } else {
                        Logger.e("上传失败");
                        // Any other code shows the server's msg as a toast.
                        showToast(response.body().msg);
                    }

                }
            });
        }, e -> {
            // Errors from decoding or compression only close the loading dialog; no message is
            // shown.
            dismissLoading();
        });
    }

    /**
     * 拍照 —— Builder参数配置类
     */
    public static class Builder {
        //自定义相机的取景框
        public int cameraFrame;
        //是否使用系统相机
        public boolean isUseSystemCamera = true;
        //是否剪切
        public boolean isUseCrop;
        public boolean isUsePreview;
        //卡证名字
        public String cardName;
        /**
         * Set together with cardName through cardName(); both end up in the dialog header.
         */
        public String cardIconStr;
        //是否添加水印 默认不添加
        public boolean isAddWatermark = false;
        //水印信息
        public WaterMarkInfo waterMarkInfo;
        //缩放宽高
        public int scaleWidth = 1024;
        /**
         * Passed with scaleWidth to getScaleCompressBitmap during compression.
         */
        public int scaleHeight = 1024;
        //压缩大小
        public int compressMaxSize = 2048;
        //剪裁大小
        public int cropWidth = 1024;
        /**
         * Used with cropWidth as UCrop's maximum result size.
         */
        public int cropHeight = 1024;

        /**
         * Crop choice is fixed at construction; the other settings keep their defaults until a
         * setter changes them.
         */
        public Builder(boolean isUseCrop, boolean isUsePreview) {
            this.isUseCrop = isUseCrop;
            this.isUsePreview = isUsePreview;
        }

        public Builder setCameraFrame(int cameraFrame) {
            this.cameraFrame = cameraFrame;
            return this;
        }

        public Builder setUseSystemCamera(boolean useSystemCamera) {
            isUseSystemCamera = useSystemCamera;
            return this;
        }

        /**
         * When addWatermark is true, the info must be non-null, since its address is read during
         * compression.
         */
        public Builder setAddWatermark(boolean addWatermark, WaterMarkInfo waterMarkInfo) {
            isAddWatermark = addWatermark;
            this.waterMarkInfo = waterMarkInfo;
            return this;
        }

        public Builder scaleWidthAndHeight(int width, int height) {
            this.scaleWidth = width;
            this.scaleHeight = height;
            return this;
        }

        /**
         * The value goes to BitmapUtils.compressImage without being converted.
         */
        public Builder compressMaxSize(int maxBytes) {
            this.compressMaxSize = maxBytes;
            return this;
        }

        public Builder cropWidthAndHeight(int cropWidth, int cropHeight) {
            this.cropWidth = cropWidth;
            this.cropHeight = cropHeight;
            return this;
        }

        /**
         * Sets the dialog title and the icon string given to BottomItemDialog.
         */
        public Builder cardName(String name,String url) {
            this.cardName = name;
            this.cardIconStr = url;
            return this;
        }
    }


}
