/*
 * Builds a bottom-anchored, non-cancelable dialog entirely in code: a close key, the order number
 * read from json, six masked digit cells, an error tip and a 4x3 number pad. Keys append to or
 * trim the password, and the sixth digit submits json and password through RbPayBillingStub.pay.
 * While that call is pending, the paying flag blocks input. Success dismisses the dialog and
 * reports onSuccess. Failure clears the entry, shows the message and reports onError, leaving the
 * dialog open for another try.
 */
package cn.lorlavel.reapalLib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorlavel.reapalLib.OnRbPayCallback;
import cn.lorlavel.reapalLib.billing.RbPayBillingStub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 键盘支付：六位支付密码，输满后提交支付
 */
public class PayKeyBoardDialog extends Dialog {
    public static final int PASSWORD_LENGTH = 6;
    public final String json;
    public final OnRbPayCallback callback;
    public String password = "";
    public boolean paying;
    public TextView closeIv;
    public TextView orderTv;
    public TextView tipTv;
    public TextView[] digitViews = new TextView[PASSWORD_LENGTH];
    public TextView[] keys = new TextView[12];

    public PayKeyBoardDialog(Activity activity, String json, OnRbPayCallback callback) {
        super(activity);
        this.json = json;
        this.callback = callback;
        // This must come before any content is set, which is why it sits in the constructor, ahead
        // of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // Back presses and outside taps do nothing; for the user, the close key (which reports
        // onCancel) and a successful payment are the only exits.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(dp(16), dp(12), dp(16), dp(12));

        LinearLayout header = new LinearLayout(getContext());
        closeIv = text("×", 22, Color.DKGRAY);
        // Dismisses before reporting, so the callback runs with the dialog already gone.
        closeIv.setOnClickListener(v -> {
            dismiss();
            callback.onCancel();
        });
        TextView title = text("请输入支付密码", 17, Color.BLACK);
        header.addView(closeIv, new LinearLayout.LayoutParams(dp(40), dp(40)));
        header.addView(title, new LinearLayout.LayoutParams(0, dp(40), 1));
        header.addView(new TextView(getContext()), new LinearLayout.LayoutParams(dp(40), dp(40)));
        root.addView(header);

        String orderNo = null;
        try {
            JSONObject object = new JSONObject(json);
            // A missing key gives null, and bad JSON reaches the catch; either way the order line
            // is left empty.
            orderNo = object.optString("orderNo", null);
        } catch (JSONException e) {
            // shown without order number
        }
        orderTv = text(TextUtils.isEmpty(orderNo) ? "" : "订单号：" + orderNo, 13, Color.GRAY);
        root.addView(orderTv);

        LinearLayout digits = new LinearLayout(getContext());
        digits.setGravity(Gravity.CENTER);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            digitViews[i] = text("", 20, Color.BLACK);
            digitViews[i].setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(40), dp(40));
            params.setMargins(dp(3), dp(12), dp(3), dp(6));
            digits.addView(digitViews[i], params);
        }
        root.addView(digits);

        tipTv = text("", 13, Color.RED);
        root.addView(tipTv);

        GridLayout keyboard = new GridLayout(getContext());
        keyboard.setColumnCount(3);
        // Index 9 is a blank spacer with no listener and index 11 deletes. Key i goes to row i /
        // 3, column i % 3; for example, "0" at index 10 lands in row 3, column 1.
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            keys[i] = text(label, 20, Color.BLACK);
            if ("删除".equals(label)) {
                keys[i].setOnClickListener(v -> delete());
            } else if (!label.isEmpty()) {
                keys[i].setOnClickListener(v -> input(label));
            }
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(i / 3, 1f), GridLayout.spec(i % 3, 1f));
            // Zero width with weight 1 shares each row equally among the three columns.
            params.width = 0;
            params.height = dp(52);
            keyboard.addView(keys[i], params);
        }
        root.addView(keyboard);
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void input(String digit) {
        // Reaching six digits calls pay at once; for example, "12345" plus "6" submits "123456".
        // From then on, the paying check blocks keys until the answer comes.
        if (paying || password.length() >= PASSWORD_LENGTH) {
            return;
        }
        password += digit;
        refreshDigits();
        if (password.length() == PASSWORD_LENGTH) {
            pay();
        }
    }

    public void delete() {
        // Blocked during a pending payment so the submitted entry stays shown; an empty entry has
        // nothing to remove.
        if (paying || password.isEmpty()) {
            return;
        }
        password = password.substring(0, password.length() - 1);
        refreshDigits();
    }

    private void pay() {
        // Set before the call so that keys pressed meanwhile are ignored; both answers reset it.
        paying = true;
        tipTv.setText("支付中...");
        RbPayBillingStub.pay(json, password, new RbPayBillingStub.Answer() {
            @Override
            public void paid() {
                paying = false;
                dismiss();
                callback.onSuccess();
            }

            @Override
            public void unpaid(String code, String msg) {
                paying = false;
                // A failed attempt clears all digits, so the user re-enters the whole password.
                password = "";
                refreshDigits();
                tipTv.setText(msg);
                callback.onError(code, msg);
            }
        });
    }

    private void refreshDigits() {
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // Cells below the current length show a dot and the rest stay blank; for example,
            // length 2 fills cells 0 and 1.
            digitViews[i].setText(i < password.length() ? "●" : "");
        }
    }

    private TextView text(String value, int sp, int color) {
        TextView textView = new TextView(getContext());
        textView.setText(value);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private int dp(int value) {
        // Converts dp to pixels, rounding to nearest: at density 1.5, dp(3) gives 4.5 + 0.5 = 5.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
