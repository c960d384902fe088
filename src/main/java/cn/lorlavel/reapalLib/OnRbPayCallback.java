/*
 * Payment outcome listener: subclasses must handle success and error, while cancel does nothing
 * unless overridden.
 */
package cn.lorlavel.reapalLib;

/**
 * Outcome of a wallet page or keyboard payment.
 */
public abstract class OnRbPayCallback {

    public abstract void onSuccess();

    public abstract void onError(String code, String msg);

    public void onCancel() {
    }
}
