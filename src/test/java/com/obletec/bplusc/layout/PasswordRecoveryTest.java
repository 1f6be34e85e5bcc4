/*
 * Walks the password recovery screens as a user would, with the click, type, text, next and
 * waitFor helpers of AccountTestSupport. The first test goes from the SMS recovery screen to the
 * by-name screen and answers the security question. It then sets a new password and proves on the
 * login screen that the old password is refused and the new one accepted. The second test checks
 * that backing out of recovery puts back the account that was stored before.
 */
package com.obletec.bplusc.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.melderio.client.R;
import com.obletec.bplusc.login.AccountTestSupport;
import com.obletec.bplusc.login.LoginActivity;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest extends AccountTestSupport {

    @Test
    public void recoversByTheSecurityQuestionAndSignsInWithTheNewPassword() throws Exception {
        MobileUserRetrievePassword sms = Robolectric.buildActivity(MobileUserRetrievePassword.class).setup().get();
        // The link on the SMS screen leads to recovery by user name, and next() picks up the
        // screen it started.
        click(sms, R.id.note_back_code_link);
        NonMobileUserRetrievePassword byName = next(sms, NonMobileUserRetrievePassword.class);
        type(byName, R.id.user_name_edittext, "reader01");
        click(byName, R.id.confirm_button);

        PasswordSecurityQuestionValidate question = next(byName, PasswordSecurityQuestionValidate.class);
        // The question shown for "reader01" comes from the account data, and the answer typed next
        // must match it before the set-password screen is started.
        assertEquals("我的小学名称", text(question, R.id.code_question_content));
        type(question, R.id.answer_edittext, "实验小学");
        click(question, R.id.confirm_button);

        final SetPassword set = next(question, SetPassword.class);
        type(set, R.id.new_code_edittext, "newpass1");
        type(set, R.id.new_code_twice_edittext, "newpass1");
        click(set, R.id.confirm_button);
        waitFor("password set", set::isFinishing);
        assertEquals(set.getString(R.string.toast_password_modify_success), ShadowToast.getTextOfLatestToast());
        // the recovery screens close and the account typed for the recovery is let go
        assertTrue(byName.isFinishing() && question.isFinishing());
        // Recovery ends with no phone number held, so the sign-in below starts from a signed-out
        // state.
        assertEquals(null, LoginManager.getInstance(app).getMsisdn());

        // Set by the callback given to LoginHelper.login, to prove that the callback runs once the
        // sign-in succeeds.
        final AtomicBoolean ran = new AtomicBoolean();
        LoginHelper.login(set, new LoginCallback() {
            @Override
            public void execute() {
                ran.set(true);
            }
        });
        LoginActivity login = next(set, LoginActivity.class);
        type(login, R.id.login_account_edittext, "reader01");
        type(login, R.id.login_password_edittext, "reader123");
        click(login, R.id.login_button);
        final LoginActivity l = login;
        // The old password must now be rejected with the 2007 message text.
        waitFor("old password refused", () -> text(l, R.id.login_error_text)
                .equals(l.getString(R.string.server_response_2007)));
        type(login, R.id.login_password_edittext, "newpass1");
        click(login, R.id.login_button);
        waitFor("signed in", login::isFinishing);
        assertTrue(ran.get() && LoginManager.isLoggedIn());
        // The successful sign-in fills in the phone number held for the account.
        assertEquals("13800138000", LoginManager.getInstance(app).getMsisdn());
    }

    @Test
    public void leavingTheRecoveryByBackPutsTheSignedInAccountBack() throws Exception {
        LoginManager.getInstance(app).setAccount("reader01", "reader123");
        NonMobileUserRetrievePassword byName = Robolectric.buildActivity(NonMobileUserRetrievePassword.class).setup().get();
        type(byName, R.id.user_name_edittext, "other01");
        click(byName, R.id.confirm_button);
        // Back is sent as a key release; the typed "other01" must not replace the stored account
        // or its password.
        byName.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertEquals("reader01", LoginManager.getInstance(app).getAccount());
        assertEquals("reader123", LoginManager.getInstance(app).getPassword());
    }
}
