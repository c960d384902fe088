/*
 * Base activity for screens that get one photo and upload it, from the system camera, from
 * CameraActivity or from the gallery. A subclass supplies a TakePhotoBuilder in initData, and
 * showTakePhotoDialog then offers the sources. Each source starts an activity whose result comes
 * back to onActivityResult. Camera and gallery results go to cropAndThumbnail when cropping is on,
 * and its UCrop result also returns to onActivityResult; otherwise they go straight to
 * compressAndUploadImage, which scales, rotates, optionally watermarks and compresses the image
 * off the main thread, then posts it as a multipart upload. photoUri is shared state: the camera
 * openers set it before launch and the result handler reads it afterwards.
 */
package com.example.rczyclientapp.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.example.rczyclientapp.api.UploadCallback;
import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.model.WaterMarkInfo;
import com.example.rczyclientapp.utils.AppConstants;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnChooseLimitCallback;
import com.rx.rczy.product.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import cn.lorlavel.wzlibrary.ui.BottomItemDialog;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.RequestBody;
import cn.lorlavel.wzlibrary.utils.GlideEngine;
import io.reactivex.Observable;
import cn.lorlavel.wzlibrary.utils.FileUtil;
import cn.lorlavel.wzlibrary.utils.BitmapUtils;
import cn.lorlavel.wzlibrary.utils.DateUtils;
import cn.lorlavel.wzlibrary.utils.FileUriConverter;
import cn.lorlavel.wzlibrary.utils.PermissionHelper;
import cn.lorlavel.wzlibrary.utils.PermissionRequest;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * @desc : 拍照||相册
 */
public abstract class AbsTakePhotoActivity extends BaseCompatActivity implements UploadCallback.OnUploadListener{

    /**
     * Settings read by every step. initTakePhotoBuilder builds it in initData and openCustomCamera
     * rebuilds it, so the dialog and startTakePhoto depend on initData having run first.
     */
    public TakePhotoBuilder takePhotoBuilder;
    /**
     * Set before the system camera launches so that, with autoOutput true and no URI in the
     * result, the result handler still knows where the photo was written. The gallery path or the
     * URI that CameraActivity returns replaces it.
     */
    public Uri photoUri;

    /**
     * At most one sheet is kept. showTakePhotoDialog cancels the old one before building a new
     * one, and onDestroy cancels it so its dialog does not outlive the activity.
     */
    public BottomItemDialog actionSheet;

