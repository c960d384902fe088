/*
 * Handles file selection for WebViews that call the openFileChooser overloads. All three overloads
 * funnel into the three-argument one, which keeps the callback and opens a chooser over
 * GET_CONTENT image content. onActivityResult then answers that callback once, with the picked Uri
 * or with null when the user cancels or no data comes back, and clears it.
 */
package cn.lorlavel.wzlibrary.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

public class DefaultWebChromeClient extends BaseWebChromeClient {
    public Activity mActivity;
    public ValueCallback<Uri> mUploadMessage;

    public DefaultWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        Uri result = null;

        // requestCode is not checked; whether a result is delivered depends only on a callback
        // being pending.
        if (null == mUploadMessage)
            return;

        if (intent != null && resultCode == Activity.RESULT_OK) {
            result = intent.getData();
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            // Cleared so that a later result cannot answer the same callback twice.
            mUploadMessage = null;
        }
    }

    @Override
    public void openFileChooser(
            ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "", "");

    }

    @Override
    public void openFileChooser(ValueCallback uploadMsg,
                                String acceptType) {
        openFileChooser(uploadMsg, acceptType, "");
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        Intent intentFile = new Intent(Intent.ACTION_GET_CONTENT);
        intentFile.addCategory(Intent.CATEGORY_OPENABLE);
        // acceptType and capture are ignored, so the chooser is always limited to images.
        intentFile.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(intentFile, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

}
