package com.obletec.bplusc.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.layout.MobileUserRetrievePassword;
import com.obletec.bplusc.layout.WLanRegister;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

/**
 * The sign-in screen LoginHelper opens: account (name or number) and password go to the
 * content server (authenticate4); a refused sign-in shows the server's reason. Its links open the
 * registration and the password recovery. After a sign-in LoginHelper runs the waiting callback;
 * leaving without one drops it.
 */
public class LoginActivity extends CMActivity implements View.OnClickListener
{
    EditText accountEdit;

    EditText passwordEdit;

    TextView errorText;

    Dialog progressDialog;

    boolean signedIn;

    private final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            onSignInResult(msg.getData().getString("status"));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader_account_login);
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
        mTitleTextView.setText(R.string.reader_base_menu_login);
        accountEdit = (EditText) findViewById(R.id.login_account_edittext);
        passwordEdit = (EditText) findViewById(R.id.login_password_edittext);
        errorText = (TextView) findViewById(R.id.login_error_text);
        errorText.setTextColor(ThemeResources.getColor(R.color.reader_account_error_text));
        accountEdit.setText(LoginManager.getInstance(this).getAccount());
        Button loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        findViewById(R.id.login_register_link).setOnClickListener(this);
        findViewById(R.id.login_forget_link).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.login_register_link)
        {
            startActivity(new Intent(this, WLanRegister.class));
            return;
        }
        if (v.getId() == R.id.login_forget_link)
        {
            startActivity(new Intent(this, MobileUserRetrievePassword.class));
            return;
        }
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (account.length() == 0)
        {
            errorText.setText(R.string.reader_account_login_no_account);
            return;
        }
        if (password.length() == 0)
        {
            errorText.setText(R.string.wlan_error_message_empty_password);
            return;
        }
        if (!NetworkChecker.getInstance(this).isNetworkAvailable())
        {
            Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
            return;
        }
        errorText.setText("");
        progressDialog = LoadingDialog.show(this, getString(R.string.reader_account_login_signing_in), false, false);
        LoginManager.getInstance(this).signIn(account, password, handler);
    }

    final void onSignInResult(String status)
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if ("0".equals(status))
        {
            signedIn = true;
            LoginHelper.onLoginFinished(true);
            finish();
        }
        else
        {
            errorText.setText(ErrorMessages.getMessage(status));
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (!signedIn)
        {
            LoginHelper.onLoginFinished(false);
        }
    }
}
