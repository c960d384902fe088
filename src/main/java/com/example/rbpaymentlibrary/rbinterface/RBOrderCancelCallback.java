/*
 * Callback interface with one method that a caller implements to react to an order-cancel click.
 */
package com.example.rbpaymentlibrary.rbinterface;

public interface RBOrderCancelCallback {

    void cancelOrderClick();
}
