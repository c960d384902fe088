/*
 * Runs the balance-withdrawal screen, where the user enters an amount, picks a bank account, and
 * confirms through an in-app keyboard popup. On start it sends three requests at once: the
 * balance, which sets availableBalance as the upper limit for the amount; the settlement number,
 * which then loads the bank list and picks the default bank; and the service charge, which is
 * shown only when it is positive. Confirming validates the amount and bank, then submitWithdraw
 * sends the amount in cents and hands the returned order data to RongBaoPay's confirmation flow.
 * PayEvent messages can close the screen or reload the bank list.
 */
package com.example.rczyclientapp.module.account;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.rbpaymentlibrary.RongBaoPay;
import com.example.rbpaymentlibrary.rbinterface.RBForgetPsdCallBack;
import com.example.rbpaymentlibrary.rbinterface.RBOrderCancelCallback;
import com.example.rbpaymentlibrary.rbinterface.RBPayTypeEnum;
import com.example.rbpaymentlibrary.rbinterface.RbPayConfirmCallBack;
import com.example.rczyclientapp.api.ApiCallback;
import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.dialog.BankPickerDialog;
import com.example.rczyclientapp.dialog.BaseDialog;
import com.example.rczyclientapp.model.BalanceBean;
import com.example.rczyclientapp.model.BaseModel;
import com.example.rczyclientapp.model.CommonResponse;
import com.example.rczyclientapp.model.PayAvaileBean;
import com.example.rczyclientapp.model.PayEvent;
import com.example.rczyclientapp.utils.InputHelper;
import com.example.rczyclientapp.utils.KeyboardHelper;
import com.example.rczyclientapp.utils.LoginDataSaver;
import com.example.rczyclientapp.utils.PayHelper;
import com.example.rczyclientapp.view.KeyboardPopup;
import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

import cn.lorlavel.wzlibrary.utils.ToastUtil;
import cn.lorlavel.wzlibrary.utils.ResouseUtils;
import org.greenrobot.eventbus.Subscribe;
import cn.lorlavel.wzlibrary.utils.BigDecimalUtils;
import cn.lorlavel.wzlibrary.utils.ClickUtils;

public class WithdrawViewController extends BaseCompatActivity {
    public TitleBar mTitleBar;
    public EditText moneyEt;
    public TextView symbolTv;
    public ImageView bankIcon;
    public TextView bankInfoTv;
    public TextView accountAmount;
    public RelativeLayout selectBankLl;
    public RelativeLayout accountBalanceLl;
    public LinearLayout allLayout;
    public TextView tvCharge;
    public LinearLayout serveLl;


    /**
     * Holds the balance passed in through start(); it is only displayed, and every amount check
     * uses availableBalance instead.
     */
    public String balanceText;
    /**
     * Upper limit used by the text watcher, the withdraw-all action and the confirm check. It
     * stays "0.00" until loadBalance succeeds, so before then any positive entry is reset to 0.00.
     */
    public String availableBalance = "0.00";
    /**
     * Set only through selectBank or the picker callback; while it is null, confirming does
     * nothing.
     */
    public PayAvaileBean selectedBank;
    public BankPickerDialog bankPicker;
    public KeyboardPopup keyboardPopup;
    /**
     * The same list instance is cleared and refilled by loadBankList and handed to the bank picker
     * when the picker is built.
     */
    public List<PayAvaileBean> bankList = new ArrayList<>();
    public BaseDialog emptyBankDialog;

    public String chargeFormat = "提现手续费%s元";
    /**
     * Settlement number returned by loadSettlementNo; selectSettlementBank uses it to choose the
     * default bank.
     */
    public String selectedSettlementNo;

    /**
     * Extra key shared by start() when writing the balance and initView when reading it.
     */
    public static String balanceExtraKey = "balance";

