/*
 * Builds a centred dialog with one text row per agreement, each opening its page in
 * JavaScriptWebActivity. Agree closes the dialog and then notifies the listener; cancel only
 * closes it. All of the content, listeners and window size are set once, from the constructor.
 */
package com.example.rczyclientapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.rczyclientapp.main.JavaScriptWebActivity;
import com.example.rczyclientapp.model.PricityBean;
import com.example.rczyclientapp.utils.ColorUtils;
import com.rx.rczy.product.R;

import java.util.List;

/**
 * Lists the agreements; each one opens its page, agree reports to the listener and closes.
 */
public class AgreementDialog extends Dialog {

    public interface OnAgreeListener {
        void onAgree();
    }

    public Activity activity;
    public List<PricityBean> agreements;
    public OnAgreeListener onAgreeListener;
    public LinearLayout listLl;
    public TextView agreeTv;
    public TextView cancelTv;

    public AgreementDialog(Activity activity, List<PricityBean> agreements, OnAgreeListener onAgreeListener) {
        // Uses the app's Dialog style.
        super(activity, R.style.Dialog);
        this.activity = activity;
        this.agreements = agreements;
        this.onAgreeListener = onAgreeListener;
        setupContent();
    }

    /**
     * Final because the constructor calls it, so a subclass cannot override it and run before its
     * own fields are set.
     */
    public final void setupContent() {
        View content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_agreement_list, null);
        listLl = content.findViewById(R.id.agreement_list_ll);
        agreeTv = content.findViewById(R.id.agreement_agree_tv);
        cancelTv = content.findViewById(R.id.agreement_cancel_tv);
        // One row per agreement, in list order; an empty list leaves only the two buttons.
        for (final PricityBean bean : agreements) {
            // Inflated against listLl without attaching, so the row gets the list's layout params
            // and is added once below.
            TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_agreement, listLl, false);
            item.setText(bean.title);
            item.setTextColor(ColorUtils.getColor(R.color.remind2_bg_color));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The 《》 brackets are stripped for the page title, so "《Terms》" opens titled
                    // "Terms".
                    JavaScriptWebActivity.startWithPricity(activity, bean.url, true,
                            bean.title.replace("《", "").replace("》", ""));
                }
            });
            listLl.addView(item);
        }
        agreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies the listener, which may be null.
                dismiss();
                if (onAgreeListener != null) {
                    onAgreeListener.onAgree();
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window window = getWindow();
        // A transparent window background lets the layout's own background and corners show.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        // 80% of the screen width; a 1080-pixel-wide display gives 864.
        params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // Content is set after the window sizing, within the same constructor call.
        setContentView(content);
    }
}
