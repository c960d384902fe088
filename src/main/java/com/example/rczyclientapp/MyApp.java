/*
 * Application subclass that stores itself as a static context at process start. It then
 * initializes the storage, screen, payment, crash-reporting and UI libraries in a fixed order.
 * Static accessors expose that context and a DataManager built from it, so both are usable only
 * after onCreate has run.
 */
package com.example.rczyclientapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.lorlavel.wzlibrary.SdkInitializer;
import cn.lorlavel.wzlibrary.WzSdk;

import com.example.rbpaymentlibrary.RongBaoPay;
import com.example.rczyclientapp.utils.CrashHandler;
import com.example.rczyclientapp.utils.DataManager;
import com.example.rczyclientapp.utils.LoginDataSaver;
import com.tencent.bugly.crashreport.CrashReport;

import cn.lorlavel.wzlibrary.utils.ScreenUtil;
import cn.lorlavel.wzlibrary.utils.ToastUtil;

import me.jessyan.autosize.AutoSize;

public class MyApp extends Application {

    public static Context appContext;


    /**
     * Looks DataManager up from the static context on every call, so it must not be called before
     * onCreate assigns appContext.
     */
    public static DataManager getAppHelper() {
        return DataManager.get(MyApp.getAppContext());
    }

    /**
     * 获取全局的上下文
     */
    public static Context getAppContext() {
        // Holds null until Application.onCreate runs.
        return MyApp.appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 尽快初始化最低限度的组件 API部分
        MyApp.appContext = this;
        // appContext is assigned first because ScreenUtil below reads it through getAppContext().
        LoginDataSaver.init(this);
        ScreenUtil.init(getAppContext());
        // Sizing and SDK setup follow the screen helper so they run with the context already in
        // place.
        AutoSize.initCompatMultiProcess(this);
        SdkInitializer.init(this);
        //初始化聚合SDK
        RongBaoPay.init(false,"YOUR_MERCHANT_ID");
        //自定义输入密码框颜色及其他主题配色
        RongBaoPay.getInstance().setBaseColors("#FF7400");
        ToastUtil.mContext = this;   //toast 使用的全局上下文
        //二、集成bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        //三、集成全局异常捕获器
        CrashHandler.init(this);
        //wz 初始化
        WzSdk.init(this, false);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
