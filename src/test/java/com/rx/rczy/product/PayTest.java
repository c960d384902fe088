/*
 * Drives the payment screens end to end against stub backends: the pay-settings page and its
 * server-backed switch, the withdraw screen with its custom keypad, the RongBaoPay password
 * dialog, and the result page. Each test starts a fresh backend and saves a logged-in user in
 * setUp. It then builds activities with Robolectric, and waits with await, settle and idle for
 * network answers to reach the main looper before asserting. The process-wide singletons EventBus,
 * ActivityStack, RongBaoPay and LoginDataSaver carry state between tests, so tearDown unregisters
 * and clears them in reverse of how the tests fill them.
 */
package com.rx.rczy.product;

import static com.rx.rczy.product.TestSupport.await;
import static com.rx.rczy.product.TestSupport.click;
import static com.rx.rczy.product.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.rbpaymentlibrary.RongBaoPay;
import com.example.rbpaymentlibrary.rbinterface.RBPayTypeEnum;
import com.example.rczyclientapp.MainActivity;
import com.example.rczyclientapp.api.ApiService;
import com.example.rczyclientapp.api.ServiceFactory;
import com.example.rczyclientapp.base.BaseCompatActivity.ActivityStack;
import com.example.rczyclientapp.main.MyWebViewActivity;
import com.example.rczyclientapp.model.LoginData;
import com.example.rczyclientapp.model.PayEvent;
import com.example.rczyclientapp.model.PaySuccessEvent;
import com.example.rczyclientapp.module.account.PayResultActivity;
import com.example.rczyclientapp.module.account.PaySettingActivity;
import com.example.rczyclientapp.module.account.WithdrawViewController;
import com.example.rczyclientapp.utils.AppConstants.WebPageType;
import com.example.rczyclientapp.utils.LoginDataSaver;
import com.example.rczyclientapp.view.KeyboardPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.lorlavel.wzlibrary.utils.ClickUtils;
import stubs.server.AppBackendStub;
import stubs.server.AppBackendStub.Bank;
import stubs.server.Backends;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String PHONE = "13800000007";
    /**
     * The settlement numbers S1 and S2 tie each bank to the backend's settlement setting; the
     * withdraw screen uses them to pick its default bank.
     */
    private static final Bank ICBC = new Bank("工商银行", "ICBC", "6222000011112222", "S1");
    private static final Bank CCB = new Bank("建设银行", "CCB", "6222000033334444", "S2");
    private Backends b;
    private AppBackendStub app;
    /**
     * Filled by onPayEvent only while this test object is registered on EventBus, which happens
     * only in payResultShowsWithdrawDetail.
     */
    private final List<PayEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The stub issues the token, and the saved LoginData makes every screen start as this
        // logged-in user.
        b = Backends.start();
        app = b.app;
        app.addUser(PHONE, "abcdefgh");
        LoginData login = new LoginData();
        login.token = app.issueToken(PHONE);
        login.userPhone = PHONE;
        LoginDataSaver.save(login);
        // RongBaoPay is a singleton, and clearing its dialog keeps a dialog left by an earlier
        // test from satisfying confirmWithdraw's wait.
        RongBaoPay.reset();
        RongBaoPay.getInstance().dialog = null;
    }

    @After
    public void tearDown() throws Exception {
        // The default EventBus is process-wide, so an activity left registered would still receive
        // later tests' events; unregister them before the stack is cleared.
        for (Activity a : ActivityStack.activities) {
            if (EventBus.getDefault().isRegistered(a)) EventBus.getDefault().unregister(a);
        }
        ActivityStack.activities.clear();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        RongBaoPay.reset();
        LoginDataSaver.clear(null);
        b.shutdown();
    }

    @Subscribe
    public void onPayEvent(PayEvent event) {
        events.add(event);
    }

    // ---- helpers ----

    /** Lets ClickUtils' fast-click window pass (it reads the wall clock). */
    private static void later() throws InterruptedException {
        // Sleeps in real time because ClickUtils compares wall-clock times, which the paused
        // Robolectric looper does not advance; without it the next click is dropped as too fast.
        Thread.sleep(ClickUtils.MIN_DELAY_TIME);
    }

    /** Waits until a request to path came and every answer has reached the main looper. */
    private void settle(String path, int before) {
        // Both conditions are needed: the count proves the request arrived, and zero running
        // OkHttp calls proves its answer was handed off; idle then runs the callbacks posted to
        // the main looper.
        await(() -> app.requestCount(path) > before && ServiceFactory.okHttpClient.dispatcher().runningCallsCount() == 0);
        idle();
    }

    /**
     * The one-element array lets the lambda store the intent it polled; getNextStartedActivity
     * consumes the intent, so a later call will not return it again.
     */
    private static Intent awaitStarted(Activity a) {
        Intent[] got = new Intent[1];
        await(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        return got[0];
    }

    private static void assertWebPage(Intent i, WebPageType type, String page) {
        assertEquals(MyWebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(type, i.getSerializableExtra(MyWebViewActivity.TYPE_EXTRA));
        assertTrue(i.getStringExtra(MyWebViewActivity.URL_EXTRA), i.getStringExtra(MyWebViewActivity.URL_EXTRA).endsWith(page));
    }

    /** All visible texts under the view, one per line. */
    private static String texts(View v) {
        // Hidden subtrees contribute nothing. Each TextView adds its text and a newline, then
        // children follow in order, so a label and its value come out as "label\nvalue".
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Taps the keypad: digits, '.', '<' delete, '=' confirm. */
    private static void keys(WithdrawViewController a, String keys) {
        // The keys live in the popup's content view, not in the activity, so they are looked up
        // there.
        View pad = a.keyboardPopup.getContentView();
        for (char c : keys.toCharArray()) {
            // '.', '<' and '=' map to their own keys, and any other character is taken as a digit
            // and indexes DIGIT_KEYS by its value, so '7' picks DIGIT_KEYS[7].
            int id = c == '.' ? R.id.pay_key_point : c == '<' ? R.id.pay_key_delete
                    : c == '=' ? R.id.pay_key_confirm : KeyboardPopup.DIGIT_KEYS[c - '0'];
            pad.findViewById(id).performClick();
        }
        idle();
    }

    /**
     * WithdrawViewController.start only records the intent on a bare host activity; the screen is
     * then built from that intent so its extras, such as the balance, arrive as in the app.
     */
    private WithdrawViewController openWithdraw(String balance) {
        Activity host = host();
        WithdrawViewController.start(host, balance);
        return Robolectric.buildActivity(WithdrawViewController.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** Withdraw screen with 12345.60 available, fee 2 and the two banks, keypad shown. */
    private WithdrawViewController readyWithdraw() {
        // The fee and the bank list are set before the screen opens because the screen loads them
        // on start. S2 makes CCB the default bank.
        app.setBalance(PHONE, "12345.6");
        app.setFee(PHONE, "2");
        app.setSettlementNo(PHONE, "S2");
        app.setBanks(PHONE, ICBC, CCB);
        WithdrawViewController a = openWithdraw("99.50");
        // The passed "99.50" is only the initial value; the wait ends when the server's 12345.6
        // has replaced it, formatted to two decimals.
        await(() -> a.selectedBank != null && "12345.60".equals(a.availableBalance) && a.serveLl.getVisibility() == View.VISIBLE);
        // Advances the looper clock half a second so the keypad, which is shown after a delay, is
        // up before the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(a.keyboardPopup.isShowing());
        return a;
    }

    private RongBaoPay confirmWithdraw(WithdrawViewController a) {
        // Clearing the dialog first makes the wait below pass only for a dialog opened by this
        // confirm, not one left from an earlier call.
        RongBaoPay.getInstance().dialog = null;
        keys(a, "=");
        await(() -> RongBaoPay.getInstance().dialog != null && RongBaoPay.getInstance().dialog.isShowing());
        return RongBaoPay.getInstance();
    }

    // ---- PaySettingActivity ----

    @Test
    public void paySettingFromPushViewOpensPasswordPages() throws Exception {
        // The web page's pushView message names the screen, and MainActivity starts it; the
        // started intent is then used to build the settings page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.webView.deliverMessage("getDataFormVue", "{\"type\":\"pushView\",\"viewName\":\"PaySettingActivity\"}", null);
        PaySettingActivity a = Robolectric.buildActivity(PaySettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("修改支付密码", ((TextView) a.updatePsdll.findViewById(R.id.item_tv)).getText().toString());
        assertEquals("忘记支付密码", ((TextView) a.forgetPsdll.findViewById(R.id.item_tv)).getText().toString());

        click(a.updatePsdll);
        assertWebPage(awaitStarted(a), WebPageType.UPDATE, "pay/update_password.html");
        // Only the next forgetPasswordUrl call fails, so the first tap toasts and the retry, after
        // later(), succeeds, giving two requests in total.
        app.failNext("app/pay/forgetPasswordUrl", "暂不可用");
        click(a.forgetPsdll);
        await(() -> "暂不可用".equals(ShadowToast.getTextOfLatestToast()));
        later();
        click(a.forgetPsdll);
        assertWebPage(awaitStarted(a), WebPageType.FORGET, "pay/forget_password.html");
        assertEquals(2, app.requestCount("app/pay/forgetPasswordUrl"));
    }

    /**
     * Covers the switch both following the server on each resume and changing the server's state
     * when tapped.
     */
    @Test
    public void paySettingSwitchFollowsServer() throws Exception {
        app.setMiccStatus(PHONE, "1");
        ActivityController<PaySettingActivity> c = Robolectric.buildActivity(PaySettingActivity.class).setup();
        PaySettingActivity a = c.get();
        await(() -> a.itemSwitch.isChecked());
        // every resume reloads: null data keeps, a failure turns off, "1" on, "2" off
        String[] statuses = {null, "fail", "1", "2"};
        // Traced per resume: null data leaves the previous true, "fail" forces false, "1" sets
        // true, "2" sets false.
        boolean[] expected = {true, false, true, false};
        for (int i = 0; i < statuses.length; i++) {
            // Taking the count before each resume lets settle wait for this round's request, not
            // an earlier one.
            int n = app.requestCount("app/pay/micc/status");
            if ("fail".equals(statuses[i])) app.failNext("app/pay/micc/status", "查询失败");
            else app.setMiccStatus(PHONE, statuses[i]);
            c.pause().resume();
            settle("app/pay/micc/status", n);
            assertEquals(statuses[i], expected[i], a.itemSwitch.isChecked());
        }
        // on: a tap closes it on the server
        app.setMiccStatus(PHONE, "1");
        c.pause().resume();
        await(() -> a.itemSwitch.isChecked());
        a.itemSwitch.performClick();
        // The tap does not flip the switch locally; it stays on until the close request succeeds,
        // then the page turns it off and toasts.
        assertTrue(a.itemSwitch.isChecked());
        await(() -> !a.itemSwitch.isChecked());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", app.getMiccStatus(PHONE));
        // off: a tap opens the server's page and keeps the switch off; a fast second tap is dropped
        later();
        // The first tap while off opens the server's page and leaves the switch off. The second
        // tap comes without later(), so ClickUtils drops it, and only one micc/open request is
        // made.
        a.itemSwitch.performClick();
        assertFalse(a.itemSwitch.isChecked());
        idle();
        a.itemSwitch.performClick();
        assertWebPage(awaitStarted(a), WebPageType.MICCPAY, "pay/micc_open.html");
        settle("app/pay/micc/open", 0);
        assertEquals(1, app.requestCount("app/pay/micc/open"));
        assertEquals(1, app.requestCount("app/pay/micc/close"));

        // A PaySuccessEvent from anywhere closes the settings page.
        EventBus.getDefault().post(new PaySuccessEvent());
        assertTrue(a.isFinishing());
    }

    // ---- WithdrawViewController ----

    @Test
    public void withdrawSendsTypedMoneyToPickedBank() {
        WithdrawViewController a = readyWithdraw();
        assertEquals("12345.60", a.accountAmount.getText().toString());
        assertFalse(a.moneyEt.getShowSoftInputOnFocus());
        assertEquals("提现手续费2.0元", a.tvCharge.getText().toString());
        // the settlement number picks its bank
        assertEquals("建设银行(4444)", a.bankInfoTv.getText().toString());
        assertEquals(R.drawable.mr_l, shadowOf(a.bankIcon.getDrawable()).getCreatedFromResId());
        // money filter: no leading point, one point, two decimals
        keys(a, ".12.3.45<4");
        assertEquals("12.34", a.moneyEt.getText().toString());

        click(a.selectBankLl);
        ListView list = a.bankPicker.findViewById(R.id.bank_picker_list);
        assertEquals(2, list.getAdapter().getCount());
        // Picking row 0 (ICBC) overrides the CCB default, so the withdraw below goes to S1.
        list.performItemClick(null, 0, 0);
        assertEquals("工商银行(2222)", a.bankInfoTv.getText().toString());

        RongBaoPay pay = confirmWithdraw(a);
        assertEquals("¥12.34", pay.amountTv.getText().toString());
        String body = app.lastBody("app/account/withdraw");
        // The amount is sent in cents: 12.34 becomes "1234".
        assertTrue(body, body.contains("\"money\":\"1234\"") && body.contains("\"settlementNo\":\"S1\""));
        // 12345.60 − 12.34 = 12333.26, so in this stub the fee of 2 is not taken from the balance.
        assertEquals("12333.26", app.getBalance(PHONE));
    }

    @Test
    public void withdrawClampsAndStopsWithoutBanks() {
        app.setBalance(PHONE, "10");
        app.setFee(PHONE, "0");
        // A null balance and an empty bank list: the screen shows emptyBankDialog and hides both
        // the fee row and the bank row.
        WithdrawViewController a = openWithdraw(null);
        await(() -> a.emptyBankDialog != null && "10.00".equals(a.availableBalance));
        assertEquals(View.GONE, a.serveLl.getVisibility());
        assertEquals(View.GONE, a.selectBankLl.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // empty confirm does nothing; "全部提现" fills the balance; "0.00" toasts
        keys(a, "=");
        assertNull(ShadowToast.getTextOfLatestToast());
        click(a.findViewById(R.id.all_extract_tv));
        assertEquals("10.00", a.moneyEt.getText().toString());
        assertFalse(a.keyboardPopup.isShowing());
        // Five deletes clear "10.00", then "0.00" is typed and confirmed; a zero amount toasts the
        // same message as an over-balance one.
        keys(a, "<<<<<0.00=");
        assertEquals("当前余额不足", ShadowToast.getTextOfLatestToast());
        // above the balance: clamped, toast, keypad closed
        ShadowToast.reset();
        // Four deletes clear "0.00", and typing "11" exceeds the balance of 10, so the field is
        // reset to "10.00" and the keypad closes.
        keys(a, "<<<<11");
        assertEquals("10.00", a.moneyEt.getText().toString());
        assertEquals("当前余额不足", ShadowToast.getTextOfLatestToast());
        assertFalse(a.keyboardPopup.isShowing());
        // no bank: confirm sends nothing
        keys(a, "=");
        assertEquals(0, app.requestCount("app/account/withdraw"));

        assertTrue(a.emptyBankDialog.isShowing());
        // The dialog's positive button dismisses it and also finishes the screen.
        click(a.emptyBankDialog.findViewById(R.id.btn_positive));
        assertFalse(a.emptyBankDialog.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void withdrawWithoutSettlementNoTakesFirstBankAndFollowsPayEvents() {
        // No settlement number is set here, so the first bank, ICBC, becomes the selection and is
        // marked isSelect.
        app.setBanks(PHONE, ICBC, CCB);
        app.failNext("app/account/balance", "余额查询失败");
        WithdrawViewController a = openWithdraw("99.50");
        await(() -> a.selectedBank != null);
        assertEquals("工商银行(2222)", a.bankInfoTv.getText().toString());
        assertTrue(a.bankList.get(0).isSelect);
        // a failed balance keeps the passed one
        await(() -> "余额查询失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("99.50", a.accountAmount.getText().toString());

        app.setBanks(PHONE, CCB);
        // TYPE_RELOAD makes the screen fetch banks again and pick up the new list; TYPE_FINISH
        // closes it.
        EventBus.getDefault().post(new PayEvent(PayEvent.TYPE_RELOAD));
        await(() -> "建设银行(4444)".equals(a.bankInfoTv.getText().toString()));
        EventBus.getDefault().post(new PayEvent(PayEvent.TYPE_FINISH));
        assertTrue(a.isFinishing());
    }

    // ---- RongBaoPay ----

    @Test
    public void rongBaoPayConfirmsOnlyWhenSetPaid() {
        WithdrawViewController a = readyWithdraw();
        // Each confirmWithdraw in this test creates a new backend order, so orders() index 0, 1
        // and 2 match the three dialogs in order.
        keys(a, "12.34");
        // unpaid by default: a full password fails, nothing starts
        RongBaoPay pay = confirmWithdraw(a);
        // A six-digit password triggers the payment check; while unpaid, the dialog shows a tip
        // and clears the field, and nothing is started.
        pay.passwordEt.setText("123456");
        idle();
        assertEquals("支付未完成", pay.tipTv.getText().toString());
        assertEquals("", pay.passwordEt.getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        // forgot password: the order is cancelled, then the FORGET page opens
        click(pay.forgetTv);
        AppBackendStub.Order first = app.orders().get(0);
        assertWebPage(awaitStarted(a), WebPageType.FORGET, "pay/forget_password.html");
        // The page opens first and the cancel request follows, so the test waits for the flag
        // rather than asserting it at once.
        await(() -> first.cancelled);
        assertEquals(1005.0, ((Number) first.cancelType).doubleValue(), 0);
        // close: the order is cancelled
        pay = confirmWithdraw(a);
        click(pay.closeIv);
        AppBackendStub.Order second = app.orders().get(1);
        await(() -> second.cancelled);
        // paid (the test's own switch): the result page opens with the order, the screen closes
        RongBaoPay.setPaidForTest(true);
        pay = confirmWithdraw(a);
        pay.passwordEt.setText("123456");
        idle();
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(RBPayTypeEnum.EXTRACT, result.getSerializableExtra(PayResultActivity.TYPE_EXTRA));
        assertEquals(app.orders().get(2).accountDetailsNo, result.getStringExtra(PayResultActivity.ORDER_ID_EXTRA));
        assertTrue(a.isFinishing());
    }

    // ---- PayResultActivity ----

    private ActivityController<PayResultActivity> openResult(RBPayTypeEnum type, String order) {
        // Like openWithdraw, start only builds the intent on a bare host, and the result page is
        // set up from it.
        Activity host = host();
        PayResultActivity.start(host, type, order);
        return Robolectric.buildActivity(PayResultActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    @Test
    public void payResultShowsWithdrawDetail() throws Exception {
        app.setBalance(PHONE, "100");
        app.setFee(PHONE, "2");
        app.setBanks(PHONE, ICBC);
        HashMap<String, Object> params = new HashMap<>();
        params.put("money", "1234");
        params.put("settlementNo", "S1");
        // The order is created by calling the API directly rather than through the withdraw
        // screen; data is the order number the page looks up.
        String order = ServiceFactory.create(ApiService.class).withdraw(params).execute().body().data;
        // Registered only now so events records only what the result page posts.
        EventBus.getDefault().register(this);

        ActivityController<PayResultActivity> c = openResult(RBPayTypeEnum.EXTRACT, order);
        PayResultActivity a = c.get();
        assertTrue(texts(a.mTitleBar).contains("余额提现"));
        await(() -> a.statusIv.getVisibility() == View.VISIBLE);
        // Five rows: order number, bank, amount 12.34, fee 2.00 and received 12.34 − 2.00 = 10.34.
        assertEquals(5, a.recyclerView.getAdapter().getItemCount());
        String shown = texts(a.recyclerView);
        for (String row : new String[]{"交易流水号\n" + order, "银行卡\n工商银行(2222)", "提现金额\n¥12.34", "手续费\n¥2.00", "实际到账\n¥10.34"}) {
            assertTrue(shown, shown.contains(row));
        }
        assertEquals(app.order(order).time, a.tvPayTime.getText().toString());

        click(a.resultBtn);
        assertTrue(a.isFinishing());
        // The button only finishes the page. TYPE_PAY_RESULT_CLOSED is posted later, during
        // destroy, so the list is still empty here.
        assertTrue(events.isEmpty());
        c.pause().stop().destroy();
        assertEquals(PayEvent.TYPE_PAY_RESULT_CLOSED, events.get(0).type);
    }

    @Test
    public void payResultWithoutDetail() {
        // a failed detail request toasts and leaves the page empty
        PayResultActivity failed = openResult(RBPayTypeEnum.EXTRACT, "nope").get();
        await(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, failed.statusIv.getVisibility());
        assertEquals(0, failed.recyclerView.getAdapter().getItemCount());
        // no order id: nothing fetched; the title follows the type
        String[][] titles = {{"RECHARGE", "余额充值"}, {"PREPAYMENT", "订单还款"}, {"TRANSFER", "转账"}};
        for (String[] t : titles) {
            PayResultActivity a = openResult(RBPayTypeEnum.valueOf(t[0]), null).get();
            assertTrue(t[1], texts(a.mTitleBar).contains(t[1]));
        }
        idle();
        // Only the "nope" page made a request; the three pages without an order id fetched
        // nothing.
        assertEquals(1, app.requestCount("app/account/payDetail"));
    }
}
