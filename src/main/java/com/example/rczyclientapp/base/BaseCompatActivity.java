/*
 * Base for the app's screens, with a fixed onCreate order. It first records the page in a static
 * ActivityStack, sets the layout from initLayout and binds views. Then it runs initView, locks
 * portrait, registers with EventBus, styles the status bar and finally runs initData. Every
 * registered page subscribes to auth-failure, logout and notification events, and each of these
 * closes all tracked pages, clears saved login data and opens the login page. onDestroy reverses
 * the stack entry and the EventBus registration. Small helpers wire views to finish, hide the
 * keyboard, show toasts and drive a shared loading dialog.
 */
package com.example.rczyclientapp.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import cn.lorlavel.wzlibrary.api.ErrorUtil;
import cn.lorlavel.wzlibrary.utils.LoadingDialogManager;
import cn.lorlavel.wzlibrary.utils.StatusBarUtils;
import cn.lorlavel.wzlibrary.utils.ToastUtil;

import com.example.rczyclientapp.MyApp;
import com.example.rczyclientapp.api.ApiService;
import com.example.rczyclientapp.api.ServiceFactory;
import com.example.rczyclientapp.main.LoginActivity;
import com.example.rczyclientapp.model.LogoutEvent;
import com.example.rczyclientapp.model.NotificationEvent;
import com.example.rczyclientapp.utils.ActivityHelper;
import com.example.rczyclientapp.utils.LoginDataSaver;
import com.example.rczyclientapp.utils.NotificationCodes;
import com.example.rczyclientapp.utils.RomUtils;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 说明: 透明状态栏，能判断手机的类型，动态改变字体的颜色
 */
public abstract class BaseCompatActivity extends AppCompatActivity {
    /**
     * 当前 Activity
     */
    public Activity activity;

    /**
     * EventBus registration happens later, in onCreate, once the page is set up.
     */
    public BaseCompatActivity() {
        // 获取 EventBus 默认实例
        EventBus.getDefault();
    }

    /**
     * Asks ServiceFactory for an ApiService on every call.
     */
    public ApiService getRepository() {
        return ServiceFactory.create(ApiService.class);
    }

    /**
     * Delivered to every registered page, so each live page runs the logout below.
     */
    @Subscribe
    public void onAuthFailure(ErrorUtil.HttpUnauthorizedEvent event) {
        // 授权失败
        handleAuthFailure();
    }

    /**
     * An auth failure logs out exactly like LogoutEvent.
     */
    public final void handleAuthFailure() {
        logoutEvent(new LogoutEvent());
    }

    @Subscribe    //logout Event
    public void logoutEvent(LogoutEvent logoutEvent) {
        // Finishes every tracked page and clears the saved login before opening the login page.
        // Each registered page opens it, and each in a cleared task, so one login page is left.
        ActivityStack.getInstance().finishAll();
        LoginDataSaver.clear(activity);
        startActivity(new Intent(activity, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }


    //收到通知消息，code 匹配时退出登录
    @Subscribe
    public void onNofitionMessage(NotificationEvent notificationEvent) {
        String message = notificationEvent.message;
        // A notification with no message is ignored.
        if (message == null) return;
        String code = "";
        // A message that is not JSON or lacks "code" throws JSONException and is ignored. Any
        // other code, e.g. {"code":"x"} when x differs from logoutCode, leaves the session
        // untouched.
        try {
            JSONObject jsonObject = new JSONObject(message);
            code = jsonObject.getString("code");
            if (NotificationCodes.logoutCode.equals(code)) {
                ActivityStack.getInstance().finishAll();
                LoginDataSaver.clear(activity);
                // Opens login through LoginActivity.startLogout, not the plain intent used by
                // logoutEvent.
                LoginActivity.startLogout(activity, true);
                finish();
            }

        } catch (JSONException e) {
            return;
        }
    }

    /**
     * Activity 标签
     */
    public String tag;

    /**
     * 初始化布局
     */
    public abstract int initLayout();

    /**
     * 初始化控件/添加监听
     */
    public abstract void initView();

    /**
     * 初始化数据
     */
    public abstract void initData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracked from creation so finishAll can close it; onDestroy removes it again.
        ActivityStack.getInstance().addActivity(this);
        // Set before initLayout and initView so subclasses and the event handlers can use it.
        activity = this;
        // 初始化布局
        setContentView(initLayout());
        // Must follow setContentView, because binding looks up views in the inflated layout.
        // initView runs after it, so bound fields are ready there.
        ButterKnife.bind(this);

        initView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //锁定为竖屏
        MyApp.getAppHelper();
        // EventBus throws if a subscriber registers twice, hence the isRegistered guard in
        // registerEventBus.
        registerEventBus(this);//注册事件
        tag = "============" + getClass().getSimpleName();
        ActivityHelper.init();
        //是否透明状态栏
        setStatusBar(this, false, false);
        // 设置沉浸式全面屏
        StatusBarUtils.setTransparent(getWindow());
        //设置状态栏的字体颜色
        setStatusBarTextDark();

        // Runs last, after views are bound and events are registered.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the page also drops it from ActivityStack and stops event delivery.
        ActivityStack.getInstance().removeActivity(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Turns the view into a close button; a null view is ignored.
     */
    public void finish(View view) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 隐藏键盘
     */
    public void hiddenKeyboard(final View layout) {
        // Replaces any click listener already on layout.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        v.getWindowToken(), 0);
            }
        });
    }

