/*
 * Builds every backend and H5 address from one base URL, which is read on each call. A singleton
 * serves all callers, and the H5 home page adds the saved login token.
 */
package com.example.rczyclientapp.api;

import android.content.Context;
import android.provider.Settings;

import com.example.rczyclientapp.utils.LoginDataSaver;

/**
 * Hosts of the app: the backend from the system property rczy.api.url (when set), else the
 * app's own host; the H5 pages and agreements live on the same host.
 */
public class AppConfig {
    public static final String DEFAULT_HOST = "https://api.rczy.example/";
    /**
     * Created eagerly when the class loads; it holds no state of its own.
     */
    public static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    /** Base URL of the backend API, ending with "/". */
    public String getApiUrl() {
        // Read on every call, so setting the property at runtime moves the next request and next
        // page to the new host.
        String url = System.getProperty("rczy.api.url");
        if (url == null || url.isEmpty()) {
            url = DEFAULT_HOST;
        }
        // Adds a trailing slash when missing, so relative paths such as "app/sms/sendCode" and
        // "h5/index.html" join correctly.
        return url.endsWith("/") ? url : url + "/";
    }

    /** H5 home page; the token is appended. */
    public String getBaseUrl() {
        return getApiUrl() + "h5/index.html?token=";
    }

    /** H5 home page with the saved token. */
    public String getHomeUrl() {
        String token = LoginDataSaver.getToken();
        // A null token still gives the home page, with an empty token= parameter.
        return getBaseUrl() + (token == null ? "" : token);
    }

    public String getUserAgreementUrl() {
        return getApiUrl() + "agreement/user_agreement.html";
    }

    public String getPrivacyPolicyUrl() {
        return getApiUrl() + "agreement/privacy_policy.html";
    }

    public String getPrivacyUrl() {
        return getApiUrl() + "agreement/platform_privacy.html";
    }

    public String getUserServiceUrl() {
        return getApiUrl() + "agreement/user_service.html";
    }

    public String getTradeRulesUrl() {
        return getApiUrl() + "agreement/trade_rules.html";
    }

    public String getDeviceId(Context context) {
        // Returns the system ANDROID_ID string for this device.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
