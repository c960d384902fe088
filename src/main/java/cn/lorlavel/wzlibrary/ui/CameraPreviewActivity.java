/*
 * Shows the photo just taken and lets the user retake it or confirm it. initView reads the Uri
 * from the IMGPATH extra and loads it with Glide. Confirm posts a CameraConfirmEvent so that
 * CameraActivity, still underneath, sets its result and finishes, and then closes this screen.
 * Retry only closes this screen, returning to the camera.
 */
package cn.lorlavel.wzlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import cn.lorlavel.wzlibrary.R;
import cn.lorlavel.wzlibrary.model.CameraConfirmEvent;
import cn.lorlavel.wzlibrary.utils.ClickUtils;

import com.bumptech.glide.Glide;
import com.hjq.bar.TitleBar;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description 拍照后预览
 */
public class CameraPreviewActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * Extra key for the photo Uri that startAc writes and initView reads back as a Parcelable.
     */
    public static String IMGPATH = "filePath";

    public Uri filePath;
    public ImageView ivPreView;
    public TitleBar titleBar;

    public static void startAc(Activity activity, Uri filePath) {
        activity.startActivity(new Intent(activity, CameraPreviewActivity.class).putExtra(IMGPATH, filePath));
    }

    @Override
    public int initLayout() {
        return R.layout.sdk_activity_camera_preview;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.mTitleBar);
        ivPreView = findViewById(R.id.iv_preview);
        findViewById(R.id.tv_retry).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        filePath = getIntent().getParcelableExtra(IMGPATH);
        titleBar.setTitle(getString(R.string.preview_msg));
        titleBar.setTitleColor(getResources().getColor(R.color.white));
        titleBar.setBackgroundResource(R.color.gray_black);
        titleBar.setLeftIcon(R.mipmap.icon_back_white_iv);
        Glide.with(this).load(filePath).into(ivPreView);
        closeActivity(titleBar);
    }

    @Override
    public void initData() {

    }

    /**
     * Overridden empty: this screen posts events but receives none.
     */
    @Override
    public void registerEventBus(Object object) {

    }

    @Override
    public void onClick(View view) {
        // A fast repeated tap is ignored so confirm cannot post the event twice.
        if (ClickUtils.isFastClick(view)) {
            return;
        }
        int id = view.getId();
        if (id == R.id.tv_retry) {
            finish();
        } else if (id == R.id.tv_confirm) {
            // The event is posted before finish, so both this screen and CameraActivity close,
            // leaving the caller with the result.
            EventBus.getDefault().post(new CameraConfirmEvent());
            finish();
        }
    }
}
