/*
 * Drives a phone-number sign-in screen that works in one of two roles chosen by the isLoginKey
 * extra: login (by SMS code or by password) or registration. The three TextWatchers and the mode,
 * clear and toggle clicks all end in updateLoginButton, which enables the main button only when
 * the inputs suit the current role and loginMode. A code request stores the returned CodeBean and
 * starts a 60-second countdown on the code button. Code login and registration refuse to run until
 * that CodeBean exists, because its uuid is sent with the code. A successful login saves the
 * LoginData and opens MainActivity in a cleared task.
 */
package com.example.rczyclientapp.main;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import cn.lorlavel.wzlibrary.api.ErrorUtil;
import cn.lorlavel.wzlibrary.utils.ToastUtil;

import com.example.rczyclientapp.MainActivity;
import com.example.rczyclientapp.api.ApiCallback;
import com.example.rczyclientapp.api.AppConfig;
import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.dialog.AgreementDialog;
import com.example.rczyclientapp.dialog.AgreementManager;
import com.example.rczyclientapp.model.AccountChangedEvent;
import com.example.rczyclientapp.model.BaseModel;
import com.example.rczyclientapp.model.CodeBean;
import com.example.rczyclientapp.model.CodeResp;
import com.example.rczyclientapp.model.LoginData;
import com.example.rczyclientapp.model.LoginParam;
import com.example.rczyclientapp.model.PricityBean;
import com.example.rczyclientapp.model.RefreshEvent;
import com.example.rczyclientapp.model.SafeFreshEvent;
import com.example.rczyclientapp.utils.AppConstants;
import com.example.rczyclientapp.utils.CodeCountDownTimer;
import com.example.rczyclientapp.utils.ColorUtils;
import com.example.rczyclientapp.utils.HidePasswordTransformation;
import com.example.rczyclientapp.utils.IntentHelper;
import com.example.rczyclientapp.utils.LoginDataSaver;
import com.example.rczyclientapp.utils.PasswordEncryptor;
import com.example.rczyclientapp.utils.StringUtil;
import com.example.rczyclientapp.view.SeparatorPhoneEditView;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseCompatActivity {

    public TextView loginBtn;//登录按钮
    public SeparatorPhoneEditView phonEt;//手机号码
    public EditText codeEt;//验证码编辑框
    public TextView codeTv;//验证码view
    public CheckBox checkBox;//同意协议
    public TextView pricityTv;//用户协议

    public TextView helloTv;//你好或者欢迎注册
    /**
     * True for the login role and false for registration; initView reads it from the intent and
     * defaults to true when the extra is absent.
     */
    public boolean isLoginPage;
    public TitleBar titleBar;
    public TextView loginTypeTv;//密码登录
    /**
     * Intent extra key that startLogin writes and initView reads to pick the role.
     */
    public static String isLoginKey="isLogin";

    /**
     * Starts at 0 as the int default and changes only through the psd_login_tv click; onClick and
     * updateLoginButton consult it only on the login page.
     */
    public int loginMode;//0 ： 验证码登录，1 ： 密码登录
    public RelativeLayout registerRl;//注册
    public FrameLayout psdFl;
    public FrameLayout codeFl;
    public EditText psdEt;//密码登录的时候，密码框
    public ImageView eyeIv;//密码眼睛
    /**
     * Kept in step with psdEt's transformation: initView installs the hiding transformation, which
     * matches this initial true.
     */
    public boolean passwordHidden = true;//密码是否隐藏
    public ImageView clearIv;//清空手机号的icon
    public ImageView clearCodeIv;//清空验证码
    public ImageView clearPsdIv;//清空密码
    @Override
    public int initLayout() {
        return R.layout.activity_login;
    }

    /**
     * Null until a send-code request succeeds. Its uuid must go out with the typed code in
     * loginWithCode and registerAndLogin, and a later successful request replaces it.
     */
    public CodeBean codeBean;
    @Override
    public void initData() {
        // Reads phonEt.getPhoneCode() rather than the CharSequence argument, so the clear icon and
        // button react to the same value that the checks and requests use.
        phonEt.addTextChangedListener(new TextWatcher() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearIv.setVisibility(phonEt.getPhoneCode().length()>0?View.VISIBLE:View.INVISIBLE);
                updateLoginButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each watcher shows its clear icon only while its field is non-empty and re-evaluates the
        // button after every edit, so the button state follows the inputs.
        codeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearCodeIv.setVisibility(codeEt.getText().toString().length()>0?View.VISIBLE:View.INVISIBLE);
                updateLoginButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        psdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearPsdIv.setVisibility(psdEt.getText().toString().length()>0?View.VISIBLE:View.INVISIBLE);
                updateLoginButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initView() {
        //设置不允许截屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        isLoginPage=getIntent().getBooleanExtra(isLoginKey,true);
        // The registration role reuses this layout: it relabels the main button and greeting and
        // hides the row that links to registration.
        if(!isLoginPage){
            loginBtn.setText("下一步");
            helloTv.setText("欢迎注册");
            registerRl.setVisibility(View.GONE);
        }

        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
                // Opens ForgetPsdActivity with a null second argument and 1. The right title only
                // holds text in password mode, where onClick sets it.
                ForgetPsdActivity.start(LoginActivity.this,null,1);
            }

            @Override
            public void onTitleClick(View v) {

            }
        });

        // The password starts hidden, which agrees with passwordHidden being true at construction.
        psdEt.setTransformationMethod(new HidePasswordTransformation());
    }

    /**
     * Single click handler for every view that LoginActivity_ViewBinding wires up; it branches on
     * the view id.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.login_btn://登录
                // On the registration page the main button always registers, whatever loginMode
                // holds; on the login page loginMode chooses between code and password login.
                if(isLoginPage){
                    if(loginMode==0){
                        loginWithCode();//验证码登录
                    }else{
                        loginWithPassword();//密码登录
                    }
                }else{
                    registerAndLogin();//注册
                }
                break;
            case R.id.get_code://获取验证码
                requestCode();
                break;
            case R.id.priciry_tv://查看用户协议
                showAgreements();
                break;
            case R.id.privity_hint_tv:
            // Both hint texts toggle the agreement box, so tapping the label behaves like tapping
            // the box.
            case R.id.hint_tv://切换是否同意协议
                checkBox.setChecked(!checkBox.isChecked());
                break;
            case R.id.psd_login_tv:
                // Swaps which input panel is visible and flips loginMode. updateLoginButton must
                // run afterward because the enabling rule differs between the two modes.
                if(loginMode==0){
                    loginTypeTv.setText("验证码登录");
                    titleBar.setRightTitle("忘记密码？");
                    psdFl.setVisibility(View.VISIBLE);
                    codeFl.setVisibility(View.GONE);
                    loginMode=1;
                }else{
                    titleBar.setRightTitle("");
                    loginTypeTv.setText("密码登录");
                    psdFl.setVisibility(View.GONE);
                    codeFl.setVisibility(View.VISIBLE);
                    loginMode=0;
                }
                updateLoginButton();
                break;
            case R.id.eye_iv:
                //点击眼睛
                if(passwordHidden){
                    psdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeIv.setImageResource(R.mipmap.eye_hide_icon);
                    passwordHidden=false;
                }else{
                    psdEt.setTransformationMethod(new HidePasswordTransformation());
                    eyeIv.setImageResource(R.mipmap.eye_visible_icon);
                    passwordHidden=true;
                }
                // Puts the cursor back at the end of the password after the transformation swap.
                psdEt.setSelection(psdEt.getText().toString().length());
                break;
            case R.id.register_tv://注册
                // Relaunches this screen in the registration role and finishes the current one, so
                // the two roles never stack.
                LoginActivity.startLogin(this,false);
                finish();
                break;
            case R.id.clear_iv:
                // Clearing fires the phone watcher as well. The explicit update repeats that
                // result.
                phonEt.setText("");
                updateLoginButton();
                break;
            case R.id.clear_code_iv://清空验证码
                codeEt.setText("");
                updateLoginButton();
                break;
            case R.id.clear_psd_iv://清空密码
                psdEt.setText("");
                updateLoginButton();
                break;
        }

    }

    /**
     * Computes the main button state from the current inputs. Every enabled case needs an
     * 11-character phone code. In password mode it also needs a password of at most 16 characters;
     * otherwise it needs a non-empty code. Example: login page, code mode, phone "12345678901" and
     * code "1234" gives enabled at alpha 1, while a 10-character phone gives disabled at alpha
     * 0.4.
     */
    public final void updateLoginButton(){
        //验证手机
        if(phonEt.getPhoneCode().length()>0){
            String phoneNum=phonEt.getPhoneCode();
            if(isLoginPage){//登录
                if(loginMode==1){
                    if(phoneNum.length()==11&&psdEt.getText().toString().length()<=16){
                        loginBtn.setEnabled(true);
                        loginBtn.setAlpha(1f);
                    }else{
                        loginBtn.setEnabled(false);
                        loginBtn.setAlpha(.4f);
                    }
                }else {
                    if(phoneNum.length()==11&&codeEt.getText().toString().length()>0){
                        loginBtn.setEnabled(true);
                        loginBtn.setAlpha(1f);
                    }else{
                        loginBtn.setEnabled(false);
                        loginBtn.setAlpha(.4f);
                    }
                }
            }else {//注册
                if(phoneNum.length()==11&&codeEt.getText().toString().length()>0){
                    loginBtn.setEnabled(true);
                    loginBtn.setAlpha(1f);
                }else{
                    loginBtn.setEnabled(false);
                    loginBtn.setAlpha(.4f);
                }
            }
        }else{
            loginBtn.setEnabled(false);
            loginBtn.setAlpha(.4f);
        }





    }


    /**
     * Restores the code button to a clickable "resend" state and cancels and drops any running
     * timer. The timer's own onFinish also calls this method.
     */
    public final void resetCodeButton(){
        codeTv.setEnabled(true);
        codeTv.setClickable(true);
        codeTv.setTextColor(ColorUtils.getColor(R.color.remind2_bg_color));
        codeTv.setText(R.string.resend_code_str);
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer=null;
        }
    }
    /**
     * Null whenever no countdown is running; startCountDown assigns it and resetCodeButton clears
     * it.
     */
    public CodeCountDownTimer countDownTimer;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen, so no tick reaches its views afterwards.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Asks the server to send an SMS code. It first rejects any phone code that is not exactly 11
     * characters, then sends codeTypes[0] for login or codeTypes[1] for registration. The loading
     * indicator is dismissed in onFinish. Only a successful HTTP response with success true stores
     * codeBean and starts the countdown; a false success shows the server's message.
     */
    public final void requestCode(){
        if (phonEt.getPhoneCode().length() != 11) {
            ToastUtil.showToast("请输入正确的手机号");
            return;
        }
        String phone = phonEt.getPhoneCode();
        showLoading();
        CodeResp resp = new CodeResp();
        resp.userPhone = phone;
        resp.codeType = isLoginPage ? AppConstants.codeTypes[0] : AppConstants.codeTypes[1];
        getRepository().sendCode(resp).enqueue(new ApiCallback<BaseModel<CodeBean>>(this) {
            @Override
            public void onSuccess(Call<BaseModel<CodeBean>> call, Response<BaseModel<CodeBean>> response) {
                if (response.isSuccessful()) {
                    if(response.body().success){
                        codeBean = response.body().data;
                        showToast(StringUtil.getString(R.string.hint_send_code_msg));
                        startCountDown();
                    }else{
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

    /**
     * Counts down 60000 ms in 1000 ms ticks. Each tick disables the button and shows the whole
     * seconds left, so 45000 ms remaining shows 45. When the countdown finishes, resetCodeButton
     * runs.
     */
    public final void startCountDown(){
        countDownTimer=new CodeCountDownTimer(60000,1000, new CodeCountDownTimer.CountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                codeTv.setEnabled(false);
                codeTv.setClickable(false);
                codeTv.setTextColor(ColorUtils.getColor(R.color.text4_color));
                codeTv.setText(StringUtil.getString(R.string.code_time_str,millisUntilFinished/1000));
            }

            @Override
            public void onFinish() {
                resetCodeButton();
            }
        });
        countDownTimer.start();
    }

    /**
     * 密码登录
     */
    public final void loginWithPassword(){
        String phoneNum=phonEt.getPhoneCode();
        LoginParam param = new LoginParam();
        param.userPhone = phoneNum;
        // The trimmed password is encrypted with AppConstants.passwordKey before it is sent, so
        // surrounding spaces never reach the server.
        param.password = PasswordEncryptor.encrypt(AppConstants.passwordKey,psdEt.getText().toString().trim());
        showLoading();
        // Uses a plain Retrofit Callback rather than ApiCallback, so loading is dismissed in both
        // onResponse and onFailure, and transport errors go to ErrorUtil.
        getRepository().loginByPassword(param).enqueue(new Callback<BaseModel<LoginData>>() {
            @Override
            public void onResponse(Call<BaseModel<LoginData>> call, Response<BaseModel<LoginData>> response) {
               dismissLoading();
               if(response.isSuccessful()){
                   if(response.body().success){
                        // Only a non-empty token leads on. The data is saved, and MainActivity
                        // starts in a cleared task with the device id and activityTypeKey 1. With
                        // an empty token the screen stays as it is.
                        if(!TextUtils.isEmpty(response.body().data.token)){
                            //保存用户的信息到本地
                            LoginDataSaver.save(response.body().data);
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra(IntentHelper.EXTRA_KEY, AppConfig.getInstance().getDeviceId(LoginActivity.this));
                            intent.putExtra(MainActivity.activityTypeKey,1);
                            startActivity(intent);
                            finish();
                        }
                   }else{
                       showToast(response.body().message);
                   }
               }
            }

            @Override
            public void onFailure(Call<BaseModel<LoginData>> call, Throwable t) {
                dismissLoading();
                ErrorUtil.handleError(LoginActivity.this, t);
            }
        });
    }
    /**
     * Logs in with the SMS code. The code is sent exactly as typed, unlike in registerAndLogin,
     * and its uuid comes from the last send-code response.
     */
    public final void loginWithCode() {
        if (codeBean==null) {
            showToast(getString(R.string.pls_get_code_msg));
            return;
        }

        String phoneNum=phonEt.getPhoneCode();
        LoginParam param = new LoginParam();
        param.code = codeEt.getText().toString();
        param.userPhone = phoneNum;
        param.uuid=this.codeBean.uuid;
        showLoading();
        getRepository().loginByCode(param)
                .enqueue(new ApiCallback<BaseModel<LoginData>>(this) {
                    @Override
                    public void onSuccess(Call<BaseModel<LoginData>> call, Response<BaseModel<LoginData>> response) {
                      if(response.body().success){
                          if(!TextUtils.isEmpty(response.body().data.token)){
                              //保存用户的信息到本地
                              LoginDataSaver.save(response.body().data);
                              Intent intent = new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                              intent.putExtra(IntentHelper.EXTRA_KEY, AppConfig.getInstance().getDeviceId(LoginActivity.this));
                              intent.putExtra(MainActivity.activityTypeKey,1);
                              startActivity(intent);
                              finish();
                          }
                      }else{
                          showToast(response.body().message);
                      }
                    }

                    @Override
                    public void onFinish() {
                        dismissLoading();
                    }
                });
    }

    /**
     * 注册并且登录
     */
    public final void registerAndLogin(){
        if (codeBean==null) {
            showToast(getString(R.string.pls_get_code_msg));
            return;
        }
        String phoneNum=phonEt.getPhoneCode();
        LoginParam param = new LoginParam();
        param.code=codeEt.getText().toString().replace(" ","");
        param.userPhone=phoneNum;
        param.uuid=this.codeBean.uuid;
        showLoading();
        getRepository().register(param)
                .enqueue(new ApiCallback<BaseModel<LoginData>>(this) {
                    @Override
                    public void onSuccess(Call<BaseModel<LoginData>> call, Response<BaseModel<LoginData>> response) {
                        if(response.body().success){
                            LoginDataSaver.save(response.body().data);
                            EventBus.getDefault().post(new RefreshEvent());
                            EventBus.getDefault().post(new AccountChangedEvent());
                            IntentHelper.start(LoginActivity.this, AppConfig.getInstance().getBaseUrl()+response.body().data.token,2,MainActivity.class);
                            finish();
                        }else{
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
     * Builds five titled agreement links and shows them in a dialog. The first three URLs come
     * from AppConfig and the last two are fixed. Agreeing in the dialog ticks the agreement box.
     */
    public final void showAgreements() {
        //平台隐私协议
        List<PricityBean> list = new ArrayList<>();
        list.add(new PricityBean("《平台隐私协议》", AppConfig.getInstance().getPrivacyUrl()));
        list.add(new PricityBean("《用户服务协议》", AppConfig.getInstance().getUserServiceUrl()));
        list.add(new PricityBean("《平台交易规则》", AppConfig.getInstance().getTradeRulesUrl()));
        list.add(new PricityBean("《融宝快捷支付协议》","http://docs.example/agreement/%E8%9E%8D%E5%AE%9D%E5%BF%AB%E6%8D%B7%E6%94%AF%E4%BB%98%E5%8D%8F%E8%AE%AE.html"));
        list.add(new PricityBean("《融宝支付隐私政策》","http://docs.example/agreement/%E8%9E%8D%E5%AE%9D%E6%94%AF%E4%BB%98%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96.html"));
        AgreementManager.getInstance().show(LoginActivity.this, list, new AgreementDialog.OnAgreeListener() {
            @Override
            public void onAgree() {
               checkBox.setChecked(true);
            }
        });
    }
    /**
     * @param isLogin 如果为false的话，表示跳入到注册界面
     */
    public static void startLogin(Context context, boolean isLogin) {
        // Sets only the isLoginKey extra, which initView reads.
        context.startActivity(new Intent(context, LoginActivity.class).putExtra(isLoginKey,isLogin));
    }

    /**
     * Intent extra key that startLogout writes.
     */
    public static String logoutFlagKey="logoutFlag";
    /**
     * NEW_TASK plus CLEAR_TASK makes this screen the only activity in a fresh task. isLoginKey is
     * not set, so initView falls back to the login role.
     */
    public static void startLogout(Context context, boolean isLogout) {
        context.startActivity(new Intent(context, LoginActivity.class).putExtra(logoutFlagKey,isLogout).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
    /**
     * Runs on the main thread. Clearing the code fires its watcher, which re-evaluates the button;
     * the next two lines then disable it whatever that check decided.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setSafeFresh(SafeFreshEvent event) {
        codeEt.setText("");
        loginBtn.setEnabled(false);
        loginBtn.setAlpha(.4f);
    }

}
