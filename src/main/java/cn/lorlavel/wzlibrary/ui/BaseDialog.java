/*
 * A builder collects the title, message, button texts and listeners. create then inflates the
 * shared layout, fills in only what was set, and returns the dialog without showing it. An empty
 * title leaves the title view at its layout visibility, and an empty button text keeps the
 * layout's default label. The negative button and its divider appear only when
 * setNegativeBtnShow(true) was called, whatever setNegativeButton received.
 */
package cn.lorlavel.wzlibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.lorlavel.wzlibrary.R;

/**
 * The SDK's message dialog: optional title, a message, a positive button and, when asked, a
 * negative one. A button without a listener closes the dialog.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        // Every dialog built here uses this one style resource.
        super(context, R.style.Dialog);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private CharSequence message;
        /**
         * Cancelable by default: a back press closes the dialog unless setCancelable(false) is
         * called.
         */
        private boolean cancelable = true;
        private boolean negativeBtnShow;
        private String positiveText;
        private String negativeText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Accepts styled CharSequence text. setMessage writes the same field, so whichever is
         * called last wins.
         */
        public Builder setSpMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setNegativeBtnShow(boolean show) {
            this.negativeBtnShow = show;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Text or a listener set here is not enough to show the button; setNegativeBtnShow(true)
         * is also required.
         */
        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public BaseDialog create() {
            final BaseDialog dialog = new BaseDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.wz_base_dialog, null);
            TextView titleTv = view.findViewById(R.id.wz_dialog_title);
            TextView messageTv = view.findViewById(R.id.wz_dialog_message);
            TextView positiveTv = view.findViewById(R.id.wz_dialog_positive);
            TextView negativeTv = view.findViewById(R.id.wz_dialog_negative);
            if (!TextUtils.isEmpty(title)) {
                titleTv.setText(title);
                titleTv.setVisibility(View.VISIBLE);
            }
            messageTv.setText(message);
            if (!TextUtils.isEmpty(positiveText)) {
                positiveTv.setText(positiveText);
            }
            // A caller's listener replaces the default dismiss, so it must close the dialog itself
            // if the dialog should close.
            positiveTv.setOnClickListener(positiveListener != null ? positiveListener : v -> dialog.dismiss());
            if (negativeBtnShow) {
                negativeTv.setVisibility(View.VISIBLE);
                view.findViewById(R.id.wz_dialog_divider).setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(negativeText)) {
                    negativeTv.setText(negativeText);
                }
                negativeTv.setOnClickListener(negativeListener != null ? negativeListener : v -> dialog.dismiss());
            }
            dialog.setContentView(view);
            // Applied to the finished dialog; it decides whether a back press dismisses it.
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
