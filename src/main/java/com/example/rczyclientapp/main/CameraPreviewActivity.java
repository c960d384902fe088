package com.example.rczyclientapp.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.example.rczyclientapp.base.BaseCompatActivity;
import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import unnamed.CloseEvent;
import unnamed.EventBus;
import unnamed.ImageLoader;
import unnamed.ClickUtils2;

/**
 * @desc : 拍照预览
 */
public class CameraPreviewActivity extends BaseCompatActivity {
    /**
     * Holds a Uri rather than a path string; it is read back with getParcelableExtra.
     */
    public static String EXTRA_FILE_PATH = "filePath";

    public TitleBar titleBar;

    public ImageView ivPreView;

    public Uri imageUri;

    /**
     * Started without a result. Confirmation reaches CameraActivity through CloseEvent instead.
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

        imageUri = getIntent().getParcelableExtra(EXTRA_FILE_PATH);

        titleBar.c(getString(R.string.preview_msg));
        titleBar.j(getResources().getColor(R.color.white));
        titleBar.setBackgroundResource(R.color.gray_black);
        titleBar.d(R.mipmap.icon_back_white_iv);

        ImageLoader.with(this).load(imageUri).into(ivPreView);
        closeActivity(titleBar);
    }

    public void onViewClicked(View view) {
        if (ClickUtils2.isFastClick(view)) return;

        switch (view.getId()) {
            case R.id.tv_retry:
                // Retry only closes the preview, returning to CameraActivity to shoot again.
                finish();
                break;
            case R.id.tv_confirm:
                // CloseEvent makes CameraActivity return savedUri and finish, and this finish
                // closes the preview as well.
                EventBus.b().b(new CloseEvent());
                finish();
                break;
        }
    }


}
