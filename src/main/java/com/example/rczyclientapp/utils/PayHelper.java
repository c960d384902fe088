/*
 * Two pay flow calls used by several screens. Each enqueues one backend request through an
 * ApiCallback bound to the calling activity and reacts only in onSuccess: a refused reply toasts
 * the backend's message.
 */
package com.example.rczyclientapp.utils;

import android.app.Activity;

import com.example.rczyclientapp.api.ApiCallback;
import com.example.rczyclientapp.api.ApiService;
import com.example.rczyclientapp.api.ServiceFactory;
import com.example.rczyclientapp.main.MyWebViewActivity;
import com.example.rczyclientapp.model.CommonResponse;

import java.util.HashMap;

import cn.lorlavel.wzlibrary.utils.ToastUtil;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Pay flow calls shared by screens: cancel a pay order, open the forgot-password page.
 */
public class PayHelper {
    /**
     * Eager singleton with no state of its own.
     */
    public static final PayHelper instance = new PayHelper();

    public static PayHelper getInstance() {
        return instance;
    }

    /**
     * Sends the order number and cancelType; a success reply shows nothing, a refused one toasts
     * its message.
     */
    public void cancelOrder(Activity activity, String order, int code) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("accountDetailsNo", order);
        params.put("cancelType", code);
        ServiceFactory.create(ApiService.class).cancelOrder(params).enqueue(new ApiCallback<CommonResponse>(activity) {
            @Override
            public void onSuccess(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (!response.body().success) {
                    ToastUtil.showToast(response.body().message);
                }
            }
        });
    }

    public void forgetPassword(final Activity activity) {
        // The reply's data is the page URL, opened in MyWebViewActivity as FORGET.
        ServiceFactory.create(ApiService.class).getForgetPasswordUrl().enqueue(new ApiCallback<CommonResponse>(activity) {
            @Override
            public void onSuccess(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.body().success) {
                    MyWebViewActivity.start(activity, response.body().data, AppConstants.WebPageType.FORGET);
                } else {
                    ToastUtil.showToast(response.body().message);
                }
            }

            // Replaces ApiCallback's onFinish with an empty body for this call.
            @Override
            public void onFinish() {
            }
        });
    }
}
