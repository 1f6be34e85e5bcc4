/*
 * Drives LoginHelper and LoginManager against the server and MainService set up by
 * AccountTestSupport. The first test follows runWithLogin from an activity to LoginActivity and
 * signs in first wrong, then right. It checks that the callback ran once per granted call and that
 * the menu option flips to logout. It then checks that handleLoginMenu signs out, clears the token
 * and broadcasts a refresh while keeping the account. The second test gives autoLogin a rejected
 * password, expects a NoContextAlertDialog instead of a handler message, then retries from that
 * dialog after storing a good password.
 */
package com.obletec.bplusc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melderio.client.R;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest extends AccountTestSupport {

    /**
     * Counts callback runs; it is checked after each sign-in step.
     */
    private final AtomicInteger runs = new AtomicInteger();

    private final LoginCallback callback = new LoginCallback() {
        @Override
        public void execute() {
            runs.incrementAndGet();
        }
    };

    @Test
    public void runWithLoginAsksForTheAccountOnceThenRunsAtOnceAndTheMenuSignsOut() throws Exception {
        // A bare activity plays the caller, and next() reads the screens it starts.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(CMAction.OPTION_LOGIN, LoginHelper.getLoginOption());
        LoginHelper.runWithLogin(page, callback);
        final LoginActivity login = next(page, LoginActivity.class);

        type(login, R.id.login_account_edittext, "nobody");
        type(login, R.id.login_password_edittext, "x");
        click(login, R.id.login_button);
        // The refusal comes from the server thread, so the wait pumps the looper until the error
        // text equals the string for status 2006.
        waitFor("refusal shown", () -> text(login, R.id.login_error_text)
                .equals(login.getString(R.string.server_response_2006)));
        assertEquals(0, runs.get());
        assertFalse(LoginManager.isLoggedIn());

        type(login, R.id.login_account_edittext, "reader01");
        type(login, R.id.login_password_edittext, "reader123");
        click(login, R.id.login_button);
        // The login screen finishing marks success, and by then the callback has run.
        waitFor("signed in", login::isFinishing);
        assertEquals(1, runs.get());
        assertEquals(CMAction.OPTION_LOGOUT, LoginHelper.getLoginOption());
        assertEquals("reader01", LoginManager.getInstance(app).getUserId());
        // the number is bound to the account, so the bind reminder has nothing to ask
        assertEquals("13800138000", LoginManager.getInstance(app).getBoundNumber());

        // Already signed in, so the callback runs synchronously and no screen is started.
        LoginHelper.runWithLogin(page, callback);
        assertEquals(2, runs.get());
        assertNull(shadowOf(page).getNextStartedActivity());

        // Cleared so that the first broadcast read below is the one sent by handleLoginMenu.
        shadowOf(app).clearBroadcastIntents();
        LoginHelper.handleLoginMenu(page);
        assertFalse(LoginManager.isLoggedIn());
        assertNull(ErrorMessages.getToken());
        assertEquals("WEB_VIEW_REFRESH_ACTION_com.melderio.client", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // the account stays for the next sign-in
        assertEquals("reader01", LoginManager.getInstance(app).getAccount());
    }

    @Test
    public void autoLoginThatFailsOffersARetryThatSignsIn() throws Exception {
        final AtomicInteger heard = new AtomicInteger();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                heard.incrementAndGet();
            }
        };
        // Stored credentials with a password the server rejects, so the automatic sign-in fails.
        LoginManager.getInstance(app).setAccount("reader01", "old-password");
        LoginManager.getInstance(app).autoLogin(true, handler);
        waitFor("login failed prompt", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(NoContextAlertDialog.class.getName(), prompt.getComponent().getClassName());
        assertEquals(0, heard.get());

        // The credentials are changed before the retry, and the retry then signs in, so the retry
        // uses the stored account.
        LoginManager.getInstance(app).setAccount("reader01", "reader123");
        NoContextAlertDialog alert = Robolectric.buildActivity(NoContextAlertDialog.class, prompt).setup().get();
        // alert.dialog is the dialog the activity shows, and its positive button starts the retry.
        assertTrue(alert.dialog.findViewById(R.id.confirm_dialog_positive).performClick());
        waitFor("signed in", () -> heard.get() == 1);
        assertTrue(LoginManager.isLoggedIn() && alert.isFinishing());
    }
}
