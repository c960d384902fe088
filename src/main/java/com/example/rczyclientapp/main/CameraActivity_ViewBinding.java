/*
 * Binds CameraActivity's title bar, preview and overlay views by id and sends taps on the capture
 * button to onViewClicked; unbind clears the fields and the listener.
 */
package com.example.rczyclientapp.main;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.camera.view.PreviewView;

import butterknife.Unbinder;

import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CameraActivity_ViewBinding implements Unbinder {
    public CameraActivity target;

    /**
     * Kept so that unbind can remove the click listener.
     */
    public View takePhotoView;

    @UiThread
    public CameraActivity_ViewBinding(final CameraActivity target, View source) {
        this.target = target;

        View view=null;
        // Each required lookup throws if the layout lacks the id, so a layout mismatch fails here
        // rather than later.
        target.mTitleBar=Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mTitleBar'", TitleBar.class);
        target.previewView=Utils.findRequiredViewAsType(source, R.id.preview, "field 'previewView'", PreviewView.class);
        target.ivCameraFrame = Utils.findRequiredViewAsType(source, R.id.iv_camera_frame, "field 'ivCameraFrame'", ImageView.class);
        view= Utils.findRequiredView(source, R.id.btn_take_photo, "method 'onViewClicked'");
        takePhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CameraActivity target = this.target;
        // A second unbind throws, since the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleBar  = null;
        target.previewView = null;
        target.ivCameraFrame = null;
        takePhotoView.setOnClickListener(null);
        takePhotoView = null;
    }
}
