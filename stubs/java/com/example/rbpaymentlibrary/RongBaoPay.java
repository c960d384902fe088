// Stand-in for the payment SDK's entry (withdrawal confirmation), which is not served here. A
// billing stand-in: a completed password answers unpaid unless a test's own call sets it paid.
package com.example.rbpaymentlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.rbpaymentlibrary.rbinterface.RBForgetPsdCallBack;
import com.example.rbpaymentlibrary.rbinterface.RBOrderCancelCallback;
import com.example.rbpaymentlibrary.rbinterface.RBPayTypeEnum;
import com.example.rbpaymentlibrary.rbinterface.RbPayConfirmCallBack;
import com.example.rbpaymentlibrary.ui.widget.VerifyCodeEditText;

/**
 * Draws the withdrawal-confirm dialog from plain views and decides the outcome from the static
 * paid flag alone; the password digits, the content of orderData, merchantId and debug never reach
 * any service here.
 */
public class RongBaoPay {
    public static final int PASSWORD_LENGTH = 6;
    public static boolean debug;
    public static String merchantId;
    public static boolean paid;
    public static RongBaoPay instance;
    public int baseColor = Color.parseColor("#FF7400");
    public Dialog dialog;
    public TextView amountTv;
    public VerifyCodeEditText passwordEt;
    public TextView tipTv;
    public TextView forgetTv;
    public TextView closeIv;

    public static void init(boolean debug, String merchantId) {
        RongBaoPay.debug = debug;
        RongBaoPay.merchantId = merchantId;
    }

    public static synchronized RongBaoPay getInstance() {
        if (instance == null) {
            instance = new RongBaoPay();
        }
        return instance;
    }

    public static void setPaidForTest(boolean paid) {
        RongBaoPay.paid = paid;
    }

    public static void reset() {
        paid = false;
    }

    public void setBaseColors(String color) {
        baseColor = Color.parseColor(color);
    }

    public void startConfirmWithDraw(Activity activity, String money, RBPayTypeEnum payType, String orderData,
                                     RbPayConfirmCallBack confirmCallBack, RBForgetPsdCallBack forgetPsdCallBack,
                                     RBOrderCancelCallback cancelCallback) {
        Dialog confirmDialog = new Dialog(activity);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setCancelable(false);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(dp(activity, 16), dp(activity, 12), dp(activity, 16), dp(activity, 16));

        LinearLayout header = new LinearLayout(activity);
        closeIv = text(activity, "×", 22, Color.DKGRAY);
        header.addView(closeIv, new LinearLayout.LayoutParams(dp(activity, 40), dp(activity, 40)));
        header.addView(text(activity, payType == RBPayTypeEnum.EXTRACT ? "提现" : "支付", 17, Color.BLACK),
                new LinearLayout.LayoutParams(0, dp(activity, 40), 1));
        header.addView(new TextView(activity), new LinearLayout.LayoutParams(dp(activity, 40), dp(activity, 40)));
        root.addView(header);

        amountTv = text(activity, "¥" + money, 28, Color.BLACK);
        root.addView(amountTv);

        passwordEt = new VerifyCodeEditText(activity);
        passwordEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passwordEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        passwordEt.setGravity(Gravity.CENTER);
        passwordEt.setTextColor(baseColor);
        passwordEt.setHint("请输入六位支付密码");
        root.addView(passwordEt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 48)));

        tipTv = text(activity, "", 13, Color.RED);
        root.addView(tipTv);

        forgetTv = text(activity, "忘记密码", 14, baseColor);
        forgetTv.setGravity(Gravity.END);
        root.addView(forgetTv);

        Dialog shown = confirmDialog;
        TextView tip = tipTv;
        VerifyCodeEditText field = passwordEt;
        closeIv.setOnClickListener(v -> {
            shown.dismiss();
            cancelCallback.cancelOrderClick();
        });
        forgetTv.setOnClickListener(v -> {
            shown.dismiss();
            forgetPsdCallBack.forgetPsdClick();
        });
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fewer than six characters does nothing, and the length filter stops the field at
                // six. The outcome therefore runs once per full entry, and again after a refusal
                // clears the field. paid is read when the sixth digit arrives, not when the posted
                // task runs.
                if (s.length() < PASSWORD_LENGTH) {
                    return;
                }
                boolean isPaid = paid;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (isPaid) {
                        shown.dismiss();
                        confirmCallBack.payConfirmSuccessCallBack(orderData);
                    } else if (!confirmCallBack.payConfirmFailCallBack("支付未完成")) {
                        tip.setText("支付未完成");
                        field.setText("");
                    }
                });
            }
        });

        confirmDialog.setContentView(root);
        Window window = confirmDialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog = confirmDialog;
        confirmDialog.show();
    }

    private static TextView text(Activity activity, String value, int sp, int color) {
        TextView textView = new TextView(activity);
        textView.setText(value);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private static int dp(Activity activity, int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
