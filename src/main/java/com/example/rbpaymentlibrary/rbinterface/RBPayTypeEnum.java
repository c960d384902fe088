package com.example.rbpaymentlibrary.rbinterface;

//0-充值 1-提现  2-支付 3-预支付 4-转账
public enum RBPayTypeEnum {
    /**
     * Declaration order follows the 0–4 codes in the comment above, so keep it when adding values.
     */
    RECHARGE,
    EXTRACT,
    PAYMENT,
    PREPAYMENT,
    TRANSFER
}
