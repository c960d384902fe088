/*
 * Bank card entry for withdrawal, with a flag isSelect carried alongside the card and a helper for
 * its short display name.
 */
package com.example.rczyclientapp.model;

import android.text.TextUtils;

/**
 * A bank card the user can withdraw to.
 */
public class PayAvaileBean {
    public String bankName;
    public String bankType;
    public String cardNo;
    public String settlementNo;
    public boolean isSelect;

    /** Bank name with the card's last four digits, e.g. "工商银行(1234)". */
    public String getPayName() {
        // Without a card number only the bank name shows, with no brackets.
        if (TextUtils.isEmpty(cardNo)) {
            return bankName;
        }
        // Short numbers show whole, e.g. cardNo "123" gives bankName + "(123)".
        return bankName + "(" + (cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4) : cardNo) + ")";
    }
}
