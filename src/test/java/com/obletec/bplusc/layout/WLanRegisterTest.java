/*
 * Drives WLanRegister from the sign-in screen's register link, using helpers from
 * AccountTestSupport. openForm waits for the verification-code picture, which the form fetches
 * from the server, before any field is filled. The first test registers an account, sets its
 * security question, reads it back on WLanRegisterEnd and checks the user the server stored. The
 * second uses a mobile SIM to check how back moves between the phone and name forms. The third
 * checks the form's local empty-name error and the server's wrong-code error.
 */
package com.obletec.bplusc.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.melderio.client.R;
import com.obletec.bplusc.login.AccountTestSupport;
import com.obletec.bplusc.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class WLanRegisterTest extends AccountTestSupport {

    /** The sign-in screen's "register" link opens the form; the code picture arrives. */
    private WLanRegister openForm() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_register_link);
        final WLanRegister register = next(login, WLanRegister.class);
        // The picture arrives asynchronously; filling the form before it is shown would race the
        // code request.
        waitFor("code picture", () -> ((ImageView) register.findViewById(R.id.verification_code_imageview))
                .getDrawable() != null);
        return register;
    }

    @Test
    public void registersAWlanAccountWithItsSecurityQuestion() throws Exception {
        WLanRegister register = openForm();
        type(register, R.id.username_edittext, "newreader1");
        type(register, R.id.password_edittext, "abcd1234");
        // The code typed is the one the server last issued, read from its store, so it matches the
        // picture shown.
        type(register, R.id.register_verification_code_edittext, server.getStore().lastVerifyCode());
        click(register, R.id.immediately_register);

        WLanSetMySecurity security = next(register, WLanSetMySecurity.class);
        // The confirmation on the security screen names the new account.
        assertTrue(text(security, R.id.register_success).contains("newreader1"));
        type(security, R.id.mysecurityquestion_edittext, "最喜欢的书");
        type(security, R.id.securityanswer_edittext, "山间小路");
        click(security, R.id.commit_button);

        WLanRegisterEnd end = next(security, WLanRegisterEnd.class);
        // Each line is the label string followed by the text typed on the previous screen.
        assertEquals(end.getString(R.string.register_end_question) + "最喜欢的书", text(end, R.id.security_question));
        assertEquals(end.getString(R.string.register_end_answer) + "山间小路", text(end, R.id.security_answer));

        // The server must now hold a record under the new name.
        Element user = server.getStore().user("newreader1");
        assertNotNull(user);
        // the password went out encrypted and the server keeps the one typed
        assertEquals("abcd1234", user.getAttribute("password"));
        assertEquals("最喜欢的书", user.getAttribute("question"));
    }

    @Test
    public void backFromTheNameFormReturnsAMobileUserToTheSmsWay() throws Exception {
        // With this SIM operator set, the form opens on the phone-number way.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_register_link);
        WLanRegister register = next(login, WLanRegister.class);
        assertEquals(View.VISIBLE, register.findViewById(R.id.phone_number_register).getVisibility());
        // The link hides the phone-number form and shows the name form.
        click(register, R.id.not_phonenumber_register_link);
        assertEquals(View.GONE, register.findViewById(R.id.phone_number_register).getVisibility());

        click(register, R.id.secondary_title_back_button);
        // Back on the name form does not close the activity; it brings the phone-number form back.
        assertFalse(register.isFinishing());
        assertEquals(View.VISIBLE, register.findViewById(R.id.phone_number_register).getVisibility());
    }

    @Test
    public void emptyNameAndWrongCodeShowTheFormsOwnErrors() throws Exception {
        WLanRegister register = openForm();
        type(register, R.id.password_edittext, "abcd1234");
        // Asserted right after the click with no waitFor, so the empty-name error is raised by the
        // form itself.
        type(register, R.id.register_verification_code_edittext, "0000");
        click(register, R.id.immediately_register);
        assertEquals(register.getString(R.string.register_name_null), text(register, R.id.register_username_error_text));

        type(register, R.id.username_edittext, "newreader2");
        // Kept to tell when the server issues a new code after the refusal.
        final String firstCode = server.getStore().lastVerifyCode();
        click(register, R.id.immediately_register);
        final WLanRegister r = register;
        // With a name given, the wrong code reaches the server and its server_response_7110 text
        // shows under the name field.
        waitFor("error shown", () -> text(r, R.id.register_username_error_text)
                .equals(r.getString(R.string.server_response_7110)));
        // a refused code is spent: a new picture is fetched and nothing is registered
        waitFor("new code", () -> !firstCode.equals(server.getStore().lastVerifyCode()));
        // No account is created for the refused attempt.
        assertEquals(null, server.getStore().user("newreader2"));
    }
}
