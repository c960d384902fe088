/*
 * Lets the user change or reset the payment password and turn password-free payment on or off.
 * Each password row requests a URL from the repository and opens it in MyWebViewActivity. The
 * switch asks the server either to enable the feature, which opens a web page from the returned
 * data, or to disable it. Every onResume reloads the status from the server and sets the switch
 * from it, so a change made in the web page shows up on return. The activity registers with
 * EventBus in initView and unregisters in onDestroy, and it finishes on any PaySuccessEvent.
 */
package com.example.rczyclientapp.module.account;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.example.rczyclientapp.api.ApiCallback;
import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.main.MyWebViewActivity;
import com.example.rczyclientapp.model.BaseModel;
import com.example.rczyclientapp.model.CheckMiccBean;
import com.example.rczyclientapp.model.CommonResponse;
import com.example.rczyclientapp.model.PaySuccessEvent;
import com.example.rczyclientapp.utils.AppConstants;
import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import cn.lorlavel.wzlibrary.utils.ClickUtils;
import cn.lorlavel.wzlibrary.utils.ToastUtil;

public class PaySettingActivity extends BaseCompatActivity {

    public TitleBar mTitleBar;
    public LinearLayout updatePsdll;
    public LinearLayout forgetPsdll;
    public Switch itemSwitch;

    /**
     * Named OnClick with a capital O; the binding class calls it for all three views, so a rename
     * must change both. Fast repeat taps are ignored.
     */
    public void OnClick(View view) {
        if (ClickUtils.isFastClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.update_psd_ll:
                updatePassword();
                break;
            case R.id.forget_psd_ll:
                forgetPassword();
                break;
            case R.id.item_switch:
                // revert the automatic toggle; the server response decides the final state
                itemSwitch.setChecked(!itemSwitch.isChecked());
                // After the revert, a checked switch means the feature was on before the tap, so
                // it is disabled. For example, tapping a switch that shows on toggles it to off;
                // the revert turns it back on, isChecked is true, and disableMiccPay runs.
                if(itemSwitch.isChecked()){
                    disableMiccPay();
                }else{
                    enableMiccPay();
                }
                break;
        }
    }

    /**
     * No loading indicator is shown. On success the returned data opens as a MICCPAY web page, and
     * the switch keeps its state until onResume reloads the status.
     */
    public final void enableMiccPay() {
        getRepository().openMiccPay().enqueue(new ApiCallback<CommonResponse>(this) {
            @Override
            public void onSuccess(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.body().success) {
                    //开通 免密支付

                    MyWebViewActivity.start(PaySettingActivity.this, response.body().data, AppConstants.WebPageType.MICCPAY);
                } else {
                    ToastUtil.showToast(response.body().message);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        // Paired with the unregister in onDestroy; payPsdEvent is delivered only while the
        // activity is registered.
        EventBus.getDefault().register(this);
        mTitleBar.setTitle(R.string.set_pay_str);
        closeActivity(mTitleBar);

        // Both rows contain an item_tv child, so each label is looked up inside its own row to get
        // the right one.
        TextView updatePsdTv = updatePsdll.findViewById(R.id.item_tv);
        TextView forgetPsdTv = forgetPsdll.findViewById(R.id.item_tv);
        updatePsdTv.setText(R.string.update_psd_msg);
        forgetPsdTv.setText(R.string.forget_psd_msg);


    }

    @Override
    public int initLayout() {
        return R.layout.activity_pay_setting;
    }

    /**
     * Same flow as forgetPassword: show loading, request a URL, open it with the page type on
     * success, toast the message otherwise, and dismiss loading in onFinish either way.
     */
    public final void updatePassword() {
        showLoading();
        getRepository().getUpdatePasswordUrl().enqueue(new ApiCallback<CommonResponse>(this) {
            @Override
            public void onSuccess(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.body().success) {
                    MyWebViewActivity.start(PaySettingActivity.this, response.body().data, AppConstants.WebPageType.UPDATE);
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

    public final void forgetPassword() {
        showLoading();
        getRepository().getForgetPasswordUrl().enqueue(new ApiCallback<CommonResponse>(this) {
            @Override
            public void onSuccess(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.body().success) {
                    MyWebViewActivity.start(PaySettingActivity.this, response.body().data, AppConstants.WebPageType.FORGET);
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

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMiccStatus();
    }

    public final void disableMiccPay(){
        getRepository().closeMiccPay().enqueue(new ApiCallback<CommonResponse>(this) {
            @Override
            public void onSuccess(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.body().success) {
                    // Only the disable path sets the switch directly; the enable path depends on
                    // the status reload in onResume.
                    itemSwitch.setChecked(false);
                    ToastUtil.showToast(getString(R.string.successful_operation_str));
                } else {
                    ToastUtil.showToast(response.body().message);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 查询 小额免密状态
     */
    public final void loadMiccStatus() {
        getRepository().checkMiccStatus().enqueue(new ApiCallback<BaseModel<CheckMiccBean>>(this) {
            @Override
            public void onSuccess(Call<BaseModel<CheckMiccBean>> call, Response<BaseModel<CheckMiccBean>> response) {
                if (response.body().success) {
                    if (response.body().data == null) {
                        return;
                    }
                    // Status "1" checks the switch and "2" unchecks it. Any other status, or null
                    // data, leaves the switch as it is, while a failed response unchecks it.
                    if ("1".equals(response.body().data.status)) {
                        //已开通
                        itemSwitch.setChecked(true);
                    } else if ("2".equals(response.body().data.status)) {
                        //已关闭
                        itemSwitch.setChecked(false);
                    }
                } else {
                    itemSwitch.setChecked(false);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Delivered on the main thread whatever thread posted the event, so finish runs on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payPsdEvent(PaySuccessEvent event){
        finish();
    }
}
