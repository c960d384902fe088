/*
 * Callback that receives the send TextView, so the implementer can read or update that view when
 * sending happens.
 */
package com.example.rbpaymentlibrary.rbinterface;

import android.widget.TextView;

public interface SendCodeInterface {
    void onSend(TextView tvSend);
}
