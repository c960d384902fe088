/*
 * Payment-confirmation callback in which subclasses must handle success, while failure handling is
 * optional and returns false unless overridden.
 */
package com.example.rbpaymentlibrary.rbinterface;

/**
 * 支付确认回调
 */
public abstract class RbPayConfirmCallBack {
    public abstract void payConfirmSuccessCallBack(String text);

    public boolean payConfirmFailCallBack(String text) {
        return false;
    }

}
