/*
 * Runs the reset-password screen, which serves as forget, set or update password depending on
 * forgetType. The user enters an 11-digit phone, requests an SMS code, types the code and a new
 * password, then submits. getVerifyCode stores the returned CodeBean, whose uuid newResetPWD must
 * send with the reset, so the reset is refused until a code has been fetched. The text watchers
 * keep the clear icons and the next button in step with the three inputs. A 60-second countdown on
 * the get-code label blocks repeated requests, and both setTimerFinish and onDestroy cancel it.
 */
package com.example.rczyclientapp.main;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorlavel.wzlibrary.utils.ToastUtil;

import com.example.rczyclientapp.api.ApiCallback;
import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.model.AccountChangedEvent;
import com.example.rczyclientapp.model.BaseModel;
import com.example.rczyclientapp.model.CodeBean;
import com.example.rczyclientapp.model.CodeResp;
import com.example.rczyclientapp.model.LoginParam;
import com.example.rczyclientapp.utils.AppConstants;
import com.example.rczyclientapp.utils.CodeCountDownTimer;
import com.example.rczyclientapp.utils.ColorUtils;
import com.example.rczyclientapp.utils.HidePasswordTransformation;
import com.example.rczyclientapp.utils.PasswordEncryptor;
import com.example.rczyclientapp.utils.StringUtil;
import com.example.rczyclientapp.view.SeparatorPhoneEditView;
import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 忘记密码界面
 */

public class ForgetPsdActivity extends BaseCompatActivity {

    /**
     * Intent extra keys shared by start and initView; the forgetType extra defaults to 0 when
     * absent.
     */
    public static String PHONE_EXTRA = "phone";
    public static String FORGET_TYPE_EXTRA = "forgetType";
    public TitleBar titleBar;
    public SeparatorPhoneEditView mobileEt;//手机号
    public EditText codeEt;//验证码
    public TextView getcodeTv;
    public EditText psdEt;//密码
    public ImageView eyeIv;
    public TextView nextBtn;

    public ImageView clearIv;
    public ImageView clearCodeIv;
    public ImageView clearPsdIv;
    /**
     * Null until a send-code call succeeds. Its uuid ties the reset request to that code.
     */
    public CodeBean codeBean; //验证码信息
    public CodeCountDownTimer countDownTimer;
    /**
     * True means the password is masked. Each eye tap flips it together with the icon.
     */
    public boolean eyeStatus = true;//是否隐藏状态
    /**
     * Expected values are 1, 2 or 3. Any other value, such as the default 0, leaves the title bar
     * unchanged and posts no event after a reset.
     */
    public int forgetType;

    /**
     * Opens the screen. The phone, when non-empty, is pre-filled and locked. forgetType picks the
     * title and decides whether an AccountChangedEvent is posted after a successful reset.
     */
    public static void start(Activity context, String phone,int forgetType) {
        Intent intent = new Intent(context, ForgetPsdActivity.class);
        intent.putExtra(PHONE_EXTRA, phone);
        intent.putExtra(FORGET_TYPE_EXTRA, forgetType);
        context.startActivity(intent);

    }

    @Override
    public int initLayout() {
        return R.layout.activity_forget_psd;
    }

    @Override
    public void initData() {
        addTextChange(mobileEt);
        addTextChange(codeEt);
        addTextChange(psdEt);
    }

    @Override
    public void initView() {
        String phone = getIntent().getStringExtra(PHONE_EXTRA);
        forgetType = getIntent().getIntExtra(FORGET_TYPE_EXTRA,0);
        if(forgetType==1){
            titleBar.setTitle(getString(R.string.activity_title_forget));
        }else if(forgetType==2){
            titleBar.setTitle(getString(R.string.activity_title_set));
        }else if(forgetType==3){
            titleBar.setTitle(getString(R.string.activity_title_update));
        }
        
        // Only a non-empty phone locks the field. With a null or empty extra the user types the
        // number freely.
        if (!TextUtils.isEmpty(phone)) {
            mobileEt.setText(phone);
            mobileEt.setEnabled(false);
        }
        //默认“密文”显示
        psdEt.setTransformationMethod(new HidePasswordTransformation());

        closeActivity(titleBar);
    }