    /**
     * 设置状态栏：白色或透明背景，可选亮色状态栏（深色字体）
     */
    public void setStatusBar(Activity activity, boolean isGoodColor, boolean isGradient) {
        // Lollipop and later draw the layout under the status bar and colour the bar white or
        // transparent. KitKat only adds the translucent-status flag. On Android M and later
        // without gradient, the flags set above are replaced by LAYOUT_FULLSCREEN plus
        // LIGHT_STATUS_BAR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = activity.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            if (isGoodColor) {
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.white));
            } else {
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isGradient) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Vendor ROM handlers are tried first. Otherwise darkMode true sets the light status bar, on
     * Android M and later only, and false sets fullscreen-stable flags.
     */
    public void applyStatusBarStyle(Activity activity, boolean darkMode) {
        if (RomUtils.matchesPrimaryRom()) {
            RomUtils.setPrimaryRomDarkMode(darkMode, activity);
        } else if (RomUtils.matchesSecondaryRom()) {
            RomUtils.setSecondaryRomDarkMode(darkMode, activity);
        } else {
            if (darkMode) {
                // 状态栏亮色且黑色字体
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            } else {
                // 状态栏白色字体
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            // Content padding is reset only on the generic path.
            activity.getWindow().getDecorView().findViewById(android.R.id.content).setPadding(0, 0, 0, 0);
        }
    }

    /**
     * The title bar's left button closes the page, and title and right clicks do nothing. A null
     * bar is ignored.
     */
    public void closeActivity(TitleBar base_title) {
        if (base_title == null)
            return;
        base_title.setOnTitleBarListener(new OnTitleBarListener() {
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

    public void registerEventBus(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * 显示Toast<br>
     */
    public void showToast(String msg) {
        ToastUtil.showToast(msg);
    }

    /**
     * 显示加载状态<br>
     */
    public void showLoading() {
        // LoadingDialogManager is a shared instance, so dismissLoading closes whatever dialog it
        // last showed, from any page.
        LoadingDialogManager.getInstance().show(this);
    }

    /**
     * 隐藏加载状态
     */
    public void dismissLoading() {
        LoadingDialogManager.getInstance().dismiss();
    }


    // 进入多窗口模式时提示并关闭当前页面
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        // On Android N and later, entering multi-window mode shows a toast and closes the page.
        // super is still called either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode()) {
                showToast("安卓操作系统版本过低");
                finish();
            }
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public final void setStatusBarTextDark() {
        StatusBarUtils.setTextDark(this, true);
    }

    @Override
    public void onStart() {
        // Reapplied on every start, e.g. when returning from another page.
        setStatusBarTextDark();
        super.onStart();
    }

    /**
     * The activity list is static and shared by all pages; instance is a single holder for it.
     */
    public static class ActivityStack {
        public static ActivityStack instance = new ActivityStack();
        public static List<Activity> activities = new ArrayList<>();

        public static ActivityStack getInstance() {
            return instance;
        }

        public void addActivity(Activity activity) {
            activities.add(activity);
        }

        public void removeActivity(Activity activity) {
            activities.remove(activity);
        }


        /**
         * Null entries are skipped. finish() is asynchronous, so the list is cleared here, and
         * later onDestroy removals find nothing to remove.
         */
        public void finishAll() {
            int size = activities.size();
            for (int i = 0; i < size; i++) {
                if (null != activities.get(i)) {
                    (activities.get(i)).finish();
                }
            }
            activities.clear();
        }
    }
}
