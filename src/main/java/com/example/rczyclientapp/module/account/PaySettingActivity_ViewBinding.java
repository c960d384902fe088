/*
 * Binds PaySettingActivity's title bar, two password rows and switch by id, and routes clicks on
 * the rows and the switch through debouncing listeners to the activity's OnClick. Each clickable
 * view is found once, cast to its field type and kept in a binding field so unbind can detach its
 * listener. unbind clears target first, so a second call throws IllegalStateException; it then
 * nulls the activity's fields and removes the listeners.
 */
package com.example.rczyclientapp.module.account;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PaySettingActivity_ViewBinding implements Unbinder {
  public PaySettingActivity target;

  public View updatePsdView;

  public View forgetPsdView;

  public View itemSwitchView;

  @UiThread
  public PaySettingActivity_ViewBinding(PaySettingActivity target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mTitleBar'", TitleBar.class);
    View view;
    // The message string names both the field and the method, so a missing id reports both uses in
    // the exception.
    view = Utils.findRequiredView(source, R.id.update_psd_ll, "field 'updatePsdll' and method 'OnClick'");
    target.updatePsdll = Utils.castView(view, R.id.update_psd_ll, "field 'updatePsdll'", LinearLayout.class);
    updatePsdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.forget_psd_ll, "field 'forgetPsdll' and method 'OnClick'");
    target.forgetPsdll = Utils.castView(view, R.id.forget_psd_ll, "field 'forgetPsdll'", LinearLayout.class);
    forgetPsdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    // The switch gets a click listener, not a checked-change listener, so OnClick runs after
    // Android has already toggled it; OnClick relies on that when it reverts the toggle.
    view = Utils.findRequiredView(source, R.id.item_switch, "field 'itemSwitch' and method 'OnClick'");
    target.itemSwitch = Utils.castView(view, R.id.item_switch, "field 'itemSwitch'", Switch.class);
    itemSwitchView = view;
    // Debouncing drops rapid repeat taps before OnClick runs, and OnClick applies its own
    // fast-click check as well.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads target into a local before nulling the field, so the activity's views can still be
    // cleared after the binding marks itself unbound.
    PaySettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.updatePsdll = null;
    target.forgetPsdll = null;
    target.itemSwitch = null;

    updatePsdView.setOnClickListener(null);
    updatePsdView = null;


    forgetPsdView.setOnClickListener(null);
    forgetPsdView = null;


    itemSwitchView.setOnClickListener(null);
    itemSwitchView = null;

  }
}
