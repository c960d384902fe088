/*
 * Ends an image upload: a body with success set hands its data URL to the listener, any other body
 * shows its message, and the loading is dismissed in every case.
 */
package com.example.rczyclientapp.api;

import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.model.BaseModel;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Answer of an image upload: the loading is dismissed either way; a successful upload hands the
 * stored file's URL to the listener, a refused one shows the backend's message.
 */
public class UploadCallback extends ApiCallback<BaseModel<String>> {
    public BaseCompatActivity activity;
    public OnUploadListener listener;

    public UploadCallback(BaseCompatActivity activity, OnUploadListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Call<BaseModel<String>> call, Response<BaseModel<String>> response) {
        // A 2xx answer can still be a refusal, so the body's success flag decides.
        if (response.body().success) {
            listener.onUploaded(response.body().data);
        } else {
            activity.showToast(response.body().message);
        }
    }

    @Override
    public void onFinish() {
        // Runs after network failures and non-2xx answers too, since ApiCallback calls onFinish in
        // every path.
        activity.dismissLoading();
    }

    public interface OnUploadListener {
        void onUploaded(String url);
    }
}
