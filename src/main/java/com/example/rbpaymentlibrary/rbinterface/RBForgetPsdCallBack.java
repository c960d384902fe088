/*
 * Callback interface with one method, invoked when the user taps forgot password.
 */
package com.example.rbpaymentlibrary.rbinterface;

public interface RBForgetPsdCallBack {
    //忘记密码
     void forgetPsdClick();
}
