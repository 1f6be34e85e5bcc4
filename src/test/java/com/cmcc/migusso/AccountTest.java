/*
 * Exercises the SSO account screens under Robolectric against the service set up by
 * SdkTestSupport.wireSsoService. They include the profile page, nickname, password change and
 * first password, phone binding, and upgrading an old account. Screens are opened through
 * AuthnHelper or by clicking a row, and the started intent is rebuilt as the next activity.
 * Recursive view walkers find fields by type or button text where no resource name is used.
 * Changes are confirmed by signing in again through passwordLogin and comparing result codes. The
 * app id, key, user, password and view helpers are shared with SignInTest.
 */
package com.cmcc.migusso;

import static com.cmcc.SdkTestSupport.await;
import static com.cmcc.migusso.SignInTest.APPID;
import static com.cmcc.migusso.SignInTest.APPKEY;
import static com.cmcc.migusso.SignInTest.PASSWORD;
import static com.cmcc.migusso.SignInTest.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.SdkTestSupport;
import com.cmcc.migusso.sdk.activity.BindNewPhoneActivity;
import com.cmcc.migusso.sdk.activity.BindPhoneNumActivity;
import com.cmcc.migusso.sdk.activity.ChangeNickNameActivity;
import com.cmcc.migusso.sdk.activity.ChangePasswordActivity;
import com.cmcc.migusso.sdk.activity.SetPasswordActivity;
import com.cmcc.migusso.sdk.activity.UpgradeUserActivity;
import com.cmcc.migusso.sdk.activity.UserManageActivity;
import com.cmcc.migusso.sdk.activity.VerifyOldPhoneActivity;
import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.service.core.BusinessThread;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.List;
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

