/*
 * Withdrawal detail with amounts and time kept as strings, plus a helper for the bracketed card
 * suffix.
 */
package com.example.rczyclientapp.model;

import android.text.TextUtils;

/**
 * Detail of one withdrawal; amounts in yuan.
 */
public class PayResultBean {
    public String accountDetailsNo;
    public String bankName;
    public String cardNo;
    public String cashOutMoney;
    public String serviceCharge;
    public String actualAmountReceivedMoney;
    public String payAmountTime;

    /** "(1234)" from the card's last four digits, empty without a card number. */
    public String getCardLastStr() {
        // Empty rather than "()", so appending it after a bank name adds nothing.
        if (TextUtils.isEmpty(cardNo)) {
            return "";
        }
        // Trace: "6222001234" gives "(1234)"; a three-digit "123" gives "(123)".
        return "(" + (cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4) : cardNo) + ")";
    }
}
