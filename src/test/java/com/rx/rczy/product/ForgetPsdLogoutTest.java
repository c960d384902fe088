/*
 * Drives the reset-password page and the logout paths end to end under Robolectric against the
 * backends. Each test opens real activities through TestSupport.Screens, types and clicks, waits
 * for asynchronous answers with await, and checks both the UI and what the backend app recorded.
 * setUp gives every test a fresh EventBus, an empty activity stack, no saved login and one user
 * with a known password. tearDown destroys the opened screens and stops the backends.
 */
package com.rx.rczy.product;

import static com.rx.rczy.product.TestSupport.await;
import static com.rx.rczy.product.TestSupport.click;
import static com.rx.rczy.product.TestSupport.idle;
import static com.rx.rczy.product.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;

import com.example.rczyclientapp.MainActivity;
import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.main.ForgetPsdActivity;
import com.example.rczyclientapp.main.LoginActivity;
import com.example.rczyclientapp.main.MyWebViewActivity;
import com.example.rczyclientapp.model.AccountChangedEvent;
import com.example.rczyclientapp.model.LoginData;
import com.example.rczyclientapp.model.LogoutEvent;
import com.example.rczyclientapp.model.NotificationEvent;
import com.example.rczyclientapp.model.SafeFreshEvent;
import com.example.rczyclientapp.module.account.PaySettingActivity;
import com.example.rczyclientapp.utils.AppConstants;
import com.example.rczyclientapp.utils.LoginDataSaver;
import com.example.rczyclientapp.utils.NotificationCodes;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backends;

@RunWith(RobolectricTestRunner.class)
public class ForgetPsdLogoutTest {
    static final String PHONE = "13800138000";
    /** Each page registered opens the login page: each in a new, cleared task, so one is left. */
    static final int NEW_CLEARED_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    Backends b;
    final TestSupport.Screens screens = new TestSupport.Screens();

    @Before
    public void setUp() throws Exception {
        b = Backends.start();
        // a page another test left registered would take part in the logouts: start a fresh bus
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The activity stack is static and would otherwise keep pages from earlier tests.
        BaseCompatActivity.ActivityStack.activities.clear();
        LoginDataSaver.clear(RuntimeEnvironment.getApplication());
        // Every test starts with this user, so a reset can be checked by comparing the stored
        // password with the old one.
        b.app.addUser(PHONE, "oldpass12");
    }

    @After
    public void tearDown() throws Exception {
        screens.destroyAll();
        b.shutdown();
    }

    /**
     * Starts the page as the app does, then builds the activity from the intent that start queued
     * on the caller. As the title asserts show, type 1 opens forget mode, 2 set mode and 3 update
     * mode.
     */
    ForgetPsdActivity forget(Activity from, String phone, int type) {
        ForgetPsdActivity.start(from, phone, type);
        return screens.open(ForgetPsdActivity.class, next(from, ForgetPsdActivity.class));
    }

    /**
     * The send-code request must carry the third entry of AppConstants.codeTypes. await blocks
     * until the answer has filled codeBean.
     */
    void getCode(ForgetPsdActivity f) {
        click(f.getcodeTv);
        await(() -> f.codeBean != null);
        assertTrue(b.app.lastBody("app/sms/sendCode").contains("\"codeType\":\"" + AppConstants.codeTypes[2] + "\""));
    }

    /** Logged in without the login page; MainActivity then shows the home page. */
    MainActivity loggedInMain() {
        LoginData data = new LoginData();
        // The token comes from the backend, so later authenticated calls from the home page are
        // accepted.
        data.token = b.app.issueToken(PHONE);
        data.userPhone = PHONE;
        LoginDataSaver.save(data);
        MainActivity main = screens.open(MainActivity.class, null);
        assertFalse(main.isFinishing());
        return main;
    }

    /**
     * Each given page must be finishing, and the saved login must be gone both from memory and
     * after refresh.
     */
    void assertLoggedOut(Activity... pages) {
        for (Activity page : pages) assertTrue(page.isFinishing());
        assertNull(LoginDataSaver.getToken());
        LoginDataSaver.refresh();
        assertNull(LoginDataSaver.get());
    }

