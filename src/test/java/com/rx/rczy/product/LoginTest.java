/*
 * Drives LoginActivity end to end under Robolectric against the backends. It tests getting a code,
 * code and password login, registration, the form rules and icons, the agreement dialog and the
 * link to the forget page. Each test reaches the login page as the app does, through MainActivity
 * with no login, then opens activities with TestSupport.Screens and waits for network answers with
 * await. setUp clears the activity stack and the saved login before each test.
 */
package com.rx.rczy.product;

import static com.rx.rczy.product.TestSupport.await;
import static com.rx.rczy.product.TestSupport.click;
import static com.rx.rczy.product.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.example.rczyclientapp.MainActivity;
import com.example.rczyclientapp.api.AppConfig;
import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.dialog.AgreementDialog;
import com.example.rczyclientapp.dialog.AgreementManager;
import com.example.rczyclientapp.main.ForgetPsdActivity;
import com.example.rczyclientapp.main.JavaScriptWebActivity;
import com.example.rczyclientapp.main.LoginActivity;
import com.example.rczyclientapp.model.AccountChangedEvent;
import com.example.rczyclientapp.model.RefreshEvent;
import com.example.rczyclientapp.utils.HidePasswordTransformation;
import com.example.rczyclientapp.utils.IntentHelper;
import com.example.rczyclientapp.utils.LoginDataSaver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backends;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static final String PHONE = "13800138000";
    Backends b;
    final TestSupport.Screens screens = new TestSupport.Screens();

    @Before
    public void setUp() throws Exception {
        b = Backends.start();
        BaseCompatActivity.ActivityStack.activities.clear();
        LoginDataSaver.clear(RuntimeEnvironment.getApplication());
        // A fixed ANDROID_ID, so the device extra MainActivity gets after a login is known.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
    }

    @After
    public void tearDown() throws Exception {
        screens.destroyAll();
        b.shutdown();
    }

    /** The "no login" path of MainActivity opens the login page, which opens nothing by itself. */
    LoginActivity fromMain() {
        MainActivity main = screens.open(MainActivity.class, null);
        assertTrue(main.isFinishing());
        LoginActivity login = screens.open(LoginActivity.class, next(main, LoginActivity.class));
        // Login must not start anything by itself, so the next intent a test reads comes from the
        // action under test.
        assertNull(shadowOf(login).getNextStartedActivity());
        return login;
    }

    /**
     * Types the phone, taps get-code and blocks until the answer sets codeBean. The phone must
     * belong to a user, or the answer is a toast and this never returns.
     */
    void sendCode(LoginActivity a, String phone) {
        a.phonEt.setText(phone);
        click(a.codeTv);
        await(() -> a.codeBean != null);
    }

    /** MainActivity opened as a new task with the device id and type 1, after the login was saved. */
    void assertLoggedIn(LoginActivity a) {
        // The saved token must match the one the backend holds for the user, and the phone must
        // still be there after the saved data is reloaded.
        assertEquals(b.app.user(PHONE).token, LoginDataSaver.getToken());
        LoginDataSaver.refresh();
        assertEquals(PHONE, LoginDataSaver.get().userPhone);
        Intent main = next(a, MainActivity.class);
        // Here all flags are compared exactly, not through a mask.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertEquals("dev-1", main.getStringExtra(IntentHelper.EXTRA_KEY));
        assertEquals(1, main.getIntExtra(MainActivity.activityTypeKey, 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void getCodeChecksPhoneThenCountsDown() {
        LoginActivity a = fromMain();
        // A ten-digit phone is rejected locally, so no request is recorded at all.
        a.phonEt.setText("1380013800");
        click(a.codeTv);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(b.app.paths().isEmpty());

        a.phonEt.setText(PHONE);
        click(a.codeTv);
        // An unregistered phone costs one request and gives an error toast. It leaves codeBean
        // null and the button text unchanged.
        await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, b.app.paths().size());
        assertNull(a.codeBean);
        assertEquals("获取验证码", a.codeTv.getText().toString());

        b.app.addUser(PHONE, null);
        sendCode(a, PHONE);
        // Login asks for a code with type 1; registration, below, asks with type 2.
        assertTrue(b.app.lastBody("app/sms/sendCode").contains("\"codeType\":\"1\""));
        assertEquals(a.getString(R.string.hint_send_code_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("60秒后重新获取", a.codeTv.getText().toString());
        assertFalse(a.codeTv.isEnabled());
        // The countdown drops by one per second of looper time. After the full minute it turns the
        // button back on with the resend text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重新获取", a.codeTv.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(a.getString(R.string.resend_code_str), a.codeTv.getText().toString());
        assertTrue(a.codeTv.isEnabled());
    }

    @Test
    public void codeLoginTakesOnlyTheSentCode() {
        b.app.addUser(PHONE, null);
        LoginActivity a = fromMain();
        a.phonEt.setText(PHONE);
        a.codeEt.setText("123456");
        click(a.loginBtn);
        // A typed code with no code requested is stopped before any request.
        assertEquals(a.getString(R.string.pls_get_code_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, b.app.requestCount("app/user/loginByCode"));

        sendCode(a, PHONE);
        String code = b.app.codeFor(a.codeBean.uuid);
        // A six-digit code that is certain to differ from the issued one.
        a.codeEt.setText(code.equals("000000") ? "111111" : "000000");
        click(a.loginBtn);
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code saves no login and keeps the page open.
        assertNull(LoginDataSaver.getToken());
        assertFalse(a.isFinishing());

        a.codeEt.setText(code);
        click(a.loginBtn);
        await(() -> LoginDataSaver.getToken() != null);
        assertLoggedIn(a);
    }

    @Test
    public void passwordLoginSendsEncryptedPassword() {
        b.app.addUser(PHONE, "secret123");
        LoginActivity a = fromMain();
        click(a.findViewById(R.id.psd_login_tv));
        assertEquals("验证码登录", a.loginTypeTv.getText().toString());
        assertEquals("忘记密码？", a.titleBar.getRightView().getText().toString());
        assertEquals(View.VISIBLE, a.psdFl.getVisibility());
        assertEquals(View.GONE, a.codeFl.getVisibility());
        a.phonEt.setText(PHONE);

        // Points the API at an address where the request fails, which gives the network error
        // toast. The real URL is restored for the next step.
        System.setProperty("rczy.api.url", "http://127.0.0.1:1/");
        a.psdEt.setText("secret123");
        click(a.loginBtn);
        await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("rczy.api.url", b.app.url());

        a.psdEt.setText("secret124");
        click(a.loginBtn);
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The password is not sent as plain text, so the wrong one never appears in the request
        // body.
        assertFalse(b.app.lastBody("app/user/loginByPassword").contains("secret124"));

        // The padded correct password still logs in, so the surrounding spaces are trimmed before
        // it is sent.
        a.psdEt.setText(" secret123 ");
        click(a.loginBtn);
        await(() -> LoginDataSaver.getToken() != null);
        assertLoggedIn(a);
    }

    /**
     * Records RefreshEvent and AccountChangedEvent posts in the order they arrive.
     */
    public static class Events {
        public final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(RefreshEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(AccountChangedEvent e) {
            got.add(e);
        }
    }

    @Test
    public void registerCreatesUserAndOpensHome() {
        LoginActivity login = fromMain();
        // Register restarts the login page in registration mode and finishes the current one.
        click(login.findViewById(R.id.register_tv));
        assertTrue(login.isFinishing());
        LoginActivity a = screens.open(LoginActivity.class, next(login, LoginActivity.class));
        assertEquals("下一步", a.loginBtn.getText().toString());
        assertEquals("欢迎注册", a.helloTv.getText().toString());
        // Registration hides the register row and changes the button and greeting texts.
        assertEquals(View.GONE, a.registerRl.getVisibility());

        sendCode(a, PHONE);
        assertTrue(b.app.lastBody("app/sms/sendCode").contains("\"codeType\":\"2\""));
        a.codeEt.setText(b.app.codeFor(a.codeBean.uuid));
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            click(a.loginBtn);
            await(() -> LoginDataSaver.getToken() != null);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        String token = b.app.user(PHONE).token;
        assertEquals(token, LoginDataSaver.getToken());
        // Registering posts RefreshEvent and then AccountChangedEvent, exactly once each.
        assertEquals(2, events.got.size());
        assertTrue(events.got.get(0) instanceof RefreshEvent);
        assertTrue(events.got.get(1) instanceof AccountChangedEvent);
        Intent main = next(a, MainActivity.class);
        // After registering, MainActivity gets the base URL plus the token, with type 2. A login
        // instead passes the device id with type 1.
        assertEquals(AppConfig.getInstance().getBaseUrl() + token, main.getStringExtra(IntentHelper.EXTRA_KEY));
        assertEquals(2, main.getIntExtra(MainActivity.activityTypeKey, 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void formRulesIconsAndPhoneGroups() {
        LoginActivity a = fromMain();
        a.phonEt.setText(PHONE);
        // Eleven typed digits show up grouped, while getPhoneCode gives them back bare.
        assertEquals("138 0013 8000", a.phonEt.getText().toString());
        assertEquals(PHONE, a.phonEt.getPhoneCode());
        assertEquals(View.VISIBLE, a.clearIv.getVisibility());
        assertFalse(a.loginBtn.isEnabled());
        assertEquals(.4f, a.loginBtn.getAlpha(), 0);
        // A valid phone and any non-empty code enable the button; even one digit is enough.
        a.codeEt.setText("1");
        assertTrue(a.loginBtn.isEnabled());
        assertEquals(1f, a.loginBtn.getAlpha(), 0);
        assertEquals(View.VISIBLE, a.clearCodeIv.getVisibility());
        click(a.clearCodeIv);
        assertEquals("", a.codeEt.getText().toString());
        // The clear icon becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, a.clearCodeIv.getVisibility());
        assertFalse(a.loginBtn.isEnabled());

        click(a.findViewById(R.id.psd_login_tv));
        // Switching to password mode enables the button with the valid phone already typed.
        assertTrue(a.loginBtn.isEnabled());
        a.psdEt.setText("pw");
        assertEquals(View.VISIBLE, a.clearPsdIv.getVisibility());
        assertTrue(a.psdEt.getTransformationMethod() instanceof HidePasswordTransformation);
        click(a.eyeIv);
        assertTrue(a.psdEt.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        // Plain text shows the hide icon and keeps the cursor at the end of "pw", index 2.
        assertEquals(R.mipmap.eye_hide_icon, shadowOf(a.eyeIv.getDrawable()).getCreatedFromResId());
        assertEquals(2, a.psdEt.getSelectionEnd());
        click(a.eyeIv);
        assertTrue(a.psdEt.getTransformationMethod() instanceof HidePasswordTransformation);
        assertEquals(R.mipmap.eye_visible_icon, shadowOf(a.eyeIv.getDrawable()).getCreatedFromResId());
        click(a.clearPsdIv);
        assertEquals("", a.psdEt.getText().toString());
        // A ten-digit phone disables the button in password mode too.
        a.phonEt.setText("1380013800");
        assertFalse(a.loginBtn.isEnabled());

        click(a.findViewById(R.id.psd_login_tv));
        assertEquals("密码登录", a.loginTypeTv.getText().toString());
        // Back in code mode, the forget link on the title bar is hidden.
        assertEquals(View.GONE, a.titleBar.getRightView().getVisibility());
        assertEquals(View.VISIBLE, a.codeFl.getVisibility());
        click(a.clearIv);
        assertEquals("", a.phonEt.getPhoneCode());
        assertEquals(View.INVISIBLE, a.clearIv.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void agreementsOpenTheirPagesAndAgreeChecks() {
        LoginActivity a = fromMain();
        // on the default 320 dp screen the row's texts wrap as whole lines
        for (int id : new int[]{R.id.hint_tv, R.id.priciry_tv, R.id.privity_hint_tv}) {
            assertEquals(1, ((TextView) a.findViewById(id)).getLineCount());
        }
        // Tapping the hint text toggles the checkbox on, and tapping the other hint toggles it
        // back off.
        click(a.findViewById(R.id.hint_tv));
        assertTrue(a.checkBox.isChecked());
        click(a.findViewById(R.id.privity_hint_tv));
        assertFalse(a.checkBox.isChecked());

        click(a.pricityTv);
        AgreementDialog dialog = AgreementManager.getInstance().dialog;
        assertTrue(dialog.isShowing());
        // The agreement list has five rows. Row 1 is the user service agreement, and tapping it
        // opens its page titled without the brackets.
        assertEquals(5, dialog.listLl.getChildCount());
        assertEquals("《用户服务协议》", ((TextView) dialog.listLl.getChildAt(1)).getText().toString());
        click(dialog.listLl.getChildAt(1));
        Intent page = next(a, JavaScriptWebActivity.class);
        assertEquals(AppConfig.getInstance().getUserServiceUrl(), page.getStringExtra(JavaScriptWebActivity.KEY_URL));
        assertEquals("用户服务协议", page.getStringExtra(JavaScriptWebActivity.KEY_TITLE));
        // Agreeing in the dialog closes it and ticks the checkbox.
        click(dialog.agreeTv);
        assertFalse(dialog.isShowing());
        assertTrue(a.checkBox.isChecked());
    }

    @Test
    public void titleBarRightOpensForgetPassword() {
        LoginActivity a = fromMain();
        click(a.findViewById(R.id.psd_login_tv));
        // The forget link shows only in password mode, so the mode is switched first. The link
        // opens the forget page with type 1.
        click(a.titleBar.getRightView());
        Intent forget = next(a, ForgetPsdActivity.class);
        assertEquals(1, forget.getIntExtra(ForgetPsdActivity.FORGET_TYPE_EXTRA, 0));
        assertEquals("忘记密码", screens.open(ForgetPsdActivity.class, forget).titleBar.getTitleView().getText().toString());
    }
}
