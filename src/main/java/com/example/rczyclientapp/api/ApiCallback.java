/*
 * Base Retrofit callback that passes every answer through ErrorUtil before subclasses see it, and
 * gives subclasses one onFinish hook for both outcomes.
 */
package com.example.rczyclientapp.api;

import android.app.Activity;
import android.content.Context;

import cn.lorlavel.wzlibrary.api.ErrorUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback of the app: a successful HTTP answer goes to onSuccess (after ErrorUtil has
 * checked it for an invalid token, which posts HttpUnauthorizedEvent), a network failure to
 * ErrorUtil's toast; onFinish runs last either way.
 */
public abstract class ApiCallback<T> implements Callback<T> {

    /**
     * Used only in onFailure, where it is passed on to ErrorUtil when it is an Activity.
     */
    public Context context;

    public ApiCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            // Only 2xx answers reach onSuccess; other codes go to ErrorUtil alone, and the
            // subclass sees just onFinish.
            if (response.isSuccessful()) {
                ErrorUtil.handleError(response);
                onSuccess(call, response);
            } else {
                ErrorUtil.handleError(response, null);
            }
        } finally {
            // Being in finally, onFinish runs even if onSuccess or the error handling throws.
            onFinish();
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        try {
            // Any context that is not an Activity reaches ErrorUtil as null.
            ErrorUtil.handleError(context instanceof Activity ? (Activity) context : null, t);
        } finally {
            onFinish();
        }
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public void onFinish() {
    }
}