    /**
     * Runs on the main thread. TYPE_FINISH closes the screen, and TYPE_RELOAD fetches the banks
     * again, which reapplies the default selection from the stored selectedSettlementNo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void extractEvent(PayEvent event) {
        if (event == null) {
            return;
        }
        if (event.type == PayEvent.TYPE_FINISH) {
            finish();
        }
        if (event.type == PayEvent.TYPE_RELOAD) {
            loadBankList();
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_extract_balance;
    }

    @Override
    public void initView() {
        //禁止截图
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        mTitleBar.setTitle(R.string.extract_balance_str);
        closeActivity(mTitleBar);

        // Shown right away as a placeholder; loadBalance overwrites accountAmount once its
        // response arrives.
        balanceText = getIntent().getStringExtra(balanceExtraKey);
        if (!TextUtils.isEmpty(balanceText)) {
            accountAmount.setText(balanceText);
        }
    }

    @Override
    public void initData() {
        InputHelper.setMoneyInput(moneyEt);
        // The system keyboard is suppressed so the KeyboardPopup created in showKeyboard is the
        // only way to type the amount.
        KeyboardHelper.disableSoftInput(moneyEt, this);
        LoginDataSaver.refresh();

        moneyEt.requestFocus();
        // Delays the first popup by 500 ms so the window has time to attach before the popup is
        // anchored to allLayout.
        moneyEt.postDelayed(new Runnable() {
            public void run() {
                showKeyboard(moneyEt);
            }
        }, 500);
        // Regaining focus reopens the popup; showKeyboard returns early if one is already showing.
        moneyEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard(moneyEt);
                }
            }
        });
        moneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the entry at availableBalance. For example, with a balance of 50.00, typing
                // 60 replaces the text with 50.00, moves the cursor to the end, closes the popup
                // and shows the insufficient-balance toast.
                if (BigDecimalUtils.isGreater(moneyEt.getText().toString().trim(), availableBalance)) {
                    // Replacing the text calls this method again, but the new text equals
                    // availableBalance, so isGreater is false and the replacement stops there.
                    moneyEt.setText("");
                    moneyEt.setText(availableBalance);
                    moneyEt.setSelection(moneyEt.length());
                    if (null != keyboardPopup) {
                        keyboardPopup.close();
                    }
                    ToastUtil.showToast(getString(R.string.insufficient_current_balance_hint_msg));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The three requests run in parallel. Only loadSettlementNo chains a further request,
        // loadBankList, from its success callback.
        loadBalance();
        loadSettlementNo();
        loadServiceCharge();
    }

    public void onViewClicked(View view) {
        // Taps that ClickUtils reports as too fast are ignored for every clickable view.
        if (ClickUtils.isFastClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.money_et:
                showKeyboard(moneyEt);
                break;
            case R.id.select_bank_rl:
                // The picker is built on the first tap and reused after that; its item callback
                // updates selectedBank through selectBank.
                if (null == bankPicker) {
                    bankPicker = new BankPickerDialog(this, getString(R.string.select_pay_way_str), bankList, true, null);
                    bankPicker.setOnItemClickListener(new BankPickerDialog.OnItemClickListener() {


                        @Override
                        public void onItemClick(PayAvaileBean bankBean, int pos) {
                            selectedBank = bankBean;
                            selectBank(selectedBank);
                        }
                    });
                }
                bankPicker.showDialog();
                break;
            case R.id.all_extract_tv:
                // With a zero balance there is nothing to fill in. The string "0.00" matches both
                // the field's default and the DecimalFormat output for zero.
                if (availableBalance.equals("0.00")) return;
                // Performs the same fill-and-close steps as the text watcher's clamp, but without
                // the toast.
                moneyEt.setText("");
                moneyEt.setText(availableBalance);
                moneyEt.setSelection(moneyEt.length());
                if (null != keyboardPopup) {
                    keyboardPopup.close();
                }
                break;
            default:
                break;
        }
    }

    public final void loadBankList() {
        showLoading();
        getRepository().getPayAvailableList().enqueue(new ApiCallback<BaseModel<List<PayAvaileBean>>>(this) {
            @Override
            public void onSuccess(Call<BaseModel<List<PayAvaileBean>>> call, Response<BaseModel<List<PayAvaileBean>>> response) {
                // Success here is the flag in the response body; when it is false, the server
                // message is shown as a toast and the bank list is left as it was.
                if (response.body().success) {
                    List<PayAvaileBean> banks = response.body().data;
                    // With no banks, the bank row is hidden and a dialog is shown that can only
                    // close the screen; bankList is left unchanged.
                    if (null == banks || banks.size() <= 0) {
                        selectBankLl.setVisibility(View.GONE);
                        showEmptyBankDialog();
                        return;
                    }
                    // The contents are replaced rather than the instance, so the picker, which was
                    // given this list, sees the new items.
                    bankList.clear();
                    bankList.addAll(banks);
                    selectSettlementBank();
                } else {
                    ToastUtil.showToast(response.body().message);
                }
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }
        });
    }

    /**
     * Requires bankList to be non-empty; loadBankList calls this only after checking that.
     */
    public final void selectSettlementBank() {
        //获取默认结算行
        if (!TextUtils.isEmpty(selectedSettlementNo)) {
            // Marks and selects the first bank whose settlementNo matches. If none matches, no
            // bank is selected and confirming is ignored.
            for (int i = 0; i < bankList.size(); i++) {
                String settlementNo = bankList.get(i).settlementNo;
                if (selectedSettlementNo.equals(settlementNo)) {
                    bankList.get(i).isSelect = true;
                    selectBank(bankList.get(i));
                    return;
                }
            }
        } else {
            // With no settlement number, the first bank in the list becomes the default.
            bankList.get(0).isSelect = true;
            selectBank(bankList.get(0));
        }
    }

