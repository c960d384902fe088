/*
 * Keeps the login token in an ACache store created by the first getInstance or init call. setToken
 * and getUserToken use that static cache directly, so init must run first or they throw a
 * NullPointerException.
 */
package cn.lorlavel.wzlibrary.api;

import android.content.Context;

import cn.lorlavel.wzlibrary.utils.ACache;

public class UserManager {

    // 用户登录token
    public static final String TAG_USER_TOKEN = "wz_user_token";


    public static ACache cache;
    public static UserManager instance;

    public static UserManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                    // Once the cache exists, the context passed to later calls is ignored.
                    cache = ACache.get(context);
                }
            }
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static void setToken(String token){
        // A null token is ignored, so this can't clear a stored token.
        if (token == null) {
            return;
        }
        cache.put(TAG_USER_TOKEN, token);
    }


    public static String getUserToken() {
        return cache.getAsString(TAG_USER_TOKEN);
    }

}
