/*
 * Contract for handling one message received from a bridged WVJBWebView.
 */
package cn.lorlavel.wzlibrary.bridge;

import cn.lorlavel.wzlibrary.model.JsBean;

import wendu.webviewjavascriptbridge.WVJBWebView;

public interface BaseBridgeMsgHandler {

    void onMessage(WVJBWebView webView, JsBean messageBean);

}
