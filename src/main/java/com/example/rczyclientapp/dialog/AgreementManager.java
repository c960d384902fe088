/*
 * Holds a single shared AgreementDialog so that only one agreement list is shown at a time.
 */
package com.example.rczyclientapp.dialog;

import android.app.Activity;

import com.example.rczyclientapp.model.PricityBean;

import java.util.List;

/**
 * Shows the agreement list dialog; one dialog at a time.
 */
public class AgreementManager {

    public static AgreementManager instance = new AgreementManager();
    public AgreementDialog dialog;

    public static AgreementManager getInstance() {
        return instance;
    }

    public AgreementDialog show(Activity activity, List<PricityBean> agreements, AgreementDialog.OnAgreeListener listener) {
        // An open dialog is closed before the new one replaces it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A fresh dialog each time, so the new activity, list and listener apply.
        dialog = new AgreementDialog(activity, agreements, listener);
        dialog.show();
        return dialog;
    }
}
