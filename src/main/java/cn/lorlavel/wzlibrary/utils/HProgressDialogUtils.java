/*
 * Keeps the dialog in a static field. Show creates it, setProgress updates it, and cancel
 * dismisses and clears it so that the next show builds a fresh one.
 */
package cn.lorlavel.wzlibrary.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One horizontal progress dialog (0..100) for downloads.
 */
public class HProgressDialogUtils {
    public static ProgressDialog mProgressDialog;

    /**
     * A dialog already showing is kept. isCancelable lets back close it.
     */
    public static void showHorizontalProgressDialog(Context context, String msg, boolean isCancelable) {
        // While a dialog is showing, a second call is ignored, including its message. A dialog
        // closed with back leaves the field set but not showing, so the next call replaces it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(isCancelable);
        mProgressDialog.setMax(100);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    /**
     * Values count against a max of 100, so 45 fills 45%. Before show or after cancel the call
     * does nothing.
     */
    public static void setProgress(int progress) {
        if (mProgressDialog != null) {
            mProgressDialog.setProgress(progress);
        }
    }

    public static void cancel() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
