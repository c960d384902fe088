/*
 * Binds viewPager in GuidePageActivity from the source view by id and clears it again on unbind.
 * The lookup throws if the id is missing or the view is not a ViewPager.
 */
package com.example.rczyclientapp.main;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.rx.rczy.product.R;

import butterknife.internal.Utils;

public class GuidePageActivity_ViewBinding implements Unbinder {
    public GuidePageActivity target;

    @UiThread
    public GuidePageActivity_ViewBinding(GuidePageActivity target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GuidePageActivity target = this.target;
        // Nulling target first makes a second unbind throw rather than clear an already-cleared
        // field.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
    }
}
