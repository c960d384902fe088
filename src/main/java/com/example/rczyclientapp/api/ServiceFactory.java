/*
 * Builds the backend's Retrofit services on one shared OkHttp client that adds the login token to
 * each request. The Retrofit instance is cached and rebuilt only when AppConfig's base URL
 * changes.
 */
package com.example.rczyclientapp.api;

import android.text.TextUtils;

import com.example.rczyclientapp.utils.LoginDataSaver;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the app backend. The saved login token goes with every request.
 */
public class ServiceFactory {
    public static final String TOKEN_HEADER = "token";

    /**
     * Cached instance; replaced inside create, which is synchronized.
     */
    public static Retrofit retrofit;

    /**
     * The token interceptor is added before the logging one, so the logger sees the request with
     * the header; at BASIC level it logs only request and response lines, not headers.
     */
    public static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder builder = chain.request().newBuilder();
                    // Read for each request, so a login or logout takes effect without rebuilding
                    // the client.
                    String token = LoginDataSaver.getToken();
                    // With no token, the header is left out rather than sent empty.
                    if (!TextUtils.isEmpty(token)) {
                        builder.header(TOKEN_HEADER, token);
                    }
                    return chain.proceed(builder.build());
                }
            })
            .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
            .build();

    /**
     * Synchronized so that two threads cannot both rebuild or swap the cached instance at once.
     */
    public static synchronized <S> S create(Class<S> serviceClass) {
        // rebuilt when the configured host changes
        String baseUrl = AppConfig.getInstance().getApiUrl();
        // getApiUrl always ends in "/", as Retrofit requires of a base URL.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(serviceClass);
    }
}
