/*
 * Binds CameraPreviewActivity's title bar and image view by id and routes the retry and confirm
 * taps to onViewClicked; unbind clears the fields and both listeners.
 */
package com.example.rczyclientapp.main;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CameraPreviewActivity_ViewBinding implements Unbinder {
    public CameraPreviewActivity target;

    /**
     * Kept so that unbind can detach both click listeners.
     */
    public View retryView;
    public View confirmView;

    @UiThread
    public CameraPreviewActivity_ViewBinding(final CameraPreviewActivity target, View source) {
        this.target = target;

        View view;
        // Uses the same mTitleBar id as the camera layout, and a missing id throws here.
        target.titleBar=Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'titleBar'", TitleBar.class);
        target.ivPreView=Utils.findRequiredViewAsType(source, R.id.iv_preview, "field 'ivPreView'", ImageView.class);
        view= Utils.findRequiredView(source, R.id.tv_retry, "method 'onViewClicked'");
        retryView = view;
        // DebouncingOnClickListener drops rapid repeat taps, on top of the ClickUtils check in
        // onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view= Utils.findRequiredView(source, R.id.tv_confirm, "method 'onViewClicked'");
        confirmView = view;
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
        CameraPreviewActivity target = this.target;
        // Throws on a second call, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleBar = null;
        target.ivPreView=null;
        retryView.setOnClickListener(null);
        retryView = null;

        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
