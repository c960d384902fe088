/*
 * Builds one shared OkHttpClient and one Gson when the class loads, and builds a Retrofit instance
 * lazily on the first createService call. Every service therefore shares the same interceptors,
 * date format and base URL. That URL is fixed by whatever getBaseUrl returns at that first call.
 */
package cn.lorlavel.wzlibrary.api;

import cn.lorlavel.wzlibrary.WzSdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServiceGenerator {

    public static Retrofit retrofit;

    public static OkHttpClient okHttpClient;

    public static Gson gson;

    static {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // 设置通用请求头
        okHttpClientBuilder.addInterceptor(new CommonHeaderInterceptor());

        // Headers (with the token) and bodies are logged only in debug mode, as read on first use.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(WzSdk.isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // Added after the header interceptor, so the logged request already carries the Accept and
        // token headers.
        okHttpClientBuilder.addInterceptor(loggingInterceptor);

        okHttpClient = okHttpClientBuilder.build();

        // JSON dates use this pattern with a numeric zone offset, both when reading replies and
        // when writing request bodies.
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss Z").create();
    }

    public static <S> S createService(Class<S> serviceClass) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofit.create(serviceClass);
    }

    public static String getBaseUrl() {
        // A set wz.api.url points the client at another backend (e.g. a local stand-in).
        String apiUrl = System.getProperty("wz.api.url");
        // Retrofit rejects a base URL whose path doesn't end in "/", so a property value that has
        // a path must keep the trailing slash.
        if (apiUrl != null && !apiUrl.isEmpty()) {
            return apiUrl;
        }
        String PROXY_HOST_DEV = "http://203.0.113.23:8080";
        boolean isTest = Boolean.parseBoolean("true");
        // Debug mode selects the plain-HTTP development host; otherwise the HTTPS host is
        // returned.
        return isTest && WzSdk.isDebug() ? PROXY_HOST_DEV : "https://api.sample-service.example";
    }
}