    /**
     * Requested by startTakePhoto; the sheet's camera item checks the same three permissions
     * before opening a camera.
     */
    public String[] permissions = new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA};

    /**
     * Mutable settings for one capture-and-upload pass; each setter returns this, so calls can be
     * chained after the constructor.
     */
    public static class TakePhotoBuilder{
        /**
         * maxWidth and maxHeight bound the decoded bitmap, and compressSize goes to the final
         * compression step. cropWidth and cropHeight cap the UCrop output and have no setters, so
         * they stay 1024 unless assigned directly.
         */
        public int maxWidth=1024, maxHeight=1024, compressSize=2048, //进行压缩相关
                cropWidth=1024,cropHeight=1024;//裁剪像素

        /**
         * The dialog also uses this flag to choose the camera: true opens the system camera, false
         * opens CameraActivity through openCustomCamera.
         */
        public boolean autoOutput = true;//跳转相机是否自己设置图片输出文件地址，默认为true; false则返回data:intent; 字段为output
        public boolean cropEnabled;//是否裁剪
        public boolean addWaterMark=false;

        /**
         * Read only when addWaterMark is true, and it must then be non-null. A null here throws
         * inside the worker, which routes to the error handler, so nothing is uploaded.
         */
        public WaterMarkInfo waterMarkInfo;//水印信息

        public int frameResId;//相机框框资源文件

        /**
         * Sets cropEnabled; all other settings keep their field defaults until the setters change
         * them.
         */
        public TakePhotoBuilder(boolean cropEnabled, boolean saveToAlbum){
            this.cropEnabled = cropEnabled;
        }

        public TakePhotoBuilder setMaxSize(int maxWidth,int maxHeight){
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            return this;
        }

        public TakePhotoBuilder setFrameResId(int frameResId){
            this.frameResId = frameResId;
            return this;
        }

        public String sheetTitle;
        /**
         * Passed to BottomItemDialog with a String cast, so it must be a String or null or showing
         * the sheet throws ClassCastException.
         */
        public Object sheetExtra;

        public TakePhotoBuilder setSheet(String sheetTitle,Object extra){
            this.sheetTitle = sheetTitle;
            this.sheetExtra = extra;
            return this;
        }

        public TakePhotoBuilder setCompressSize(int compressSize){
            this.compressSize = compressSize;
            return this;
        }

        public TakePhotoBuilder setAutoOutput(boolean autoOutput){
            this.autoOutput = autoOutput;
            return this;
        }

        public  TakePhotoBuilder setWaterMark(boolean addWaterMark,WaterMarkInfo waterMarkInfo){
            this.addWaterMark = addWaterMark;
            this.waterMarkInfo = waterMarkInfo;
            return this;
        }

    }

    /**
     * Called from initData and again by openCustomCamera. The returned builder replaces the
     * current one, so changes made directly on the old object are lost at that point.
     */
    public abstract TakePhotoBuilder initTakePhotoBuilder();

    @Override
    public void initData() {
        takePhotoBuilder = initTakePhotoBuilder();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three request codes feed one pipeline: gallery and camera results go to cropping or
        // straight to upload, and the crop result always goes to upload. A result other than
        // RESULT_OK does nothing.
        super.onActivityResult(requestCode, resultCode, data);
        // 结果回调
       if(requestCode == AppConstants.REQUEST_CODE_GALLERY && resultCode == RESULT_OK){

            // A null intent or an empty selection ends here silently. maxSelectNum(1) means only
            // the first entry matters.
            if (data == null) return;

            List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);

            if (images == null || images.size() <= 0){
                return;
            }

            // The real file path is turned back into a URI so gallery and camera results reach the
            // same URI-based steps.
            photoUri = FileUriConverter.fileToUri(new File(images.get(0).getRealPath()));

            if (takePhotoBuilder.cropEnabled){
                cropAndThumbnail(photoUri);
            } else {
                compressAndUploadImage(photoUri);
            }
        }

        // openCamera and CameraActivity.startAc both use this request code, and autoOutput tells
        // which one ran and therefore where the URI is found.
        if(requestCode == AppConstants.REQUEST_CODE_CAMERA && resultCode == RESULT_OK){
            if (!takePhotoBuilder.autoOutput) {
                // CameraActivity.closeActivity puts its saved file's URI in this extra, which
                // overwrites the URI openCustomCamera set before launch.
                photoUri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            }

            if (takePhotoBuilder.cropEnabled){
                cropAndThumbnail(photoUri);
            } else {
                compressAndUploadImage(photoUri);
            }
        }

        // UCrop reports here after cropAndThumbnail. The cropped PNG, not the original, is
        // compressed and uploaded, so a crop never loops back into cropping.
        if(requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK){
            compressAndUploadImage(UCrop.getOutput(data));
        }
    }

    //压缩上传
    public void compressAndUploadImage(final Uri photoUri){
        // Loading is shown here and the error handler hides it. On success the upload runs through
        // UploadCallback, which gets this activity as its listener.
        showLoading();
        Observable.<Bitmap>create(emitter -> {
                try {
                    // EXIF orientation is read from the file before decoding because a decoded
                    // Bitmap does not carry it; 0 means no turn.
                    int rotation = BitmapUtils.readPictureDegree(FileUriConverter.uriToFile(photoUri).getAbsolutePath());

                    // Decodes the URI scaled to fit within maxWidth by maxHeight, which is 1024 by
                    // 1024 by default.
                    Bitmap resizedBitmap = BitmapUtils.getScaleCompressBitmap(AbsTakePhotoActivity.this,
                            photoUri, takePhotoBuilder.maxWidth, takePhotoBuilder.maxHeight);

                    // A null decode ends in the error handler, so no file is compressed or uploaded.
                    if (resizedBitmap != null) {
                        // Only positive degrees rotate the bitmap; for example, a photo tagged 90
                        // is turned 90 degrees so it uploads upright.
                        if (rotation > 0){
                            resizedBitmap = BitmapUtils.rotaingImageView(rotation, resizedBitmap);
                        }

                        if (takePhotoBuilder.addWaterMark) {
                            WaterMarkInfo waterMarkInfo= takePhotoBuilder.waterMarkInfo;
                            // The lines are the given send time, or the current time as yyyy-MM-dd
                            // HH:mm, then the address. The reverse puts the address first, so the
                            // list passed on is [address, time].
                            List<String> content = new ArrayList<>();
                            if (waterMarkInfo.getSendTime() != null){
                                content.add(waterMarkInfo.getSendTime());
                            }else {
                                content.add(DateUtils.format(new Date(), "yyyy-MM-dd HH:mm"));
                            }
                            content.add(waterMarkInfo.getAddress());
                            Collections.reverse(content);

                            resizedBitmap = BitmapUtils.addMultiLinesWatermark(resizedBitmap,
                                    content,12, 0);
                        }
                        // The create block runs on the io scheduler set below, so decoding,
                        // rotation and watermarking stay off the main thread.
                        emitter.onNext(resizedBitmap);
                    } else {
                        emitter.onError(new IOException("cannot decode " + photoUri));
                    }
                } catch (Exception ex) {
                    emitter.onError(ex);
                }
        }).flatMap((Function<Bitmap, Observable<File>>) bitmap ->
                Observable.just(BitmapUtils.compressImage(AbsTakePhotoActivity.this, bitmap, takePhotoBuilder.compressSize)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                        // Back on the main thread, the compressed file is wrapped as multipart
                        // field "file" and enqueued, and UploadCallback reports to this activity's
                        // OnUploadListener methods.
                        MultipartBody.Part filePart = createFilePart("file", file);
                        getRepository().uploadFile(filePart, 4).enqueue(new UploadCallback(AbsTakePhotoActivity.this, AbsTakePhotoActivity.this));
                }, throwable -> dismissLoading());


    }

    /**
     * Builds a part named pathKey, using the file's own name as the upload filename and image/jpg
     * as the type whatever the real format is.
     */
    public static MultipartBody.Part createFilePart(String pathKey, File file) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        return MultipartBody.Part.createFormData(pathKey, file.getName(), requestBody);
    }

    //裁剪
    public final void cropAndThumbnail(Uri uri){
        //微调参数
        File croppedFile = FileUtil.createTmpFile(this);
        // UCrop writes into a fresh temp file, and its result arrives under UCrop.REQUEST_CROP in
        // onActivityResult.
        UCrop.Options options = new UCrop.Options();
        options.setShowCropGrid(false);
        options.setStatusBarColor(getResources().getColor(R.color.colorTransparent));
        options.setRootViewBackgroundColor(getResources().getColor(R.color.white));
        options.setToolbarCancelDrawable(R.mipmap.icon_back_iv);
        options.setToolbarWidgetColor(getResources().getColor(R.color.text1_color));
        options.setHideBottomControls(true);
        options.setLogoColor(getResources().getColor(R.color.white));
        // PNG at quality 100 keeps the crop lossless; compressAndUploadImage reduces the size
        // later.
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);

        // The crop is square and capped at cropWidth by cropHeight, so with the defaults the
        // result is at most 1024 by 1024.
        UCrop.of(uri, Uri.fromFile(croppedFile))
                .withAspectRatio(1, 1)//裁剪目前只弄1:1比例的
                .withMaxResultSize(takePhotoBuilder.cropWidth,takePhotoBuilder.cropHeight)
                .withOptions(options)
                .start(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionSheet != null) {
            actionSheet.cancelDialog();
        }
    }

    /**
     * Launches the system camera writing into a new temp file. photoUri keeps that URI for the
     * result handler, which needs it because autoOutput is true on this path.
     */
    public final void openCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = FileUtil.createTmpFile(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            photoUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        } else {
            photoUri = FileProvider.getUriForFile(getApplicationContext(),
                    getPackageName() + ".fileprovider",
                    file);

            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }
        startActivityForResult(intent, AppConstants.REQUEST_CODE_CAMERA);
    }

    /**
     * Used when autoOutput is false. It rebuilds the builder, prepares photoUri the same way
     * openCamera does and starts CameraActivity with the frame overlay; the URI actually used
     * comes back in the result and overwrites photoUri.
     */
    public final void openCustomCamera(){
        takePhotoBuilder = initTakePhotoBuilder();
        File file = FileUtil.createTmpFile(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            photoUri = Uri.fromFile(file);
        } else {
            photoUri = FileProvider.getUriForFile(getApplicationContext(),
                    getPackageName() + ".fileprovider",
                    file);
        }
        CameraActivity.startAc(this,takePhotoBuilder.frameResId);
    }


    /**
     * Builds a two-item sheet with the caller's title first and the gallery item second. The first
     * item opens a camera only when its label is exactly "拍摄" and all three permissions are
     * already held; any other label opens ScanActivity under REQUEST_CODE_SCAN. The second item
     * opens a single-image gallery picker whose result returns under REQUEST_CODE_GALLERY.
     */
    public void showTakePhotoDialog(String title) {

        if (actionSheet != null){
            actionSheet.cancelDialog();
            actionSheet = null;
        }

        List<String> items  = new ArrayList<>();
        items.add(title);
        items.add("从手机相册选择");

        actionSheet = new BottomItemDialog(this, items,
                takePhotoBuilder.sheetTitle, (String) takePhotoBuilder.sheetExtra);
        actionSheet.setOnItemClickListener(new BottomItemDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0){
                    if (items.get(position).equals("拍摄")){
                        String[] permissions = new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA};
                        if (PermissionHelper.hasPermissions(AbsTakePhotoActivity.this, permissions)){
                            // autoOutput picks the system camera or CameraActivity, which matches
                            // how onActivityResult finds the photo URI.
                            if (takePhotoBuilder.autoOutput){
                                openCamera();
                            } else {
                                openCustomCamera();
                            }
                        }
                    } else {
                        Intent intent = new Intent(activity, ScanActivity.class);
                        startActivityForResult(intent, AppConstants.REQUEST_CODE_SCAN);
                    }
                } else {
                    PermissionHelper.hasPermissions(AbsTakePhotoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

                    PictureSelector.create(AbsTakePhotoActivity.this)
                            .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                            .isCamera(false)// 是否显示拍照按钮
                            .maxSelectNum(1)// 最大图片选择数量
                            .isWeChatStyle(false)// 是否开启微信图片选择风格
                            .theme(R.style.picture_zy_style)// 主题样式设置 具体参考 value 的色值
                            .imageEngine(GlideEngine.createGlideEngine())
                            .bindCustomChooseLimitListener(new OnChooseLimitCallback() {
                                // A pick over the limit of one shows the library's message as a
                                // toast.
                                @Override
                                public void onChooseLimit(Context context, String message) {
                                    showToast(message);
                                }
                            })

                            .forResult(AppConstants.REQUEST_CODE_GALLERY);
                }
            }
        });
        actionSheet.showDialog();
    }

    /**
     * Does nothing until initData has set the builder; after that it requests storage and camera
     * permissions under the caller's request code.
     */
    public void startTakePhoto(int requestCode) {
        if (takePhotoBuilder == null) return;

        PermissionRequest request = PermissionHelper.request(this);
        request.setRequestCode(requestCode); //请求code
        request.permissions(permissions);
        request.start();
    }

}
