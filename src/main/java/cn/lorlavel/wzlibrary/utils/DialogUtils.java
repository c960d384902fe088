/*
 * Keeps, through a shared instance, one confirmation dialog that offers to dial a phone number.
 * Showing a new one cancels the previous one first.
 */
package cn.lorlavel.wzlibrary.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.lorlavel.wzlibrary.ui.BaseDialog;

public class DialogUtils {
    public static DialogUtils instance = new DialogUtils();
    public BaseDialog callDialog;

    public static DialogUtils getInstance() {
        return instance;
    }

    /**
     * Asks before calling: confirm opens the dialer with the number filled in.
     */
    public void showCallDialog(Activity activity, String phone) {
        if (callDialog != null) {
            callDialog.cancel();
            callDialog = null;
        }
        BaseDialog.Builder builder = new BaseDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setNegativeBtnShow(true);
        builder.setMessage(phone);
        // The listener reads the callDialog field when tapped, and by then it holds the dialog
        // built below.
        builder.setPositiveButton("呼叫", v -> {
            callDialog.cancel();
            // The user still places the call from the dialer, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            activity.startActivity(intent);
        });
        callDialog = builder.create();
        callDialog.show();
    }
}
