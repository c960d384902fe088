/*
 * Base chrome client whose file-chooser hooks all do nothing. Subclasses override the hooks for
 * their WebView path and launch their choosers with FILECHOOSER_RESULTCODE.
 */
package cn.lorlavel.wzlibrary.web;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class BaseWebChromeClient extends WebChromeClient {
    public static final int FILECHOOSER_RESULTCODE = 10000;

    /**
     * Returning true tells WebView that the callback will be answered, but this base version never
     * calls it.
     */
    public boolean onShowFileChooser(WebView webView,final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {

    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType, String capture) {

    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {

    }
}