    @Test
    public void resetChecksFormAndCodeThenPasswordLoginWorks() {
        LoginActivity login = screens.open(LoginActivity.class, null);
        ForgetPsdActivity f = forget(login, null, 1);
        assertEquals(f.getString(R.string.activity_title_forget), f.titleBar.getTitleView().getText().toString());
        // A ten-digit phone keeps the button disabled even with code and password filled. An alpha
        // of .4 is its disabled look.
        f.mobileEt.setText("1380013800");
        f.codeEt.setText("123456");
        f.psdEt.setText("short12");
        assertFalse(f.nextBtn.isEnabled());
        assertEquals(.4f, f.nextBtn.getAlpha(), 0);
        f.mobileEt.setText(PHONE);
        assertTrue(f.nextBtn.isEnabled());
        click(f.nextBtn);
        // A complete form with no code requested is stopped locally with a toast, before any
        // request.
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

        getCode(f);
        assertEquals("60秒后重新获取", f.getcodeTv.getText().toString());
        String code = b.app.codeFor(f.codeBean.uuid);
        f.codeEt.setText(code);
        click(f.nextBtn);
        assertEquals("密码长度不能小于8位", ShadowToast.getTextOfLatestToast());
        // With the right code but a seven-character password, the length rule stops the submit. A
        // count of zero proves nothing reached the server.
        assertEquals(0, b.app.requestCount("app/user/resetPassword"));

        f.psdEt.setText("newpass12");
        // Picks a six-digit code that is certain to differ from the issued one.
        f.codeEt.setText(code.equals("000000") ? "111111" : "000000");
        click(f.nextBtn);
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code does reach the server and is rejected there; the page stays open and the
        // password is unchanged.
        assertEquals(1, b.app.requestCount("app/user/resetPassword"));
        assertFalse(f.isFinishing());
        assertEquals("oldpass12", b.app.user(PHONE).password);

        f.codeEt.setText(code);
        click(f.nextBtn);
        await(f::isFinishing);
        assertEquals("newpass12", b.app.user(PHONE).password);

        // Switches the login page to password mode and logs in with the new password, which shows
        // the reset took effect.
        click(login.findViewById(R.id.psd_login_tv));
        login.phonEt.setText(PHONE);
        login.psdEt.setText("newpass12");
        click(login.loginBtn);
        await(() -> LoginDataSaver.getToken() != null);
        next(login, MainActivity.class);
    }

    /**
     * Counts AccountChangedEvent posts while registered on the bus.
     */
    public static class Events {
        public int accountChanged;

        @Subscribe
        public void on(AccountChangedEvent e) {
            accountChanged++;
        }
    }

