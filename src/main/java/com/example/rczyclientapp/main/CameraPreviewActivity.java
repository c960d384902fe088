/*
 * Shows the captured photo and lets the user retake or accept it. Accepting posts CloseEvent,
 * which makes CameraActivity return the photo to its caller.
 */
package com.example.rczyclientapp.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.example.rczyclientapp.base.BaseCompatActivity;
import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.Glide;
import com.example.rczyclientapp.model.CloseEvent;
import cn.lorlavel.wzlibrary.utils.ClickUtils;

/**
 * @desc : 拍照预览
 */
public class CameraPreviewActivity extends BaseCompatActivity {
    /**
     * Key for the photo's Uri, sent as a Parcelable and read back with getParcelableExtra.
     */
    public static String EXTRA_FILE_PATH = "filePath";

    public TitleBar titleBar;

    public ImageView ivPreView;

    public Uri imageUri;

    /**
     * Started with startActivity rather than for a result; the answer travels back through
     * EventBus instead.
     */
    public static void startAc(Activity activity, Uri uri){
        Intent intent = new Intent(activity,CameraPreviewActivity.class);
        intent.putExtra(EXTRA_FILE_PATH,uri);
        activity.startActivity(intent);
    }

    @Override
    public void initData() {

    }

    @Override
    public int initLayout() {
        return R.layout.activity_camera_preview;
    }

    @Override
    public void initView() {

        // The URI is read in initView, since initData is left empty.
        imageUri = getIntent().getParcelableExtra(EXTRA_FILE_PATH);

        titleBar.setTitle(getString(R.string.preview_msg));
        titleBar.setTitleColor(getResources().getColor(R.color.white));
        titleBar.setBackgroundResource(R.color.gray_black);
        titleBar.setLeftIcon(R.mipmap.icon_back_white_iv);

        Glide.with(this).load(imageUri).into(ivPreView);
        closeActivity(titleBar);
    }

    public void onViewClicked(View view) {
        if (ClickUtils.isFastClick(view)) return;

        switch (view.getId()) {
            // Retry only closes this screen, returning to CameraActivity, which is still open for
            // another shot.
            case R.id.tv_retry:
                finish();
                break;
            // Posting before finishing lets CameraActivity, subscribed on the main thread, set its
            // result and close as well.
            case R.id.tv_confirm:
                EventBus.getDefault().post(new CloseEvent());
                finish();
                break;
        }
    }


}
