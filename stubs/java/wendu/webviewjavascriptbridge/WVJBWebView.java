// Stand-in for the WebViewJavascriptBridge library's (wendu) WVJBWebView; not served here.
// A WebView with a small message bridge: the page's messages reach the handler registered under
// their name, and calls to the page are recorded and handed to the page's bridge script.
package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WVJBWebView extends WebView {

    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    public interface WVJBHandler<T, R> {
        void handler(T data, WVJBResponseCallback<R> callback);
    }

    /** Every call to the page, as {handlerName, data, callback}. */
    public final List<Object[]> sentToPage = new ArrayList<>();
    /** Registered handlers by name. */
    public final Map<String, WVJBHandler> handlers = new HashMap<>();
    private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<>();
    private long uniqueId = 0;

    public WVJBWebView(Context context) {
        super(context);
        init();
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WVJBWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * This only enables JavaScript and adds the WVJBInterface object; unlike the wendu library, no
     * bridge script is injected into loaded pages, so calls reach a page only if it defines
     * window.WebViewJavascriptBridge itself.
     */
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "WVJBInterface");
    }

    public <T, R> void registerHandler(String handlerName, WVJBHandler<T, R> handler) {
        if (handlerName == null || handler == null) return;
        handlers.put(handlerName, handler);
    }

    public <T> void callHandler(String handlerName, Object data, WVJBResponseCallback<T> callback) {
        sentToPage.add(new Object[]{handlerName, data, callback});
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            if (data != null) {
                message.put("data", data);
            }
            if (callback != null) {
                String callbackId = "java_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The message is sent at once rather than queued until the bridge script is ready as the
        // wendu library does, so a call made before the page has its bridge is lost to the &&
        // guard.
        evaluateJavascript("window.WebViewJavascriptBridge && window.WebViewJavascriptBridge._handleMessageFromJava("
                + JSONObject.quote(message.toString()) + ");", null);
    }

    /** The page's side: a message from the page to the handler registered under handlerName. */
    @SuppressWarnings("unchecked")
    public void deliverMessage(String handlerName, Object data, WVJBResponseCallback<Object> callback) {
        WVJBHandler handler = handlers.get(handlerName);
        if (handler != null) {
            handler.handler(data, callback);
        }
    }

    /** The page's side: the page's answer to a call made with callHandler. */
    @SuppressWarnings("unchecked")
    public void deliverResponse(String callbackId, Object data) {
        WVJBResponseCallback callback = responseCallbacks.remove(callbackId);
        if (callback != null) {
            callback.onResult(data);
        }
    }

    /**
     * Entry for the page's bridge script: {handlerName, data, callbackId} for a message, or
     * {responseId, responseData} for an answer. Runs the handler on the main thread.
     */
    @JavascriptInterface
    public void postMessage(final String json) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject message = new JSONObject(json);
                    if (message.has("responseId")) {
                        deliverResponse(message.getString("responseId"), message.opt("responseData"));
                        return;
                    }
                    final String callbackId = message.optString("callbackId", null);
                    WVJBResponseCallback<Object> callback = null;
                    if (callbackId != null) {
                        callback = new WVJBResponseCallback<Object>() {
                            @Override
                            public void onResult(Object data) {
                                answerPage(callbackId, data);
                            }
                        };
                    }
                    deliverMessage(message.optString("handlerName"), message.opt("data"), callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void answerPage(String callbackId, Object data) {
        JSONObject message = new JSONObject();
        try {
            message.put("responseId", callbackId);
            message.put("responseData", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        evaluateJavascript("window.WebViewJavascriptBridge && window.WebViewJavascriptBridge._handleMessageFromJava("
                + JSONObject.quote(message.toString()) + ");", null);
    }
}
