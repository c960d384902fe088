/*
 * A singleton holding the current spinner. show always clears the old one first, and dismiss does
 * nothing when none is open.
 */
package cn.lorlavel.wzlibrary.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one loading spinner of the app and the SDK. At most one is showing: show replaces it.
 */
public class LoadingDialogManager {

    private static final LoadingDialogManager INSTANCE = new LoadingDialogManager();

    public ProgressDialog progressDialog;

    public static LoadingDialogManager getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity) {
        // Dismissing first means a null or finishing activity still ends with no spinner.
        dismiss();
        // Showing a dialog for a finishing activity can fail with a bad window token.
        if (activity == null || activity.isFinishing()) return;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("加载中...");
        // Back closes the dialog, but the field keeps the reference until the next dismiss or
        // show.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void dismiss() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
