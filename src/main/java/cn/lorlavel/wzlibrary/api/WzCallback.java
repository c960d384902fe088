/*
 * Adapts Retrofit's two callbacks into onSuccessful, onFail and onFinally, running onFinally after
 * each delivered result. Failures go by default to ErrorUtil.
 */
package cn.lorlavel.wzlibrary.api;

import android.app.Activity;
import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class WzCallback<T> implements Callback<T> {

    public Context mContext;

    public WzCallback(Context context) {
        this.mContext = context;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // A null context or a finishing Activity skips both onFail and onFinally.
        if (mContext == null || (mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
            // Activity 已关闭,就不回调了
            return;
        }
        try {
            onFail(call, t, null);
        } finally {
            onFinally();
        }
    }

    /**
     * Unlike onFailure, there is no context check here, so results still arrive after the Activity
     * finishes.
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            if (response.isSuccessful()) {
                onSuccessful(call, response);
            } else {
                onFail(call, null, response);
            }
        } catch (Exception e) {
            // An exception thrown by onSuccessful also lands here, so onFail can receive a 2xx
            // response. With the default onFail that shows no toast, because the code isn't 500.
            onFail(call, null, response);
        } finally {
            onFinally();
        }
    }

    public abstract void onSuccessful(Call<T> call, Response<T> response);

    public void onFail(Call<T> call, Throwable t, Response<T> response) {
        ErrorUtil.handleError(response, t);
    }

    public abstract void onFinally();

}