    public final void selectBank(PayAvaileBean selectedBank) {
        if (selectedBank == null) {
            return;
        }
        this.selectedBank = selectedBank;
        // Builds a drawable name from the format string and the lowercased bankType; an id of -1
        // is treated as no matching icon and falls back to mr_l.
        int id = ResouseUtils.getImageID(String.format(activity.getString(R.string.bank_icon_str), this.selectedBank.bankType.toLowerCase()));
        if (id == -1) id = R.drawable.mr_l;
        bankIcon.setImageResource(id);
        bankInfoTv.setText(selectedBank.getPayName());
        selectBankLl.setVisibility(View.VISIBLE);
    }

    public final void loadBalance() {
        showLoading();
        getRepository().getBalance().enqueue(new ApiCallback<BaseModel<BalanceBean>>(this) {
            @Override
            public void onSuccess(Call<BaseModel<BalanceBean>> call, Response<BaseModel<BalanceBean>> response) {
                if (response.body().success) {
                    accountBalanceLl.setVisibility(View.VISIBLE);
                    BalanceBean balanceBean = response.body().data;
                    // A null payload shows 0.00 but leaves availableBalance at its previous value.
                    if (null == balanceBean) {
                        accountAmount.setText("0.00");
                        return;
                    }
                    // Truncates to two decimals, for example 12.349 becomes "12.34" and 0 becomes
                    // "0.00", so availableBalance never rounds up beyond the real balance.
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    decimalFormat.setMaximumFractionDigits(2);
                    decimalFormat.setRoundingMode(RoundingMode.FLOOR);
                    decimalFormat.setGroupingSize(0);
                    availableBalance = decimalFormat.format(balanceBean.balance);
                    accountAmount.setText(availableBalance);
                } else {
                    ToastUtil.showToast(response.body().message);
                }
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }
        });
    }

