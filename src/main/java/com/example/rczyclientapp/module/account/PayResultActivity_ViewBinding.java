/*
 * Binds PayResultActivity's layout views by id into its public fields and wires the result button
 * to its onClick through a debouncing listener. The button view is kept in resultBtnView so unbind
 * can detach the listener. unbind clears target first, so a second call throws
 * IllegalStateException; it then nulls each bound field on the activity.
 */
package com.example.rczyclientapp.module.account;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PayResultActivity_ViewBinding implements Unbinder {
  public PayResultActivity target;

  /**
   * Held only so unbind can remove the listener, because the activity's own resultBtn field is
   * nulled in the same call.
   */
  public View resultBtnView;

  @UiThread
  public PayResultActivity_ViewBinding(PayResultActivity target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mTitleBar'", TitleBar.class);
    View view;
    // result_btn is both a bound field and a click target, so it is looked up once and then cast;
    // castView throws if the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.result_btn, "field 'resultBtn' and method 'onClick'");
    target.resultBtn = Utils.castView(view, R.id.result_btn, "field 'resultBtn'", TextView.class);
    resultBtnView = view;
    // Taps are debounced here before reaching onClick, which also applies its own fast-click
    // check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.statusIv = Utils.findRequiredViewAsType(source, R.id.status_iv, "field 'statusIv'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.itemFl = Utils.findRequiredViewAsType(source, R.id.item_fl, "field 'itemFl'", FrameLayout.class);
    target.tvPayTime = Utils.findRequiredViewAsType(source, R.id.pay_time_tv, "field 'tvPayTime'", TextView.class);
    target.resultLl = Utils.findRequiredViewAsType(source, R.id.result_ll, "field 'resultLl'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayResultActivity target = this.target;
    // Guards against a double unbind, which would otherwise call setOnClickListener on an
    // already-nulled resultBtnView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.resultBtn = null;
    target.statusIv = null;
    target.recyclerView = null;
    target.itemFl = null;
    target.tvPayTime = null;
    target.resultLl = null;

    // Detaching the listener releases the anonymous click listener, which captures the activity.
    resultBtnView.setOnClickListener(null);
    resultBtnView = null;

  }
}
