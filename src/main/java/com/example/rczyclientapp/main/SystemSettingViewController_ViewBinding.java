/*
 * Binds a SystemSettingViewController to its inflated layout. The constructor looks up the title
 * bar and three text views by resource id and stores them on the controller. It then finds three
 * clickable rows and routes their clicks through debouncing listeners to the controller's onClick.
 * The row views are kept in fields so unbind can detach their listeners later. unbind clears
 * target first, so a second call throws IllegalStateException; it then nulls the controller's view
 * fields and the row listeners.
 */
package com.example.rczyclientapp.main;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SystemSettingViewController_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the binding as already
   * cleared.
   */
  public SystemSettingViewController target;

  public View rlOneView;

  public View rlTwoView;

  public View rlThreeView;

  @UiThread
  public SystemSettingViewController_ViewBinding(SystemSettingViewController target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has another type,
    // so a mismatched layout fails at bind time rather than later.
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mTitleBar'", TitleBar.class);
    target.locationSetTv = Utils.findRequiredViewAsType(source, R.id.go_set, "field 'locationSetTv'", TextView.class);
    target.cameraSetTv = Utils.findRequiredViewAsType(source, R.id.camera_set_tv, "field 'cameraSetTv'", TextView.class);
    target.photoSetTv = Utils.findRequiredViewAsType(source, R.id.photo_set_tv, "field 'photoSetTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rl_one, "method 'onClick'");
    rlOneView = view;
    // All three rows call the same target.onClick and pass the tapped view, so the controller can
    // tell the rows apart by the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_two, "method 'onClick'");
    rlTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_three, "method 'onClick'");
    rlThreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SystemSettingViewController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.locationSetTv = null;
    target.cameraSetTv = null;
    target.photoSetTv = null;


    // The anonymous click listener captures target, so removing it stops the view from keeping the
    // controller reachable.
    rlOneView.setOnClickListener(null);
    rlOneView = null;


    rlTwoView.setOnClickListener(null);
    rlTwoView = null;


    rlThreeView.setOnClickListener(null);
    rlThreeView = null;

  }
}
