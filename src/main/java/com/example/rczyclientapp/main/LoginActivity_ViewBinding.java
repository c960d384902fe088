/*
 * Connects LoginActivity's layout to the activity's public view fields and routes clicks to its
 * one onClick method. The constructor looks up each view by id, casts it to the field's type and,
 * for clickable views, installs a DebouncingOnClickListener that forwards to target.onClick. The
 * clickable views are also kept here so that unbind can detach their listeners. unbind may run
 * only once after construction: it clears target first, so a second call throws
 * IllegalStateException.
 */
package com.example.rczyclientapp.main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.example.rczyclientapp.view.SeparatorPhoneEditView;
import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the binding as cleared.
     */
    public LoginActivity target;

    /**
     * These view references exist only so unbind can remove the listeners. For the hint, register
     * and privity-hint views they are the only references, since the activity has no field for
     * them.
     */
    public View loginBtnView;
    public View getCodeView;
    public View pricityView;
    public View psdLoginView;
    public View eyeView;
    public View clearIvView;
    public View clearCodeView;
    public View clearPsdView;
    public View hintView;
    public View registerView;
    public View privityHintView;

    /**
     * The description strings name the field and method being bound, and Butter Knife puts them in
     * the exception it raises when an id is missing from source.
     */
    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;
        // Pattern for a view that is both a field and a click target: look it up once, cast it
        // into the field, keep it here and attach the forwarding listener.
        View loginBtnRoot = Utils.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onClick'");
        target.loginBtn = Utils.castView(loginBtnRoot, R.id.login_btn, "field 'loginBtn'", TextView.class);
        loginBtnView = loginBtnRoot;
        // The debouncing listener suppresses rapid repeat clicks before they reach onClick, so one
        // tap on login does not fire several requests.
        loginBtnRoot.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views without a click handler are only looked up and cast into their fields.
        target.phonEt = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'phonEt'", SeparatorPhoneEditView.class);
        target.codeEt = Utils.findRequiredViewAsType(source, R.id.code_et, "field 'codeEt'", EditText.class);
        View getCodeRoot = Utils.findRequiredView(source, R.id.get_code, "field 'codeTv' and method 'onClick'");
        target.codeTv = Utils.castView(getCodeRoot, R.id.get_code, "field 'codeTv'", TextView.class);
        getCodeView = getCodeRoot;
        getCodeRoot.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_pricity, "field 'checkBox'", CheckBox.class);
        View pricityRoot = Utils.findRequiredView(source, R.id.priciry_tv, "field 'pricityTv' and method 'onClick'");
        target.pricityTv = Utils.castView(pricityRoot, R.id.priciry_tv, "field 'pricityTv'", TextView.class);
        pricityView = pricityRoot;
        pricityRoot.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.helloTv = Utils.findRequiredViewAsType(source, R.id.hello_tv, "field 'helloTv'", TextView.class);
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
        View psdLoginRoot = Utils.findRequiredView(source, R.id.psd_login_tv, "field 'loginTypeTv' and method 'onClick'");
        target.loginTypeTv = Utils.castView(psdLoginRoot, R.id.psd_login_tv, "field 'loginTypeTv'", TextView.class);
        psdLoginView = psdLoginRoot;
        psdLoginRoot.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.registerRl = Utils.findRequiredViewAsType(source, R.id.register_rl, "field 'registerRl'", RelativeLayout.class);
        target.psdFl = Utils.findRequiredViewAsType(source, R.id.psd_fl, "field 'psdFl'", FrameLayout.class);
        target.codeFl = Utils.findRequiredViewAsType(source, R.id.code_fl, "field 'codeFl'", FrameLayout.class);
        target.psdEt = Utils.findRequiredViewAsType(source, R.id.psd_et, "field 'psdEt'", EditText.class);
        View eyeRoot = Utils.findRequiredView(source, R.id.eye_iv, "field 'eyeIv' and method 'onClick'");
        target.eyeIv = Utils.castView(eyeRoot, R.id.eye_iv, "field 'eyeIv'", ImageView.class);
        eyeView = eyeRoot;
        eyeRoot.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View clearIvRoot = Utils.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onClick'");
        target.clearIv = Utils.castView(clearIvRoot, R.id.clear_iv, "field 'clearIv'", ImageView.class);
        clearIvView = clearIvRoot;
        clearIvRoot.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View clearCodeRoot = Utils.findRequiredView(source, R.id.clear_code_iv, "field 'clearCodeIv' and method 'onClick'");
        target.clearCodeIv = Utils.castView(clearCodeRoot, R.id.clear_code_iv, "field 'clearCodeIv'", ImageView.class);
        clearCodeView = clearCodeRoot;
        clearCodeRoot.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View clearPsdRoot = Utils.findRequiredView(source, R.id.clear_psd_iv, "field 'clearPsdIv' and method 'onClick'");
        target.clearPsdIv = Utils.castView(clearPsdRoot, R.id.clear_psd_iv, "field 'clearPsdIv'", ImageView.class);
        clearPsdView = clearPsdRoot;
        clearPsdRoot.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // hint_tv has no field in the activity; it is bound only for its click.
        hintView = Utils.findRequiredView(source, R.id.hint_tv, "method 'onClick'");
        hintView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        registerView = Utils.findRequiredView(source, R.id.register_tv, "method 'onClick'");
        registerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        privityHintView = Utils.findRequiredView(source, R.id.privity_hint_tv, "method 'onClick'");
        privityHintView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // The local copy keeps the activity reachable for the clearing below after the binding's
        // own reference is dropped.
        LoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every injected field releases the activity's hold on its views.
        target.loginBtn = null;
        target.phonEt = null;
        target.codeEt = null;
        target.codeTv = null;
        target.checkBox = null;
        target.pricityTv = null;
        target.helloTv = null;
        target.titleBar = null;
        target.loginTypeTv = null;
        target.registerRl = null;
        target.psdFl = null;
        target.codeFl = null;
        target.psdEt = null;
        target.eyeIv = null;
        target.clearIv = null;
        target.clearCodeIv = null;
        target.clearPsdIv = null;

        // Each anonymous click listener captures target, so removing the listeners drops the views'
        // references back to the activity.
        loginBtnView.setOnClickListener(null);
        loginBtnView = null;
        getCodeView.setOnClickListener(null);
        getCodeView = null;
        pricityView.setOnClickListener(null);
        pricityView = null;
        psdLoginView.setOnClickListener(null);
        psdLoginView = null;
        eyeView.setOnClickListener(null);
        eyeView = null;
        clearIvView.setOnClickListener(null);
        clearIvView = null;
        clearCodeView.setOnClickListener(null);
        clearCodeView = null;
        clearPsdView.setOnClickListener(null);
        clearPsdView = null;
        hintView.setOnClickListener(null);
        hintView = null;
        registerView.setOnClickListener(null);
        registerView = null;
        privityHintView.setOnClickListener(null);
        privityHintView = null;
    }
}
