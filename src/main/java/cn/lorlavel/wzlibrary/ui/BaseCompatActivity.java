/*
 * Common base for activities that sets up the screen and shared services in a fixed order.
 * onCreate registers the activity in the static AtyContainer list and inflates the layout from
 * initLayout. It then calls initView, locks portrait, registers with EventBus and styles the
 * status bar, and calls initData last. onDestroy reverses the list and EventBus registrations.
 * Helpers give subclasses loading and toast UI, an ApiService, and back-button handling for a
 * TitleBar. AtyContainer lets any code finish every tracked activity at once.
 */
package cn.lorlavel.wzlibrary.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.lorlavel.wzlibrary.R;
import cn.lorlavel.wzlibrary.api.ApiService;
import cn.lorlavel.wzlibrary.api.ApiServiceGenerator;
import cn.lorlavel.wzlibrary.utils.LoadingDialogManager;
import cn.lorlavel.wzlibrary.utils.StatusBarUtils;
import cn.lorlavel.wzlibrary.utils.ToastUtil;

import com.google.gson.Gson;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseCompatActivity extends AppCompatActivity {

    /**
     * Always this same activity; it lets inner classes refer to it.
     */
    public Activity activity;
    /**
     * Each activity creates its own Gson instance in onCreate.
     */
    public Gson JSON;

    /**
     * 各个子类必须实现的方法
     */
    public abstract int initLayout();
    public abstract void initView();
    public abstract void initData();


    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Added before super.onCreate, so the activity is tracked even during the rest of setup.
        AtyContainer.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        activity = this;
        JSON = new Gson();

        // The layout is set before initView, so views can be looked up there.
        setContentView(initLayout());
        initView();
        //强制为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Registering here lets subclass @Subscribe methods receive events, such as the
        // UpdateEvent posted after an upload.
        registerEventBus(BaseCompatActivity.this);

        //默认透明状态栏
        setStatusBar(this, false, false);
        //设置状态栏透明
        StatusBarUtils.setTransparent(getWindow());
        //状态栏字体设置为黑色
        StatusBarUtils.setTextDark(this, true);
        // Called last, so subclass data setup can rely on views, EventBus registration and status
        // bar styling being in place.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AtyContainer.getInstance().removeActivity(this);
        unregisterEventBus(this);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        // Entering multi-window mode on Android N or later shows a toast and closes the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            //进入了分屏模式
            showToast("安卓操作系统版本过低");
            finish();
        }
        // The two-argument overload of the super method only exists from Android O, so older
        // versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        }
    }

    /**
     * 状态栏设置
     *
     * @param isColor  true  状态栏着白色； false  透明
     * @param isFull   false  状态栏字体设置为深色
     */
    public void setStatusBar(Activity activity, boolean isColor, boolean isFull) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets content draw under the status bar, which is why the bar can then be made white
            // or transparent.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            activity.getWindow().getDecorView().setSystemUiVisibility(option);
            if (isColor) {
                //设置状态栏颜色白色的
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.white));
            } else {
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
            // On KitKat the translucent-status flag is added to the existing window flags without
            // removing any.
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isFull) {
            //设置状态栏字体颜色是深色的
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }



    /********************* EventBus的相关操作   *************************/

    public void registerEventBus(Object subscribe) {
        // The isRegistered check stops the same object from being registered twice.
        if (!EventBus.getDefault().isRegistered(subscribe)) {
            EventBus.getDefault().register(subscribe);
        }
    }
    public void unregisterEventBus(Object subscribe) {
        // Unregistering only when registered lets onDestroy call this unconditionally.
        if (EventBus.getDefault().isRegistered(subscribe)) {
            EventBus.getDefault().unregister(subscribe);
        }
    }

    public void showLoading() {
        // Uses a shared LoadingDialogManager instance, so show and dismiss act on the same dialog.
        LoadingDialogManager.getInstance().show(this);
    }


    public void dismissLoading() {
        LoadingDialogManager.getInstance().dismiss();

    }
    public void showToast(String msg) {
        ToastUtil.showToast(msg);
    }


    /**
     * Each call asks ApiServiceGenerator for an ApiService.
     */
    public ApiService getApiRequest() {
        return ApiServiceGenerator.createService(ApiService.class);
    }

    public void closeActivity(TitleBar titleBar) {
        // A null title bar is ignored; otherwise only the left button does anything, and it
        // finishes the activity.
        if (titleBar == null) return;
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {
            }

            @Override
            public void onRightClick(View view) {
            }
        });

    }

    public static class AtyContainer {

        /**
         * Static and shared by every activity; onCreate adds each one and onDestroy removes it.
         */
        public static List<Activity> activityStack = new ArrayList<>();

        public static AtyContainer instance = new AtyContainer();

        public static AtyContainer getInstance() {
            return instance;
        }

        public void addActivity(Activity activity) {
            activityStack.add(activity);
        }

        public void removeActivity(Activity activity) {
            activityStack.remove(activity);
        }

        public void finishAllActivity() {
            // finish() does not remove entries from this list right away, so the size read at loop
            // start stays valid.
            for (int i = 0, size = activityStack.size(); i < size; i++) {
                if (null != activityStack.get(i)) {
                    activityStack.get(i).finish();
                }
            }
            // Cleared at once, so later removeActivity calls from onDestroy find nothing to
            // remove.
            activityStack.clear();
        }

    }
}
