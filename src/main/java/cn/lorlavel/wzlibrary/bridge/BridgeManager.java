/*
 * Static registry of handlers keyed by name. Adding under an existing name replaces the earlier
 * handler, and getHandler returns null for a name never added.
 */
package cn.lorlavel.wzlibrary.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom bridge handlers by message type. WzActivity hands a message whose type it does not know
 * to the handler added under that type.
 */
public class BridgeManager {

    private static final Map<String, BaseBridgeMsgHandler> handlers = new HashMap<>();

    public static void addHandler(String handlerName, BaseBridgeMsgHandler handler) {
        handlers.put(handlerName, handler);
    }

    public static BaseBridgeMsgHandler getHandler(String handlerName) {
        return handlers.get(handlerName);
    }
}
