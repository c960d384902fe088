/*
 * Connects six views from a BaseDialog layout to the dialog's fields by id. The constructor finds
 * each required view and checks its type, so a missing or mismatched view fails at bind time, not
 * on first use. unbind nulls every field and can run only once.
 */
package com.example.rczyclientapp.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.rx.rczy.product.R;

import butterknife.internal.Utils;

public class BaseDialog_ViewBinding implements Unbinder {
  public BaseDialog target;

  @UiThread
  public BaseDialog_ViewBinding(BaseDialog target, View source) {
    // target is kept so unbind can clear the same dialog's fields later.
    this.target = target;

    target.flCustom = Utils.findRequiredViewAsType(source, R.id.fl_dialog_content, "field 'flCustom'", FrameLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'tvMsg'", TextView.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pbLoading'", ProgressBar.class);
    target.btnPositive = Utils.findRequiredViewAsType(source, R.id.btn_positive, "field 'btnPositive'", Button.class);
    target.btnNegative = Utils.findRequiredViewAsType(source, R.id.btn_negative, "field 'btnNegative'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseDialog target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flCustom = null;
    target.tvTitle = null;
    target.tvMsg = null;
    target.pbLoading = null;
    target.btnPositive = null;
    target.btnNegative = null;
  }
}
