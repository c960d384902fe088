/*
 * Adds an Accept header to every request, and the token header when a login token is stored. The
 * token is read afresh for each request, so a newly set token applies from the next call.
 */
package cn.lorlavel.wzlibrary.api;

import android.text.TextUtils;

import cn.lorlavel.wzlibrary.utils.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // 定制化请求头
        Request.Builder headerBuilder = chain.request().newBuilder();
        headerBuilder.header("Accept", "application/json");
        // Throws a NullPointerException if UserManager.init hasn't run, since the token cache is
        // only created there.
        String token = UserManager.getUserToken();
        Logger.e("token present = " + !TextUtils.isEmpty(token));
        if (!TextUtils.isEmpty(token)) {
            headerBuilder.header("x-oiltax-token", token);
        }
        return chain.proceed(headerBuilder.build());
    }
}
