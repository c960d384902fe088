/*
 * Non-cancelable consent dialog that shows the app-usage text with two clickable spans. These open
 * the user agreement and privacy policy pages in JavaScriptWebActivity. The constructor inflates
 * and binds the layout at once, so callers can attach agree and oppose listeners right after
 * construction. The window is transparent and sized to 80% of screen width.
 */
package com.example.rczyclientapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.lorlavel.wzlibrary.utils.ScreenUtil;

import com.example.rczyclientapp.api.AppConfig;
import com.example.rczyclientapp.main.JavaScriptWebActivity;
import com.rx.rczy.product.R;

public class PricityDialog extends Dialog {

    /**
     * Holds the Activity passed in, which the span clicks cast back to Activity.
     */
    public Context context;
    @BindView(R.id.agree_no_tv)
    public TextView opposeTv;
    @BindView(R.id.btn_agree)
    public TextView agreeTv;
    @BindView(R.id.pricity_tv)
    public TextView pricityTv;


    public PricityDialog(Activity context) {
        super(context, R.style.Dialog);
        this.context = context;
        setupContent();
    }

    /**
     * Works only because setupContent bound agreeTv in the constructor; the same holds for the
     * oppose setter.
     */
    public void setAgreeOnClickListener(View.OnClickListener agreeOnClickListener) {
        agreeTv.setOnClickListener(agreeOnClickListener);
    }

    public void setOpposeTvOnClickListener(View.OnClickListener opposeTvOnClickListener) {
        opposeTv.setOnClickListener(opposeTvOnClickListener);
    }

    public final void setupContent() {
        View dialogContent = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pricity_agree, null);
        // Fills the @BindView fields from the inflated view before it becomes the dialog content.
        ButterKnife.bind(this, dialogContent);
        // Back and outside taps cannot dismiss it; only the caller's listeners can act.
        setCancelable(false);
        String usePricity = context.getString(R.string.app_use_instruction);
        SpannableStringBuilder stringSpannableBuilder = new SpannableStringBuilder();
        stringSpannableBuilder.append(usePricity);
        // The text must contain "《" with at least 13 characters from it. If it sits at 10, the
        // spans cover 10–16 and 17–23, and a missing "《" gives −1, which setSpan rejects.
        int firstLabelIndex = usePricity.indexOf("《");
        stringSpannableBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // An empty or null URL makes the tap do nothing.
                if (!TextUtils.isEmpty(AppConfig.getInstance().getUserAgreementUrl())) {
                    JavaScriptWebActivity.startWithPricity((Activity) context, AppConfig.getInstance().getUserAgreementUrl(), true, "用户协议");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Context.getColor exists only from Android M, so older systems keep the default
                // link colour; the underline is removed on all versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ds.setColor(context.getColor(R.color.remind2_bg_color));
                }
                ds.setUnderlineText(false);

            }
        }, firstLabelIndex, firstLabelIndex + 6, 0);

        stringSpannableBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // Same rule for the privacy policy URL: if empty, the tap is ignored.
                if (!TextUtils.isEmpty(AppConfig.getInstance().getPrivacyPolicyUrl())) {
                    JavaScriptWebActivity.startWithPricity((Activity) context, AppConfig.getInstance().getPrivacyPolicyUrl(), true, "隐私政策");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ds.setColor(context.getColor(R.color.remind2_bg_color));
                }
                ds.setUnderlineText(false);

            }
        }, firstLabelIndex + 7, firstLabelIndex + 13, 0);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        pricityTv.setMovementMethod(LinkMovementMethod.getInstance());
        pricityTv.setText(stringSpannableBuilder, TextView.BufferType.SPANNABLE);
        final Window dialogWindow = getWindow();
        final WindowManager.LayoutParams windowParams = dialogWindow.getAttributes();

        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        // E.g. a 1080 px wide screen gives a dialog 864 px wide, with height following the
        // content.
        windowParams.width = (int) (ScreenUtil.getScreenWidth() * 0.8f);
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(windowParams);
        // The content is set after the window attributes have been applied.
        super.setContentView(dialogContent);
    }

}
