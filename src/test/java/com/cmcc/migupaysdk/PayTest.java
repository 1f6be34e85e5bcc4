/*
 * Drives the payment SDK's screens under Robolectric against a PayHostStandIn server. Each test
 * starts a flow with ConfirmPay or InvokeMyMigu, then moves from screen to screen by taking each
 * started intent and building the named activity from it. Outcomes are read back from the
 * pay-result broadcasts the application recorded. Each broadcast's XML payload is parsed into a
 * map, so assertions compare its code, orderResult and otherType fields. setUp gives every test a
 * new server and host activity, and tearDown stops the server.
 */
package com.cmcc.migupaysdk;

import static com.cmcc.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.cmcc.migupaysdk.activity.ChargeMiGuCMCCPayActivity;
import com.cmcc.migupaysdk.activity.ChargeMiguMoneyActivity;
import com.cmcc.migupaysdk.activity.MiGuChargePayActivity;
import com.cmcc.migupaysdk.activity.MiGuChargePayFailActivity;
import com.cmcc.migupaysdk.activity.MiguMoneyPayFailureActivity;
import com.cmcc.migupaysdk.activity.ModifyPasswordStepOneActivity;
import com.cmcc.migupaysdk.activity.ModifyPasswordStepTwoActivity;
import com.cmcc.migupaysdk.activity.MyMiGuActivity;
import com.cmcc.migupaysdk.activity.PayPasswordManageActivity;
import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.cmcc.migupaysdk.activity.WebActivity;
import com.cmcc.migupaysdk.chargemigu.InvokeMyMigu;
import com.cmcc.migupaysdk.pay.ConfirmPay;
import com.cmcc.migupaysdk.util.ResourceUtil;
import com.cmcc.migupaysdk.util.SignUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pay flow, My Migu and recharge against the pay host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Created fresh in setUp and stopped in tearDown. Its url() is the base address passed to both
     * ConfirmPay and InvokeMyMigu.
     */
    private PayHostStandIn payHost;
    /**
     * Bare host activity. The first SDK screen is started from it, so next(app, ...) reads this
     * activity's started-activity queue.
     */
    private Activity app;

    @Before
    public void setUp() throws Exception {
        payHost = new PayHostStandIn();
        app = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the server is released after every test.
        payHost.stop();
    }

    /**
     * Builds the order request XML. complete=false leaves out transactionId, which the
     * refused-order test relies on. A null idEXT omits that element. coinUser adds the passid, so
     * the coin balance is shown. Example: order(null, true, true) yields transactionId T100,
     * totalPrice 1000, the return URL and PASSID.
     */
    private static String order(String idEXT, boolean coinUser, boolean complete) {
        return "<request>" + (complete ? "<transactionId>T100</transactionId>" : "")
                + "<producatInfo>会员包月</producatInfo><totalPrice>1000</totalPrice>"
                + "<returnUrl>http://return.example/done</returnUrl>"
                + (idEXT == null ? "" : "<idEXT>" + idEXT + "</idEXT>")
                + (coinUser ? "<passid>" + PayHostStandIn.PASSID + "</passid>" : "") + "</request>";
    }

    /** The last pay result the SDK broadcast to the app. */
    private static Map<String, String> lastResult() throws Exception {
        // Broadcasts accumulate over the whole test, so scanning from the end finds the newest pay
        // result and skips other actions.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (PayResultIntent.ACTION_PAY_RESULT.equals(sent.get(i).getAction())) {
                return SignUtil.parseXml(sent.get(i).getStringExtra(PayResultIntent.EXTRA_PAY_RESULT));
            }
        }
        // Returns null when no pay result has been broadcast yet. Callers that chain .get() would
        // then fail with a NullPointerException.
        return null;
    }

    /**
     * Counts every pay-result broadcast, so a test can check that a step added exactly one, for
     * example from 2 to 3.
     */
    private static int resultCount() {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (PayResultIntent.ACTION_PAY_RESULT.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // The SDK may start the screen after background work, so this waits for it. peek leaves
        // the intent queued for getNextStartedActivity to consume.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the class name here makes a wrong screen fail with a clear message instead of
        // at the cast.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the layout's views exist when the activity is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static TextView view(Activity a, String name) {
        // Ids are looked up by resource name at runtime, so the names must match the SDK layouts.
        // An unknown name makes the lookup return no view.
        return (TextView) a.findViewById(ResourceUtil.getId(a, name));
    }

    private static void click(Activity a, String name) {
        a.findViewById(ResourceUtil.getId(a, name)).performClick();
    }

    private PayTypeActivity openPayType(String xml) {
        new ConfirmPay(app, payHost.url(), xml).goToPay();
        return next(app, PayTypeActivity.class);
    }

    @Test
    public void goToPayOpensThePayTypeScreenAndBackAnswersCancel() throws Exception {
        PayTypeActivity pay = openPayType(order(null, true, true));
        assertEquals("会员包月", view(pay, "tv_goods_name").getText().toString());
        // With a passid in the order, the available coin balance is shown with a grouping
        // separator.
        assertEquals("3,000", view(pay, "tv_pay_migumoney_available").getText().toString());
        // Backing out of the pay-type screen is a user cancel, reported as code 6001 with
        // orderResult 2.
        pay.onBackPressed();
        assertEquals("6001", lastResult().get("code"));
        assertEquals("2", lastResult().get("orderResult"));
    }

    @Test
    public void everyChannelAnswersUnpaid() throws Exception {
        PayTypeActivity pay = openPayType(order(null, false, true));
        // Each of these two channels must broadcast exactly one new result, with orderResult 2,
        // while the pay-type screen stays open.
        for (String channel : new String[] { "ll_alipay", "ll_wechatpay" }) {
            int before = resultCount();
            click(pay, channel);
            click(pay, "bt_goToPay");
            assertEquals(before + 1, resultCount());
            assertEquals("2", lastResult().get("orderResult"));
        }
        // This channel opens a WebActivity instead. Backing out of it reports 6001 with otherType
        // 1.
        click(pay, "ll_cmccpay");
        click(pay, "bt_goToPay");
        WebActivity web = next(pay, WebActivity.class);
        web.onBackPressed();
        assertEquals("6001", lastResult().get("code"));
        assertEquals("1", lastResult().get("otherType"));

        // With idEXT 2 the order gets a result and no screen: the final assertNull checks that
        // app's start queue is empty.
        new ConfirmPay(app, payHost.url(), order("2", false, true)).goToPay();
        int before = resultCount();
        await(() -> resultCount() > before);
        assertEquals("2", lastResult().get("orderResult"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aCashierPageThatCarriesTheReturnUrlIsNoSuccess() throws Exception {
        PayTypeActivity pay = openPayType(order(null, false, true));
        click(pay, "ll_cmccpay");
        click(pay, "bt_goToPay");
        WebActivity web = next(pay, WebActivity.class);
        WebView page = (WebView) web.findViewById(ResourceUtil.getId(web, "mWebView"));
        int before = resultCount();
        // Calls the page client directly with a cashier URL whose query contains the return URL.
        // The result count must not change, so merely containing the return address does not count
        // as completion.
        shadowOf(page).getWebViewClient().onPageStarted(page,
                payHost.url() + "/cmccpay/cashier.html?returnUrl=http://return.example/done", null);
        assertEquals(before, resultCount());
    }

    @Test
    public void aRefusedOrderIsReportedWithTheHostsCode() throws Exception {
        // An order without a transactionId is refused. The host's code 9001 is passed through,
        // with orderResult 0.
        new ConfirmPay(app, payHost.url(), order(null, false, false)).goToPay();
        await(() -> resultCount() > 0);
        assertEquals("9001", lastResult().get("code"));
        assertEquals("0", lastResult().get("orderResult"));
    }

    @Test
    public void coinPaymentChecksThePayPasswordAndEndsUnpaid() throws Exception {
        final PayTypeActivity pay = openPayType(order(null, true, true));
        GridPasswordView password = (GridPasswordView) view(pay, "gv_password_input");
        // The password check completes asynchronously, so the test waits for the status text after
        // the wrong entry.
        password.setPassword("111111");
        await(() -> "支付密码错误".equals(view(pay, "tv_password_status").getText().toString()));
        // The correct PAY_PASSWORD must enable the pay button before it is clicked.
        password.setPassword(PayHostStandIn.PAY_PASSWORD);
        await(() -> pay.findViewById(ResourceUtil.getId(pay, "bt_goToPay")).isEnabled());
        click(pay, "bt_goToPay");
        // The coin payment ends on the failure screen. Cancelling there reports 6001 with
        // otherType 6.
        MiguMoneyPayFailureActivity failure = next(pay, MiguMoneyPayFailureActivity.class);
        click(failure, "btn_pay_cancel");
        assertEquals("6001", lastResult().get("code"));
        assertEquals("6", lastResult().get("otherType"));
    }

    private MyMiGuActivity openMyMigu() {
        new InvokeMyMigu(app, null, "token", PayHostStandIn.PASSID, PayHostStandIn.PHONE, 1, payHost.url())
                .goToMyMigu();
        final MyMiGuActivity my = next(app, MyMiGuActivity.class);
        // Waits for the total balance to load, so callers get a screen with its fields filled.
        await(() -> "3,000".equals(view(my, "tv_total_migu").getText().toString()));
        return my;
    }

    @Test
    public void myMiguShowsTheBalanceAndAWrongPayPasswordIsRefused() {
        final AtomicReference<String> error = new AtomicReference<String>();
        // With an empty passid the error listener is called before goToMyMigu returns. It is
        // asserted with no wait, and no screen is expected.
        new InvokeMyMigu(app, error::set, "token", "", PayHostStandIn.PHONE, 1, payHost.url()).goToMyMigu();
        assertEquals("未登录", error.get());

        MyMiGuActivity my = openMyMigu();
        assertEquals("2,000", view(my, "tv_charged_migu").getText().toString());
        click(my, "btn_key_manage");
        PayPasswordManageActivity manage = next(my, PayPasswordManageActivity.class);
        click(manage, "rl_modify_password");
        final ModifyPasswordStepOneActivity step = next(manage, ModifyPasswordStepOneActivity.class);
        GridPasswordView password = (GridPasswordView) view(step, "password_view");
        // A wrong code sets the hint text. The correct PAY_PASSWORD then moves the flow on to step
        // two.
        password.setPassword("000000");
        await(() -> "支付密码输入错误".equals(view(step, "tv_edit_hint").getText().toString()));
        password.setPassword(PayHostStandIn.PAY_PASSWORD);
        next(step, ModifyPasswordStepTwoActivity.class);
    }

    @Test
    public void rechargeEndsOnTheUnpaidResultPage() {
        MyMiGuActivity my = openMyMigu();
        click(my, "btn_charge");
        ChargeMiguMoneyActivity charge = next(my, ChargeMiguMoneyActivity.class);
        click(charge, "ll_charge_1000");
        click(charge, "btn_go_charge_pay");
        MiGuChargePayActivity order = next(charge, MiGuChargePayActivity.class);
        click(order, "btn_confirm_pay");
        // The cashier is started for result, possibly after background work. The wait therefore
        // checks both that a for-result start exists and that it targets
        // ChargeMiGuCMCCPayActivity.
        await(() -> shadowOf(order).peekNextStartedActivityForResult() != null && ChargeMiGuCMCCPayActivity.class.getName()
                .equals(shadowOf(order).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        Intent cashier = shadowOf(order).getNextStartedActivityForResult().intent;
        // Returns RESULT_CANCELED as the cashier's answer, which must lead the order screen to the
        // fail page.
        shadowOf(order).receiveResult(cashier, Activity.RESULT_CANCELED, null);
        next(order, MiGuChargePayFailActivity.class);
    }
}