    /**
     * Receives the debounced clicks wired up by ForgetPsdActivity_ViewBinding for the six bound
     * views.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_code:
                getVerifyCode();
                break;
            case R.id.next_btn:
                newResetPWD();
                break;
            case R.id.eye_iv:
                //小眼睛显示隐藏密码
                if (eyeStatus) {
                    //显示密码
                    psdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeIv.setImageResource(R.mipmap.eye_hide_icon);
                    eyeStatus = false;
                } else {
                    //隐藏密码
                    psdEt.setTransformationMethod(new HidePasswordTransformation());
                    eyeIv.setImageResource(R.mipmap.eye_visible_icon);
                    eyeStatus = true;
                }
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the current text.
                psdEt.setSelection(psdEt.getText().toString().length());
                break;
            case R.id.clear_iv:
                mobileEt.setText("");
                // Clearing a field re-checks whether next may stay enabled.
                setNextButtonStatus();
                break;
            case R.id.clear_code_iv:
                codeEt.setText("");
                setNextButtonStatus();
                break;
            case R.id.clear_psd_iv:
                psdEt.setText("");
                setNextButtonStatus();
                break;
        }
    }

    //添加输入框监听
    public final void addTextChange(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The phone clear icon follows typing only for type 1. For other types its
                // visibility is left as the layout set it.
                if (forgetType==1){
                    clearIv.setVisibility(mobileEt.getPhoneCode().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                }

                clearCodeIv.setVisibility(codeEt.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                clearPsdIv.setVisibility(psdEt.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                setNextButtonStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Enables next only when the phone has exactly 11 digits and code and password are non-empty.
     * A 10-digit phone leaves it disabled at alpha 0.4. Password length is checked later, in
     * newResetPWD.
     */
    public final void setNextButtonStatus() {
        if (mobileEt.getPhoneCode().length() == 11 && codeEt.getText().toString().length() > 0 && psdEt.getText().toString().length() > 0) {
            nextBtn.setEnabled(true);
            nextBtn.setAlpha(1);
        } else {
            nextBtn.setEnabled(false);
            nextBtn.setAlpha(0.4f);
        }
    }


    /**
     * Restores the get-code label to a tappable resend state and drops the timer, so onDestroy
     * finds nothing left to cancel.
     */
    public final void setTimerFinish() {
        getcodeTv.setEnabled(true);
        getcodeTv.setClickable(true);
        getcodeTv.setTextColor(ColorUtils.getColor(R.color.remind2_bg_color));
        getcodeTv.setText(R.string.resend_code_str);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    //获取验证码
    public final void getVerifyCode() {
        String phone = mobileEt.getPhoneCode();
        // The same 11-digit rule as the next button. Shorter or longer input gets a toast and no
        // request.
        if (phone.length() != 11) {
            ToastUtil.showToast("请输入正确的手机号");
            return;
        }
        showLoading();
        CodeResp codeResp = new CodeResp();
        codeResp.userPhone = phone;
        codeResp.codeType = AppConstants.codeTypes[2];

        getRepository().sendCode(codeResp).enqueue(new ApiCallback<BaseModel<CodeBean>>(this) {
            @Override
            public void onSuccess(Call<BaseModel<CodeBean>> call, Response<BaseModel<CodeBean>> response) {
                // A non-2xx HTTP response falls through silently. The loading dialog is still
                // dismissed in onFinish.
                if (response.isSuccessful()) {
                    if (response.body().success) {
                        codeBean = response.body().data;
                        showToast(StringUtil.getString(R.string.hint_send_code_msg));
                        // The countdown starts only after the server reports success, so a failed
                        // send leaves the label tappable.
                        startCountDownTimer();
                    } else {
                        showToast(response.body().message);
                    }
                }
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }
        });
    }

    //开启验证码倒计时
    public final void startCountDownTimer() {
        // Runs 60000 ms in steps of 1000 ms. At 42500 ms left the label shows 42, because integer
        // division drops the fraction.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000, new CodeCountDownTimer.CountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Disabling on every tick keeps the label locked for the whole countdown, until
                // setTimerFinish unlocks it.
                getcodeTv.setEnabled(false);
                getcodeTv.setClickable(false);
                getcodeTv.setTextColor(ColorUtils.getColor(R.color.text4_color));
                getcodeTv.setText(StringUtil.getString(R.string.code_time_str, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                setTimerFinish();
            }
        });
        countDownTimer.start();
    }

    //调用重置密码接口
    public final void newResetPWD() {
        // Guards run in this order: code first, then password length. An empty password with no
        // code fetched reports the missing code.
        if (codeBean == null) {
            ToastUtil.showToast("请先获取验证码");
            return;
        }
        // The 8-character minimum counts the trimmed text, the value encrypted below.
        if (psdEt.getText().toString().trim().length() < 8) {
            ToastUtil.showToast("密码长度不能小于8位");
            return;
        }
        String phone = mobileEt.getPhoneCode();
        LoginParam resetModel = new LoginParam();
        // The code is sent as typed, with no trimming, unlike the password.
        resetModel.code = codeEt.getText().toString();
        resetModel.userPhone = phone;
        // The password is encrypted with passwordKey before it goes into the request.
        resetModel.password = PasswordEncryptor.encrypt(AppConstants.passwordKey, psdEt.getText().toString().trim());
        // Sends the uuid from the most recent successful getVerifyCode call.
        resetModel.uuid = codeBean.uuid;
        showLoading();
        getRepository().resetPassword(resetModel).enqueue(new ApiCallback<BaseModel>(this) {
            @Override
            public void onSuccess(Call<BaseModel> call, Response<BaseModel> response) {
                if (response.body().success) {
                    // Types 2 and 3 also post AccountChangedEvent before closing. Type 1 only closes.
                    if(forgetType==2||forgetType==3){
                        EventBus.getDefault().post(new AccountChangedEvent());
                    }
                    // Closes the screen only on success. On failure the server message is shown
                    // and the inputs are kept for another try.
                    finish();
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
        super.onDestroy();
        // Cancels a countdown still running when the screen is destroyed, before the reference is
        // dropped.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
