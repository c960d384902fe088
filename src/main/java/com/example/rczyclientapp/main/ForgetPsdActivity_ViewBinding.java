/*
 * Looks up the views of ForgetPsdActivity inside source by id and stores them in the activity's
 * fields. The six clickable views (get code, eye, next and the three clear icons) forward their
 * clicks to target.onClick through ButterKnife's DebouncingOnClickListener, which filters rapid
 * repeated taps. unbind reverses this by nulling the activity's fields and detaching each
 * listener. A second unbind throws.
 */
package com.example.rczyclientapp.main;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.example.rczyclientapp.view.SeparatorPhoneEditView;
import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ForgetPsdActivity_ViewBinding implements Unbinder {
    public ForgetPsdActivity target;

    /**
     * Kept only so unbind can detach the click listener from the same view instance it was set on.
     */
    public View getCodeView;
    public View eyeView;
    public View nextView;
    public View clearView;
    public View clearCodeView;
    public View clearPsdView;

    @UiThread
    public ForgetPsdActivity_ViewBinding(final ForgetPsdActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view has another type. The
        // quoted description appears in that error.
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'titleBar'", TitleBar.class);
        target.mobileEt = Utils.findRequiredViewAsType(source, R.id.mobile_et, "field 'mobileEt'", SeparatorPhoneEditView.class);
        target.codeEt = Utils.findRequiredViewAsType(source, R.id.code_et, "field 'codeEt'", EditText.class);
        // Views that are both fields and click sources are found once, then cast, so the same
        // instance receives the field value and the listener.
        view = Utils.findRequiredView(source, R.id.get_code, "field 'getcodeTv' and method 'onClick'");
        target.getcodeTv = Utils.castView(view, R.id.get_code, "field 'getcodeTv'", TextView.class);
        getCodeView = view;
        // All six listeners call the same onClick, which switches on the view id to pick the
        // action.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.psdEt = Utils.findRequiredViewAsType(source, R.id.psd_et, "field 'psdEt'", EditText.class);
        view = Utils.findRequiredView(source, R.id.eye_iv, "field 'eyeIv' and method 'onClick'");
        target.eyeIv = Utils.castView(view, R.id.eye_iv, "field 'eyeIv'", ImageView.class);
        eyeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // nextBtn is bound as a TextView, and setNextButtonStatus drives its enabled state and
        // alpha.
        view = Utils.findRequiredView(source, R.id.next_btn, "field 'nextBtn' and method 'onClick'");
        target.nextBtn = Utils.castView(view, R.id.next_btn, "field 'nextBtn'", TextView.class);
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onClick'");
        target.clearIv = Utils.castView(view, R.id.clear_iv, "field 'clearIv'", ImageView.class);
        clearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.clear_code_iv, "field 'clearCodeIv' and method 'onClick'");
        target.clearCodeIv = Utils.castView(view, R.id.clear_code_iv, "field 'clearCodeIv'", ImageView.class);
        clearCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.clear_psd_iv, "field 'clearPsdIv' and method 'onClick'");
        target.clearPsdIv = Utils.castView(view, R.id.clear_psd_iv, "field 'clearPsdIv'", ImageView.class);
        clearPsdView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is cleared before anything else, so a repeated unbind hits the null check and
        // throws instead of touching views twice.
        ForgetPsdActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleBar = null;
        target.mobileEt = null;
        target.codeEt = null;
        target.getcodeTv = null;
        target.psdEt = null;
        target.eyeIv = null;
        target.nextBtn = null;
        target.clearIv = null;
        target.clearCodeIv = null;
        target.clearPsdIv = null;

        // Removing the listeners stops the anonymous classes, which capture target, from keeping
        // the activity reachable through its views.
        getCodeView.setOnClickListener(null);
        getCodeView = null;
        eyeView.setOnClickListener(null);
        eyeView = null;
        nextView.setOnClickListener(null);
        nextView = null;
        clearView.setOnClickListener(null);
        clearView = null;
        clearCodeView.setOnClickListener(null);
        clearCodeView = null;
        clearPsdView.setOnClickListener(null);
        clearPsdView = null;
    }
}