/** Account screens against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Used only by the upgrade test. Password sign-in with it returns 103105 before the upgrade
     * and 102000 after it.
     */
    static final String OLD_USER = "olduser@example.com";

    private Activity host;
    private AuthnHelper helper;
    private RecordingTokenProcess tokens;

    @Before
    public void setUp() {
        // The service is wired before AuthnHelper is built, so every call in the test reaches it.
        SdkTestSupport.wireSsoService();
        host = Robolectric.setupActivity(Activity.class);
        helper = new AuthnHelper(host);
        // Its afterLogin and token fields are read by the upgrade test to see that the sign-in
        // reached the app side.
        tokens = new RecordingTokenProcess();
        helper.setTokenProcess(tokens);
    }

    /**
     * Depth-first walk that adds a view before its children, so results follow layout order. That
     * is why get(0) and get(1) on EditTexts mean the first and second fields on screen.
     */
    private static List<View> views(View root, List<View> into) {
        into.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), into);
            }
        }
        return into;
    }

    /**
     * Collects the text of every TextView in the window, including buttons and edit fields, since
     * both subclass TextView. SignInTest also uses it.
     */
    static List<String> texts(Activity a) {
        List<String> texts = new ArrayList<String>();
        for (View v : views(a.getWindow().getDecorView(), new ArrayList<View>())) {
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /**
     * isInstance matches subclasses too, so all(..., EditText.class) also returns any derived
     * input types.
     */
    private static <T extends View> List<T> all(Activity a, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (View v : views(a.getWindow().getDecorView(), new ArrayList<View>())) {
            if (type.isInstance(v)) {
                found.add(type.cast(v));
            }
        }
        return found;
    }

    /**
     * Needs a dialog to have been shown. It clicks the first button in that dialog whose text
     * matches exactly, and throws AssertionError when none does.
     */
    private static void clickDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (View v : views(dialog.getWindow().getDecorView(), new ArrayList<View>())) {
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * The page's start is read with no wait, so showUserInfo starts it before returning. The
     * profile data loads later, hence the wait for the expected text.
     */
    private UserManageActivity openAccountPage(String loginId, final String expected) {
        helper.showUserInfo(APPID, APPKEY, loginId);
        Intent intent = shadowOf(host).getNextStartedActivity();
        final UserManageActivity page = Robolectric.buildActivity(UserManageActivity.class, intent).setup().get();
        await(() -> texts(page).contains(expected));
        return page;
    }

    /**
     * Rows start their screens for result, so the for-result queue is read right after the click
     * with no wait.
     */
    private <T extends Activity> T openFrom(Activity from, int rowId, Class<T> type) {
        from.findViewById(rowId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private JSONObject passwordLogin(String user, String password) {
        final AtomicReference<JSONObject> result = new AtomicReference<JSONObject>();
        // Mode 2 with a user and password signs in directly. The listener stores the JSON reply
        // that the wait then polls for.
        helper.getAccessTokenByCondition(APPID, APPKEY, 2, user, password, result::set);
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void accountPageShowsTheUserAndTheNicknameChanges() throws Exception {
        UserManageActivity page = openAccountPage(USER, "咪咕用户");
        assertTrue(texts(page).contains(USER));
        assertTrue(texts(page).contains("已设置"));

        final ChangeNickNameActivity nick = openFrom(page, R.id.sso_act_user_manage_nickname_item,
                ChangeNickNameActivity.class);
        all(nick, EditText.class).get(0).setText("新昵称");
        ((ViewGroup) all(nick, com.cmcc.migusso.sdk.view.TitleBar.class).get(0)).getChildAt(2).performClick();
        await(() -> nick.isFinishing());
        // The nickname is checked twice: in the result intent, and by reopening the page, which
        // must show the new name loaded from the service.
        assertEquals("新昵称", shadowOf(nick).getResultIntent().getStringExtra("nickName"));
        openAccountPage(USER, "新昵称");
    }

    @Test
    public void changedPasswordSignsInAndATooShortOneGetsItsMessage() throws Exception {
        UserManageActivity page = openAccountPage(USER, "咪咕用户");
        ChangePasswordActivity change = openFrom(page, R.id.sso_act_user_manage_password_item,
                ChangePasswordActivity.class);
        SignInTest.type(change, "sso_changepwd_oldpwd_edt", PASSWORD);
        // A three-character new password gets the length message under the new-password field, and
        // no request is sent.
        SignInTest.type(change, "sso_changepwd_newpwd_edt", "abc");
        SignInTest.click(change, "sso_changepwd_okbtn");
        assertEquals("请输入6-16位数字、字母和特殊字符",
                SignInTest.view(change, "sso_changepwd_newpwd_errtv").getText().toString());

        SignInTest.type(change, "sso_changepwd_newpwd_edt", "changed88");
        SignInTest.click(change, "sso_changepwd_okbtn");
        // Waits until the latest dialog exists and is not the progress one, meaning the change has
        // finished.
        await(() -> ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals(102000, passwordLogin(USER, "changed88").getInt("resultCode"));
        // After the change the new password signs in and the old one gets 103105.
        assertEquals(103105, passwordLogin(USER, PASSWORD).getInt("resultCode"));
    }

    @Test
    public void phoneIsBoundAfterTheSmsCodeAndAFirstPasswordIsSet() throws Exception {
        UserManageActivity page = openAccountPage("newuser@example.com", "未绑定");
        final BindPhoneNumActivity bind = openFrom(page, R.id.sso_act_user_manage_phone_item,
                BindPhoneNumActivity.class);
        String phone = "13700137001";
        all(bind, EditText.class).get(0).setText(phone);
        // Advances the main looper two seconds, so the code button accepts this first tap. This is
        // the same reason given in SignInTest.requestCode.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        final TextView getCode = (TextView) bind.findViewById(R.id.MIGUM_Login_LoginBtn);
        getCode.performClick();
        await(() -> getCode.getText().toString().contains("秒"));
        // Reads the code the service issued for this phone, which is available only once the
        // countdown shows it was sent.
        all(bind, EditText.class).get(1).setText(BusinessThread.lastSmsCode(phone));
        bind.findViewById(R.id.MIGUM_Login_CodeLoginBtn).performClick();
        await(() -> shadowOf(bind).getResultIntent() != null);
        assertEquals(phone, shadowOf(bind).getResultIntent().getStringExtra("newbindphone"));
        // Delivers the bind result to the account page as the framework would on return from a
        // for-result screen.
        shadowOf(page).receiveResult(bind.getIntent(), Activity.RESULT_OK, shadowOf(bind).getResultIntent());

        final SetPasswordActivity set = openFrom(page, R.id.sso_act_user_manage_password_item,
                SetPasswordActivity.class);
        List<EditText> edits = all(set, EditText.class);
        edits.get(0).setText("first123");
        edits.get(1).setText("first123");
        set.findViewById(R.id.btn_cmcc_auth_set).performClick();
        await(() -> shadowOf(set).getResultIntent() != null);
        assertTrue(shadowOf(set).getResultIntent().getBooleanExtra("settedPwd", false));
        assertEquals(102000, passwordLogin("newuser@example.com", "first123").getInt("resultCode"));
    }

    @Test
    public void oldAccountIsUpgradedAndSignsIn() throws Exception {
        // Before the upgrade, the old account is refused with the password it will receive.
        assertEquals(103105, passwordLogin(OLD_USER, "upgrade1").getInt("resultCode"));
        helper.showUpgradeDialog(OLD_USER);
        // The upgrade dialog's button starts UpgradeUserActivity from host, carrying the user name
        // under USER_NAME.
        clickDialogButton("立即升级");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(OLD_USER, intent.getStringExtra("USER_NAME"));
        UpgradeUserActivity upgrade = Robolectric.buildActivity(UpgradeUserActivity.class, intent).setup().get();
        SignInTest.type(upgrade, "sso_upgrade_newpwd_edt", "upgrade1");
        SignInTest.type(upgrade, "sso_upgrade_repwd_edt", "upgrade1");
        SignInTest.click(upgrade, "sso_upgrade_btn");
        // Waits until the progress dialog has been replaced, so the next lookup finds the outcome
        // dialog.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        clickDialogButton("立即登录");
        await(() -> tokens.afterLogin != null);
        assertNotNull(tokens.token);
        // afterLogin runs on the server thread before it posts the message that closes the screen
        await(upgrade::isFinishing);
        assertEquals(102000, passwordLogin(OLD_USER, "upgrade1").getInt("resultCode"));
    }

    @Test
    public void anUnregisteredOldNumberGetsItsMessageInsteadOfACode() {
        openAccountPage(USER, "咪咕用户");
        final VerifyOldPhoneActivity verify = Robolectric.buildActivity(VerifyOldPhoneActivity.class,
                new Intent().putExtra("msisdn", "13911112222")).setup().get();
        verify.findViewById(2131296294).performClick();
        // The message must appear in the view tree instead of a countdown starting.
        await(() -> texts(verify).contains("手机号码未注册"));
    }

    @Test
    public void aNewNumberOfAnotherAccountGetsItsMessageInsteadOfACode() {
        openAccountPage(USER, "咪咕用户");
        final BindNewPhoneActivity bind = Robolectric.buildActivity(BindNewPhoneActivity.class,
                new Intent().putExtra("oldmsisdn", "13700137001")).setup().get();
        // USER is the phone of an existing account, so offering it as the new number is refused
        // with the already-bound message.
        all(bind, EditText.class).get(0).setText(USER);
        bind.findViewById(R.id.get_code).performClick();
        await(() -> texts(bind).contains("该手机号码已被其他用户绑定"));
    }

    @Test
    public void aBindLostOnTheNetworkIsNotReportedAsBound() throws Exception {
        BindNewPhoneActivity bind = Robolectric.buildActivity(BindNewPhoneActivity.class,
                new Intent().putExtra("oldmsisdn", USER)).setup().get();
        // Replaces the screen's private authnHelper by reflection. The replacement's bindNewPhone
        // immediately reports a null reply on the calling thread.
        java.lang.reflect.Field field = BindNewPhoneActivity.class.getDeclaredField("authnHelper");
        field.setAccessible(true);
        field.set(bind, new AuthnHelper(bind) {
            @Override
            public void bindNewPhone(String appid, String appkey, String username, String newPhone,
                    String validcode, com.cmcc.migusso.sdk.auth.TokenListener listener) {
                listener.onGetTokenComplete(null);
            }
        });
        all(bind, EditText.class).get(0).setText("13700137001");
        all(bind, EditText.class).get(1).setText("123456");
        bind.findViewById(R.id.confirm_phone_bind).performClick();
        // Runs the posted work, so the dialog shown for the null reply exists before its button is
        // clicked.
        ShadowLooper.idleMainLooper();
        clickDialogButton("确定");
        assertTrue(bind.isFinishing());
        // After confirming the dialog the screen closes with RESULT_CANCELED, so the caller is not
        // told the phone is bound.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bind).getResultCode());
    }
}
