/*
 * Binds the title bar, camera preview, viewfinder overlay and flashlight icon from the root view
 * into the activity's public fields. Each lookup throws if its id is missing or has another type.
 * unbind nulls all four fields and clears target, so calling it twice throws
 * IllegalStateException.
 */
package com.example.rczyclientapp.main;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.camera.view.PreviewView;

import butterknife.Unbinder;

import com.hjq.bar.TitleBar;
import com.king.zxing.ViewfinderView;
import com.rx.rczy.product.R;

import butterknife.internal.Utils;

public class ScanActivity_ViewBinding implements Unbinder {
  public ScanActivity target;

  @UiThread
  public ScanActivity_ViewBinding(ScanActivity target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mTitleBar'", TitleBar.class);
    target.previewView = Utils.findRequiredViewAsType(source, R.id.previewView, "field 'previewView'", PreviewView.class);
    target.viewfinderView = Utils.findRequiredViewAsType(source, R.id.viewfinderView, "field 'viewfinderView'", ViewfinderView.class);
    // The ivFlash field is bound to the view with id ivFlashlight.
    target.ivFlash = Utils.findRequiredViewAsType(source, R.id.ivFlashlight, "field 'ivFlash'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.previewView = null;
    target.viewfinderView = null;
    target.ivFlash = null;
  }
}
