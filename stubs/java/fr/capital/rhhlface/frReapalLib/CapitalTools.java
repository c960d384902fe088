// Stand-in for the capital (funding) payment SDK's entry, which is not served here. A billing
// stand-in: it never reports a payment as made, an application approved or a card bound unless a
// test's own call sets it.
package fr.capital.rhhlface.frReapalLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each call as a colon-joined string in calls and answers from static flags. approved
 * serves both capitalApply and capitalBingCard, paid is read when the confirm button is pressed,
 * and capitalBill never answers.
 */
public class CapitalTools {
    public static final String UNPAID_CODE = "2001";
    public static final String REFUSED_CODE = "2002";

    public static boolean debug;
    public static boolean paid;
    public static boolean approved;
    public static final List<String> calls = new ArrayList<>();
    public static CapitalTools instance;
    public AlertDialog dialog;

    public static void init(boolean debug) {
        CapitalTools.debug = debug;
    }

    public static synchronized CapitalTools getInstance() {
        if (instance == null) {
            instance = new CapitalTools();
        }
        return instance;
    }

    public static void setPaidForTest(boolean paid) {
        CapitalTools.paid = paid;
    }

    public static void setApprovedForTest(boolean approved) {
        CapitalTools.approved = approved;
    }

    public static void reset() {
        paid = false;
        approved = false;
        calls.clear();
    }

    public void capitalApply(Activity activity, String token, OnRbFrCallback callback) {
        calls.add("capitalApply:" + token);
        answer(callback, approved, "申请未通过");
    }

    public void capitalBill(Activity activity, String token, String reapalToken) {
        calls.add("capitalBill:" + token + ":" + reapalToken);
    }

    public void capitalBingCard(Activity activity, String token, OnRbFrCallback callback) {
        calls.add("capitalBingCard:" + token);
        answer(callback, approved, "绑卡未完成");
    }

    public void payment(Activity activity, String capitalToken, String token, String orderNo, OnRbFrCallback callback) {
        calls.add("payment:" + capitalToken + ":" + token + ":" + orderNo);
        dialog = new AlertDialog.Builder(activity)
                .setTitle("确认支付")
                .setMessage("订单号：" + orderNo)
                .setCancelable(false)
                .setPositiveButton("确认支付", (d, which) -> {
                    if (paid) {
                        callback.onSuccess();
                    } else {
                        callback.onError(UNPAID_CODE, "未支付");
                    }
                })
                .setNegativeButton("取消", (d, which) -> callback.onCancel())
                .create();
        dialog.show();
    }

    private void answer(OnRbFrCallback callback, boolean ok, String msg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                callback.onSuccess();
            } else {
                callback.onError(REFUSED_CODE, msg);
            }
        });
    }
}
