/*
 * Binds the withdrawal activity's views in the Butter Knife style. The constructor looks up each
 * required view in source and writes it into the activity's public fields. It also gives the
 * amount field, bank row and withdraw-all text debouncing click listeners that forward to
 * onViewClicked. unbind may run once; it clears those fields and detaches the listeners.
 */
package com.example.rczyclientapp.module.account;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WithdrawViewController_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    public WithdrawViewController target;

    /**
     * The clickable views are kept here so unbind can remove their listeners after the activity's
     * fields are cleared.
     */
    public View moneyEtView;
    public View selectBankView;
    public View allExtractView;

    @UiThread
    public WithdrawViewController_ViewBinding(final WithdrawViewController target, View source) {
        this.target = target;
        // Butter Knife's required lookups fail with an exception if the id is missing from the
        // layout or the view has the wrong type.
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mTitleBar'", TitleBar.class);
        // money_et is both stored as a field and wired to the click handler.
        View view = Utils.findRequiredView(source, R.id.money_et, "field 'moneyEt' and method 'onViewClicked'");
        target.moneyEt = Utils.castView(view, R.id.money_et, "field 'moneyEt'", EditText.class);
        moneyEtView = view;
        // Debouncing drops repeated clicks in quick succession before they reach onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        target.symbolTv = Utils.findRequiredViewAsType(source, R.id.symbol_tv, "field 'symbolTv'", TextView.class);
        target.bankIcon = Utils.findRequiredViewAsType(source, R.id.bank_icon, "field 'bankIcon'", ImageView.class);
        target.bankInfoTv = Utils.findRequiredViewAsType(source, R.id.bank_info_tv, "field 'bankInfoTv'", TextView.class);
        target.accountAmount = Utils.findRequiredViewAsType(source, R.id.account_amount_tv, "field 'accountAmount'", TextView.class);

        View selectBank = Utils.findRequiredView(source, R.id.select_bank_rl, "field 'selectBankLl' and method 'onViewClicked'");
        target.selectBankLl = Utils.castView(selectBank, R.id.select_bank_rl, "field 'selectBankLl'", RelativeLayout.class);
        selectBankView = selectBank;
        selectBank.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });

        target.accountBalanceLl = Utils.findRequiredViewAsType(source, R.id.account_balance_ll, "field 'accountBalanceLl'", RelativeLayout.class);
        target.allLayout = Utils.findRequiredViewAsType(source, R.id.all_layout, "field 'allLayout'", LinearLayout.class);
        target.tvCharge = Utils.findRequiredViewAsType(source, R.id.charge_tv, "field 'tvCharge'", TextView.class);
        target.serveLl = Utils.findRequiredViewAsType(source, R.id.serve_ll, "field 'serveLl'", LinearLayout.class);

        // all_extract_tv only gets a click listener; the activity keeps no field for it.
        View allExtract = Utils.findRequiredView(source, R.id.all_extract_tv, "method 'onViewClicked'");
        allExtractView = allExtract;
        allExtract.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        WithdrawViewController target = this.target;
        // Calling unbind a second time throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first, so the binding no longer references the activity even if a later step
        // fails.
        this.target = null;

        target.mTitleBar = null;
        target.moneyEt = null;
        target.symbolTv = null;
        target.bankIcon = null;
        target.bankInfoTv = null;
        target.accountAmount = null;
        target.selectBankLl = null;
        target.accountBalanceLl = null;
        target.allLayout = null;
        target.tvCharge = null;
        target.serveLl = null;

        // Detaches the listeners so the views no longer call back into the activity.
        moneyEtView.setOnClickListener(null);
        moneyEtView = null;
        selectBankView.setOnClickListener(null);
        selectBankView = null;
        allExtractView.setOnClickListener(null);
        allExtractView = null;
    }
}
