/*
 * Keeps one shared static map from page path to OnRbPayCallback, plus a lazily created registry
 * instance. Because the map is static, every caller sees the same entries whichever instance it
 * holds.
 */
package cn.lorlavel.reapalLib;

import cn.lorlavel.reapalLib.OnRbPayCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Wallet callbacks keyed by page path.
 */
public class CallbackRegistry {
    public static final Map<String, OnRbPayCallback> callbacks = new HashMap<>();
    public static CallbackRegistry instance;

    public static synchronized CallbackRegistry getInstance() {
        if (instance == null) {
            instance = new CallbackRegistry();
        }
        return instance;
    }
}