    public final void loadServiceCharge() {
        showLoading();

        getRepository().getWithdrawCharge().enqueue(new ApiCallback<BaseModel<Float>>(this) {
            @Override
            public void onSuccess(Call<BaseModel<Float>> call, Response<BaseModel<Float>> response) {
                if (response.body().success) {
                    // built from the float's decimal text so 0.1 is not shown as its binary expansion
                    BigDecimal bigDecimal = new BigDecimal(response.body().data.toString());
                    if (!TextUtils.isEmpty(bigDecimal.toString())) {
                        // Only a positive charge is shown, for example data 2.5 displays as
                        // "提现手续费2.5元". A zero or negative charge hides the row.
                        if (BigDecimalUtils.isGreater(bigDecimal.toString(), "0.00")) {
                            serveLl.setVisibility(View.VISIBLE);
                            tvCharge.setText(String.format(chargeFormat, bigDecimal.toString()));
                        } else {
                            serveLl.setVisibility(View.GONE);
                        }
                    } else {
                        serveLl.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.showToast(response.body().message);
                }
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }
        });
    }

    public final void loadSettlementNo() {
        showLoading();
        getRepository().getSettlementNo().enqueue(new ApiCallback<BaseModel<String>>(this) {
            @Override
            public void onSuccess(Call<BaseModel<String>> call, Response<BaseModel<String>> response) {
                if (response.body().success) {
                    // The bank list is requested only after this value is stored, so
                    // selectSettlementBank can match against it. If this call fails, no banks are
                    // loaded.
                    selectedSettlementNo = response.body().data;
                    loadBankList();
                } else {
                    ToastUtil.showToast(response.body().message);
                }
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }
        });
    }

    public final void showEmptyBankDialog() {
        // The dialog cannot be dismissed by back or by touching outside it, so its button, which
        // also finishes the activity, is the only way out.
        BaseDialog.Builder builder = new BaseDialog.Builder(WithdrawViewController.this);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.pls_empty_bank_msg));
        builder.setCanceledOnTouchOutside(false);
        builder.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // emptyBankDialog is assigned below before the dialog is shown, so it is set by
                // the time this click can happen.
                emptyBankDialog.cancel();
                finish();
            }
        });
        emptyBankDialog = builder.create();
        emptyBankDialog.show();
    }


    public final void submitWithdraw() {
        // Converts the entered amount to cents at scale 0, for example 12.34 is sent as 1234.
        String money = BigDecimalUtils.multiply(moneyEt.getText().toString(), "100", 0);

        HashMap<String, Object> params = new HashMap<>();
        params.put("money", money);
        //结算行code
        params.put("settlementNo", selectedBank.settlementNo);

        showLoading();
        getRepository().withdraw(params).enqueue(new ApiCallback<CommonResponse>(this) {
            @Override
            public void onSuccess(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.body().success) {
                    // The order data returned by the withdraw call is passed to the RongBaoPay
                    // confirmation, along with callbacks for success, a forgotten password and
                    // cancellation.
                    RongBaoPay.getInstance().startConfirmWithDraw(WithdrawViewController.this, moneyEt.getText().toString(),
                            RBPayTypeEnum.EXTRACT, response.body().data, new RbPayConfirmCallBack() {

                                @Override
                                public void payConfirmSuccessCallBack(String s) {
                                    // On confirmation, the result screen opens with the same order
                                    // data and this screen closes.
                                    PayResultActivity.start(WithdrawViewController.this, RBPayTypeEnum.EXTRACT, response.body().data);
                                    finish();
                                }
                            }, new RBForgetPsdCallBack() {
                                @Override
                                public void forgetPsdClick() {
                                    // The pending order is cancelled before the password reset
                                    // flow opens.
                                    PayHelper.getInstance().cancelOrder(WithdrawViewController.this, response.body().data, 1005);
                                    PayHelper.getInstance().forgetPassword(WithdrawViewController.this);
                                }
                            }, new RBOrderCancelCallback() {
                                @Override
                                public void cancelOrderClick() {//支付单取消
                                    PayHelper.getInstance().cancelOrder(WithdrawViewController.this, response.body().data, 1005);
                                }
                            });
                } else {
                    ToastUtil.showToast(response.body().message);
                }
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }
        });
    }

    public static void start(Activity activity, String balance) {
        Intent intent = new Intent(activity, WithdrawViewController.class);
        intent.putExtra(balanceExtraKey, balance);
        activity.startActivity(intent);
    }

    public final void showKeyboard(EditText editText) {
        // Avoids stacking a second popup while one is open.
        if (null != keyboardPopup && keyboardPopup.isShowing()) {
            return;
        }
        // Each call creates a new popup and reassigns the field, so later close() calls reach the
        // most recent one.
        keyboardPopup = new KeyboardPopup(this, false, editText);
        keyboardPopup.setOnConfirmListener(new KeyboardPopup.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Empty input does nothing. A zero amount ("0", "0.0", "0.00"), or an amount above
                // availableBalance, shows the insufficient-balance toast. With no bank chosen,
                // confirm is ignored.
                if (TextUtils.isEmpty(moneyEt.getText().toString())) {
                    return;
                }
                if (BigDecimalUtils.equation(moneyEt.getText().toString(), "0")) {
                    ToastUtil.showToast(getString(R.string.insufficient_current_balance_hint_msg));
                    return;
                }
                if (null == selectedBank) return;
                if (BigDecimalUtils.isGreaterOrEqual(availableBalance, moneyEt.getText().toString())) {
                    submitWithdraw();
                } else {
                    ToastUtil.showToast(getString(R.string.insufficient_current_balance_hint_msg));
                }
            }
        });
        // Anchored to the bottom of allLayout, which must already be bound and attached.
        keyboardPopup.showAtLocation(allLayout, Gravity.BOTTOM, 0, 0);
    }
}