    @Test
    public void setAndUpdateLockThePhoneAndPostAccountChangedEvent() {
        LoginActivity login = screens.open(LoginActivity.class, null);
        // Type 2 is checked only for its title; the page it opened is not used further.
        assertEquals(login.getString(R.string.activity_title_set),
                forget(login, PHONE, 2).titleBar.getTitleView().getText().toString());
        ForgetPsdActivity f = forget(login, PHONE, 3);
        assertEquals(f.getString(R.string.activity_title_update), f.titleBar.getTitleView().getText().toString());
        // With type 3, the given phone is shown grouped and the field cannot be edited.
        assertEquals("138 0013 8000", f.mobileEt.getText().toString());
        assertFalse(f.mobileEt.isEnabled());
        f.psdEt.setText("newpass12");
        assertEquals(View.VISIBLE, f.clearPsdIv.getVisibility());
        click(f.eyeIv);
        // The eye icon switches the password field to plain text.
        assertTrue(f.psdEt.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        getCode(f);
        f.codeEt.setText("1");
        click(f.clearCodeIv);
        // Clearing the code disables the next button again.
        assertEquals("", f.codeEt.getText().toString());
        assertFalse(f.nextBtn.isEnabled());
        f.codeEt.setText(b.app.codeFor(f.codeBean.uuid));
        Events events = new Events();
        // Registered only around the submit, so only events from this reset are counted.
        // Unregistering in finally keeps the bus free of it even if await fails.
        EventBus.getDefault().register(events);
        try {
            click(f.nextBtn);
            await(f::isFinishing);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertEquals(1, events.accountChanged);
        assertEquals("newpass12", b.app.user(PHONE).password);
    }

    @Test
    public void logoutEventClosesPagesAndOpensLogin() {
        MainActivity main = loggedInMain();
        ForgetPsdActivity f = forget(main, PHONE, 3);
        // A LogoutEvent on the bus must finish every open page, clear the login and open
        // LoginActivity from the home page.
        EventBus.getDefault().post(new LogoutEvent());
        idle();
        assertLoggedOut(main, f);
        Intent login = next(main, LoginActivity.class);
        // Only these two flag bits are compared, so other flags on the intent do not matter.
        assertEquals(NEW_CLEARED_TASK, login.getFlags() & NEW_CLEARED_TASK);
    }

    @Test
    public void logoutNotificationOnlyForTheLogoutCode() {
        MainActivity main = loggedInMain();
        // Three messages must be ignored: the logout code with an extra trailing digit, plain
        // non-JSON text and null. The page stays, the token is kept and nothing is started.
        EventBus.getDefault().post(new NotificationEvent("{\"code\":\"" + NotificationCodes.logoutCode + "0\"}"));
        EventBus.getDefault().post(new NotificationEvent("logout"));
        EventBus.getDefault().post(new NotificationEvent(null));
        idle();
        assertFalse(main.isFinishing());
        assertEquals(b.app.user(PHONE).token, LoginDataSaver.getToken());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Only the exact logout code logs out, and the login page is told so through
        // logoutFlagKey.
        EventBus.getDefault().post(new NotificationEvent("{\"code\":\"" + NotificationCodes.logoutCode + "\"}"));
        idle();
        assertLoggedOut(main);
        Intent login = next(main, LoginActivity.class);
        assertTrue(login.getBooleanExtra(LoginActivity.logoutFlagKey, false));
        assertEquals(NEW_CLEARED_TASK, login.getFlags() & NEW_CLEARED_TASK);
    }

    PaySettingActivity payPageFromHome(MainActivity main) {
        // The web page's pushView message opens the pay settings screen, the same way it does in
        // the app.
        main.webView.deliverMessage("getDataFormVue", "{\"type\":\"pushView\",\"viewName\":\"PaySettingActivity\"}", null);
        return screens.open(PaySettingActivity.class, next(main, PaySettingActivity.class));
    }

    @Test
    public void invalidTokenAnswerLogsOut() {
        MainActivity main = loggedInMain();
        // The switch turning on below is the sign that this status came back in an answer to the
        // saved token.
        b.app.setMiccStatus(PHONE, "1");
        PaySettingActivity pay = payPageFromHome(main);
        await(pay.itemSwitch::isChecked); // answered with the saved token
        assertFalse(pay.isFinishing());

        // After the token expires, the next page's request is answered as invalid. That must
        // finish the new page and log out everywhere, including the earlier pay page.
        b.app.expireToken(PHONE);
        PaySettingActivity again = payPageFromHome(main);
        await(again::isFinishing);
        assertLoggedOut(main, pay, again);
        next(main, LoginActivity.class);
    }

    @Test
    public void safeFreshClearsLoginCodeAndClosesWebPage() {
        LoginActivity login = screens.open(LoginActivity.class, null);
        login.phonEt.setText(PHONE);
        login.codeEt.setText("123456");
        assertTrue(login.loginBtn.isEnabled());
        // Opens the update-password web page on top of the login page.
        MyWebViewActivity.start(login, b.app.url() + "pay/update_password.html", AppConstants.WebPageType.UPDATE);
        MyWebViewActivity web = screens.open(MyWebViewActivity.class, next(login, MyWebViewActivity.class));
        // SafeFreshEvent must clear only the code on the login page, which disables login, and
        // close the web page while the login page stays.
        EventBus.getDefault().post(new SafeFreshEvent());
        idle();
        assertEquals("", login.codeEt.getText().toString());
        assertFalse(login.loginBtn.isEnabled());
        assertEquals(.4f, login.loginBtn.getAlpha(), 0);
        assertTrue(web.isFinishing());
        assertFalse(login.isFinishing());
    }
}
