/*
 * Turns failed calls into user feedback. Each handler posts its work to the main-thread Handler,
 * so toasts and event posts run on the UI thread after the caller returns, whatever thread
 * Retrofit used. Network I/O failures show NET_ERROR, JSON parsing failures are only logged, and
 * one backend error code raises an HttpUnauthorizedEvent on the default EventBus.
 */
package cn.lorlavel.wzlibrary.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.lorlavel.wzlibrary.utils.Logger;
import cn.lorlavel.wzlibrary.utils.ToastUtil;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Response;

public class ErrorUtil {

    public static final Handler MAIN_LOOPER_HANDLER = new Handler(Looper.getMainLooper());

    public static final String NET_ERROR = "网络异常";

    public static final String SERVER_ERR = "服务器异常";

    public static void handleError(Response<?> response) {
        MAIN_LOOPER_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = response.body().toString();
                    JSONObject jsonObject = new JSONObject(body);
                    int errorCode = jsonObject.getInt("errorCode");
                    // Any other errorCode posts nothing.
                    if (errorCode == 100005) {
                        EventBus.getDefault().post(new HttpUnauthorizedEvent(""));
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    public static void handleError(Activity activity, Throwable t) {
        MAIN_LOOPER_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Any throwable that is neither I/O nor JSON syntax shows SERVER_ERR, and so does
                // a null one, since instanceof is false for null.
                if (t instanceof IOException) {
                    ToastUtil.showToast(NET_ERROR);
                } else if (t instanceof JsonSyntaxException) {
                    Logger.e("JsonSyntaxException run:= json解析异常");
                } else {
                    ToastUtil.showToast(SERVER_ERR);
                }
            }
        });
    }

    public static void handleError(Response<?> response, Throwable t) {
        MAIN_LOOPER_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (t instanceof IOException) {
                    ToastUtil.showToast(NET_ERROR);
                } else if (t instanceof JsonSyntaxException) {
                    Logger.e("JsonSyntaxException run:= json解析异常");
                }
                // Checked apart from the throwable, so an IOException together with a 500 response
                // shows both toasts, while a 404 with no throwable shows none.
                if (response != null && response.code() == 500) {
                    ToastUtil.showToast(SERVER_ERR);
                }
            }
        });
    }

    /**
     * Posted on the default EventBus; from this class, subscribers always receive an empty
     * message.
     */
    public static class HttpUnauthorizedEvent {

        public String message;

        public HttpUnauthorizedEvent(String message) {
            this.message = message;
        }
    }
}
