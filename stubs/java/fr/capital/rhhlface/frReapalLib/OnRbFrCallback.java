// Stand-in for the callback type of the capital (funding) payment SDK, which is not served here.
package fr.capital.rhhlface.frReapalLib;

public abstract class OnRbFrCallback {

    public abstract void onSuccess();

    public abstract void onError(String code, String msg);

    public void onCancel() {
    }
}
