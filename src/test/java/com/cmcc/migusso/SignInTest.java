/*
 * Tests the SSO sign-in API and the login, SMS login, registration and password-reset screens
 * under Robolectric, with the service wired by SdkTestSupport. Each test gets a fresh host
 * activity, AuthnHelper and RecordingTokenProcess. Screen flows begin at LoginActivity, opened by
 * calling getAccessTokenByCondition without credentials. Each following for-result intent is
 * rebuilt as the next activity. SMS codes are read from BusinessThread once the button's countdown
 * starts, and results are confirmed by signing in again and comparing result codes. The constants
 * and static view helpers are package-visible and shared with AccountTest.
 */
package com.cmcc.migusso;

import static com.cmcc.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcc.SdkTestSupport;
import com.cmcc.migusso.sdk.activity.FindPasswordActivity;
import com.cmcc.migusso.sdk.activity.LoginActivity;
import com.cmcc.migusso.sdk.activity.RegisterActivity;
import com.cmcc.migusso.sdk.activity.SmsLoginActivity;
import com.cmcc.migusso.sdk.activity.UserProtocolActivity;
import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.dialog.ErrorDialog;
import com.cmcc.migusso.sdk.ui.TokenProcess;
import com.cmcc.migusso.service.core.BusinessThread;
import com.cmcc.util.HistoryUtil;
import com.cmcc.util.ResourceUtil;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Sign-in API and the login screens against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Package-visible, so AccountTest signs in with the same app id, key and account.
     */
    static final String APPID = "000000";
    static final String APPKEY = "appkey";
    static final String USER = "13800138000";
    static final String PASSWORD = "migu1234";

    private Activity host;
    private AuthnHelper helper;
    private RecordingTokenProcess tokens;

    @Before
    public void setUp() {
        SdkTestSupport.wireSsoService();
        host = Robolectric.setupActivity(Activity.class);
        helper = new AuthnHelper(host);
        tokens = new RecordingTokenProcess();
        helper.setTokenProcess(tokens);
    }

    /**
     * Mode 2 signs in with the given credentials and waits for the listener's JSON reply. A null
     * reply would make the wait time out.
     */
    private JSONObject passwordLogin(String user, String password) {
        final AtomicReference<JSONObject> result = new AtomicReference<JSONObject>();
        helper.getAccessTokenByCondition(APPID, APPKEY, 2, user, password, result::set);
        await(() -> result.get() != null);
        return result.get();
    }

    static TextView view(Activity a, String name) {
        // This ResourceUtil is the com.cmcc.util one and resolves ids by resource name on the
        // given activity.
        return (TextView) a.findViewById(ResourceUtil.getId(a, name));
    }

    static void type(Activity a, String name, String text) {
        view(a, name).setText(text);
    }

    static void click(Activity a, String name) {
        view(a, name).performClick();
    }

    /** Asks for an SMS code on the screen and reads it from the phone's inbox once the countdown runs. */
    static String requestCode(Activity a, String button, String phone) {
        // the SMS buttons ignore a second tap within a second
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        click(a, button);
        final TextView b = view(a, button);
        // The button shows the countdown only after the request was sent, so the code the service
        // issued can be read at this point.
        await(() -> b.getText().toString().contains("秒"));
        return BusinessThread.lastSmsCode(phone);
    }

    private LoginActivity openLogin() {
        // With no user, password or listener, this call opens the login screen instead of signing
        // in. The start is read straight after, with no wait.
        helper.getAccessTokenByCondition(APPID, APPKEY, 2, null, null, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, started).setup().get();
    }

    private <T extends Activity> T openFrom(Activity from, Class<T> type) {
        // Takes the next for-result start and asserts its target, so a wrong screen fails here.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void passwordSignInGivesATokenAndAWrongPasswordIsRefused() throws Exception {
        JSONObject ok = passwordLogin(USER, PASSWORD);
        assertEquals(102000, ok.getInt("resultCode"));
        // Success returns 102000 with a token longer than ten characters and a non-empty passid.
        assertTrue(ok.getString("token").length() > 10);
        assertFalse(ok.getString("passid").isEmpty());

        // Failure cases: a wrong password gives 103105, an unregistered number gives 103103, and
        // an empty user gives 102203.
        assertEquals(103105, passwordLogin(USER, "wrong999").getInt("resultCode"));
        assertEquals(103103, passwordLogin("13911112222", PASSWORD).getInt("resultCode"));
        assertEquals(102203, passwordLogin("", PASSWORD).getInt("resultCode"));
    }

    @Test
    public void loginScreenSignsInWithPassword() {
        LoginActivity login = openLogin();
        type(login, "sso_login_username_edt", USER);
        type(login, "sso_login_password_edt", PASSWORD);
        click(login, "sso_login_btn");
        await(() -> tokens.afterLogin != null);
        assertNotNull(tokens.token);
        // afterLogin is called before the screen closes, and the signed-in user is stored as the
        // first history entry.
        await(login::isFinishing);
        assertEquals(USER, HistoryUtil.getHistoryUsers(login).get(0));
    }

    @Test
    public void smsLoginScreenSignsInWithTheCodeSent() {
        LoginActivity login = openLogin();
        click(login, "sso_login_smslogin_tv");
        SmsLoginActivity sms = openFrom(login, SmsLoginActivity.class);
        type(sms, "sso_smslogin_username_edt", USER);
        String code = requestCode(sms, "sso_smsmlogin_getsms_btn", USER);
        type(sms, "sso_smslogin_smscode_edt", code);
        click(sms, "sso_smsmlogin_login_btn");
        await(() -> tokens.afterLogin != null);
        // The SMS screen closes with RESULT_OK once the token has reached afterLogin.
        await(() -> shadowOf(sms).getResultCode() == Activity.RESULT_OK);
    }

    @Test
    public void smsLoginShowsItsMessageForAnInvalidPhoneNumber() {
        LoginActivity login = openLogin();
        click(login, "sso_login_smslogin_tv");
        SmsLoginActivity sms = openFrom(login, SmsLoginActivity.class);
        type(sms, "sso_smslogin_username_edt", "12345");
        click(sms, "sso_smsmlogin_getsms_btn");
        // The number check happens on the tap itself, so the error text is asserted with no wait.
        assertEquals("请输入正确的手机号码", view(sms, "sso_smslogin_username_errtv").getText().toString());
    }

    @Test
    public void registerScreenCreatesTheAccountAndSignsIn() throws Exception {
        LoginActivity login = openLogin();
        View titleBar = login.findViewById(ResourceUtil.getId(login, "sso_login_title_bar"));
        ((ViewGroup) titleBar).getChildAt(2).performClick();
        RegisterActivity register = openFrom(login, RegisterActivity.class);
        click(register, "sso_regiter_protocal_tv");
        // The protocol screen is started with a plain start, not for result, so the non-result
        // queue is read.
        Activity protocol = Robolectric.buildActivity(UserProtocolActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        assertTrue(AccountTest.texts(protocol).stream().anyMatch(t -> t.startsWith("欢迎使用本登录服务")));
        String phone = "13900139000";
        type(register, "sso_register_username_edt", phone);
        String code = requestCode(register, "sso_register_getsms_btn", phone);
        type(register, "sso_register_smscode_edt", code);
        type(register, "sso_register_pwd_edt", "abc12345");
        click(register, "sso_register_btn");
        await(() -> tokens.afterLogin != null);
        await(() -> shadowOf(register).getResultCode() == Activity.RESULT_OK);
        // The new account's password sign-in succeeds, proving the account was created with that
        // password.
        assertEquals(102000, passwordLogin(phone, "abc12345").getInt("resultCode"));
    }

    @Test
    public void findPasswordScreenResetsThePassword() throws Exception {
        LoginActivity login = openLogin();
        type(login, "sso_login_username_edt", USER);
        click(login, "sso_login_forgetpwd_tv");
        FindPasswordActivity find = openFrom(login, FindPasswordActivity.class);
        // The user name typed on the login screen is carried over to the reset screen.
        assertEquals(USER, view(find, "sso_findpwd_username_edt").getText().toString());
        String code = requestCode(find, "sso_findpwd_getsms_btn", USER);
        type(find, "sso_findpwd_smscode_edt", code);
        type(find, "sso_findpwd_pwd_edt", "newpass99");
        click(find, "sso_findpwd_btn");
        await(() -> tokens.afterLogin != null);
        await(() -> shadowOf(find).getResultCode() == Activity.RESULT_OK);
        // After the reset, the old password is refused and the new one signs in.
        assertEquals(103105, passwordLogin(USER, PASSWORD).getInt("resultCode"));
        assertEquals(102000, passwordLogin(USER, "newpass99").getInt("resultCode"));
    }

    /** The app side cannot read the token it is given. */
    static final TokenProcess UNREADABLE_TOKENS = new TokenProcess() {
        @Override
        public JSONObject parseToken(String token) {
            return null;
        }

        @Override
        public void afterLogin(JSONObject obj) {
        }
    };

    @Test
    public void loginScreenReportsATokenTheAppCannotRead() {
        helper.setTokenProcess(UNREADABLE_TOKENS);
        LoginActivity login = openLogin();
        type(login, "sso_login_username_edt", USER);
        type(login, "sso_login_password_edt", PASSWORD);
        click(login, "sso_login_btn");
        // The login screen shows an ErrorDialog for the unreadable token and stays open.
        await(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerScreenClosesWhenTheNewAccountsTokenCannotBeRead() throws Exception {
        helper.setTokenProcess(UNREADABLE_TOKENS);
        LoginActivity login = openLogin();
        View titleBar = login.findViewById(ResourceUtil.getId(login, "sso_login_title_bar"));
        ((ViewGroup) titleBar).getChildAt(2).performClick();
        final RegisterActivity register = openFrom(login, RegisterActivity.class);
        String phone = "13900139000";
        type(register, "sso_register_username_edt", phone);
        String code = requestCode(register, "sso_register_getsms_btn", phone);
        type(register, "sso_register_smscode_edt", code);
        type(register, "sso_register_pwd_edt", "abc12345");
        click(register, "sso_register_btn");
        // Registration closes with RESULT_CANCELED when the token cannot be read, yet the account
        // exists, as the later sign-in shows.
        await(() -> register.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(register).getResultCode());
        assertEquals(102000, passwordLogin(phone, "abc12345").getInt("resultCode"));
    }
}
