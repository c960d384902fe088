/*
 * Builds a one-button message dialog. Builder collects the title, message, cancel flags and
 * button, and create() makes a new BaseDialog from them each time. The views come from the
 * app_core_dialog_base layout through ButterKnife bindings.
 */
package com.example.rczyclientapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rx.rczy.product.R;

/**
 * A message dialog with an optional title and one button, built by Builder.
 */
public class BaseDialog extends Dialog {
    /**
     * The bound fields are filled by ButterKnife.bind in the constructor.
     */
    @BindView(R.id.fl_dialog_content)
    public FrameLayout flCustom;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.tv_msg)
    public TextView tvMsg;
    @BindView(R.id.pb_loading)
    public ProgressBar pbLoading;
    @BindView(R.id.btn_positive)
    public Button btnPositive;
    @BindView(R.id.btn_negative)
    public Button btnNegative;

    public BaseDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.app_core_dialog_base);
        // Must follow setContentView, or the bindings would find no views.
        ButterKnife.bind(this);
    }

    public static class Builder {
        public Context context;
        public String title;
        public String message;
        /**
         * Both cancel flags are true unless set otherwise.
         */
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public String positiveText;
        public View.OnClickListener positiveListener;
        /**
         * Overwritten by each create(), so it holds only the latest dialog.
         */
        public BaseDialog dialog;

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

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /** The listener runs on a tap; without one the tap dismisses the dialog. */
        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /** The dialog made by the last create(). */
        public BaseDialog getDialog() {
            return dialog;
        }

        public BaseDialog create() {
            final BaseDialog baseDialog = new BaseDialog(context);
            dialog = baseDialog;
            baseDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            baseDialog.setCancelable(cancelable);
            // A null or empty title leaves the title view as the layout sets it.
            if (!TextUtils.isEmpty(title)) {
                baseDialog.tvTitle.setText(title);
                baseDialog.tvTitle.setVisibility(View.VISIBLE);
            }
            // The message and button text are set even when null.
            baseDialog.tvMsg.setText(message);
            baseDialog.btnPositive.setText(positiveText);
            // A given listener replaces the default dismiss, so it must close the dialog itself.
            baseDialog.btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(v);
                    } else {
                        baseDialog.dismiss();
                    }
                }
            });
            return baseDialog;
        }
    }
}
