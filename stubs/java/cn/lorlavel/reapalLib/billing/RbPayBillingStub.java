// Stand-in for the wallet's payment backend that takes a keyboard (password) payment; the real
// service is not reachable here. A billing stand-in: it answers unpaid unless a test's own call
// sets it paid.
package cn.lorlavel.reapalLib.billing;

import android.os.Handler;
import android.os.Looper;

public class RbPayBillingStub {
    public static final String UNPAID_CODE = "2001";

    public interface Answer {
        void paid();

        void unpaid(String code, String msg);
    }

    public static boolean paid;
    public static String errorCode = UNPAID_CODE;
    public static String lastRequest;
    public static String lastPassword;

    public static void setPaidForTest(boolean paid) {
        RbPayBillingStub.paid = paid;
    }

    public static void setErrorCodeForTest(String code) {
        errorCode = code;
    }

    public static void reset() {
        paid = false;
        errorCode = UNPAID_CODE;
        lastRequest = null;
        lastPassword = null;
    }

    // Answers on the main looper, as a network reply would.
    public static void pay(String json, String password, Answer answer) {
        lastRequest = json;
        lastPassword = password;
        final boolean isPaid = paid;
        final String code = errorCode;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isPaid) {
                answer.paid();
            } else {
                answer.unpaid(code, "支付未完成");
            }
        });
    }
}
