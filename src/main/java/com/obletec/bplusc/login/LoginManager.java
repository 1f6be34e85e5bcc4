/*
 * Keeps the signed-in account in the "login" shared preferences and runs sign-in and sign-out
 * around them. init must run with a context first: until then appContext is null, every getter
 * returns null or 0 and setAccount does nothing. signIn sends an account and password through
 * AuthenticatePresenter. On status "0", onSignedIn stores the reply's fields, reads the IMSI into
 * LoginSession.current and broadcasts REFRESH_ACTION, and only then is the reply passed on. logout
 * clears those keys and the in-memory token but leaves account and password for autoLogin.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.presenter.AuthenticatePresenter;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.httpservice.net.TokenManager;

import java.util.ArrayList;

/**
 * The signed-in account of the reader. Its msisdn goes out with every request
 * (x-obletec-msisdn). It is kept in the "login" preferences.
 */
public class LoginManager
{
    /** Login type of a sign-in with account and password. */
    static final int LOGIN_TYPE_ACCOUNT = 4;

    /** Broadcast after a sign-in or a sign-out; the web pages reload on it. */
    static final String REFRESH_ACTION = "WEB_VIEW_REFRESH_ACTION_com.melderio.client";

    /**
     * Created lazily by getInstance; it holds no state of its own, since every value lives in the
     * preferences or in statics.
     */
    private static LoginManager instance;

    /**
     * Shared by all static and instance methods; null until init gets a non-null context.
     */
    private static Context appContext;

    private LoginManager()
    {
    }

    public static void init(Context context)
    {
        if (context != null)
        {
            // Prefers the application context and falls back to the given one only when
            // getApplicationContext returns null; a later init replaces it.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            SharedPreferences prefs = prefs();
            // A session of an earlier run goes on with its token.
            if (ErrorMessages.getToken() == null && prefs.getString("token", null) != null)
            {
                // A token already in memory wins over the stored one, so a later init never
                // overwrites the token of a fresh sign-in.
                ErrorMessages.setToken(prefs.getString("token", null));
            }
        }
    }

    public static synchronized LoginManager getInstance(Context context)
    {
        // init runs on every call, so a non-null context also refreshes appContext and may restore
        // the token.
        init(context);
        return getInstance();
    }

    public static synchronized LoginManager getInstance()
    {
        if (instance == null)
        {
            instance = new LoginManager();
        }
        return instance;
    }

    private static SharedPreferences prefs()
    {
        // Null before init; every reader below treats that as nothing stored.
        return appContext == null ? null : appContext.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    private static String get(String key)
    {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    /** The msisdn of the signed-in account; null when nobody is signed in. */
    public String getMsisdn()
    {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString("msisdn", null);
    }

    /** The account (name or number) requests are made for and sign-in uses. */
    public String getAccount()
    {
        return get("account");
    }

    /** The password of that account; null when none is kept. */
    public String getPassword()
    {
        return get("password");
    }

    /**
     * Makes an account the one requests go out for (its name is their msisdn) and keeps its
     * password for the next sign-in.
     */
    public void setAccount(String account, String password)
    {
        SharedPreferences prefs = prefs();
        if (prefs != null)
        {
            // msisdn is set to the account name itself. loginType and token are left as they are,
            // so isLoggedIn turns true only if a login type is already stored. commit writes
            // synchronously.
            prefs.edit().putString("account", account).putString("password", password)
                    .putString("msisdn", account).commit();
        }
    }

    /** How the session was opened: 0 none, 4 account and password. */
    public int getLoginType()
    {
        SharedPreferences prefs = prefs();
        return prefs == null ? 0 : prefs.getInt("loginType", 0);
    }

    /** The number of the signed-in account as the server gave it at sign-in. */
    public String getPhoneNumber()
    {
        return get("phone");
    }

    /** The user name of the signed-in account. */
    public String getUserId()
    {
        return get("userId");
    }

    /** The bind status of the account's payment number as the server gave it; null when none. */
    public String getBindStatus()
    {
        return get("bindStatus");
    }

    /** The mobile number bound to the account for payment; null when none is bound. */
    public String getBoundNumber()
    {
        return get("bindPhone");
    }

    /** True while a session is open. */
    public static boolean isLoggedIn()
    {
        SharedPreferences prefs = prefs();
        // Both are needed: logout sets loginType to 0 and drops msisdn, while setAccount alone
        // writes msisdn without a type.
        return prefs != null && prefs.getInt("loginType", 0) != 0 && prefs.getString("msisdn", null) != null;
    }

    /**
     * Ends the session: token, number and login type are dropped; the account and its password
     * stay for the next sign-in.
     */
    public static void logout()
    {
        // Memory is cleared before the preferences, so the token is gone even when init never ran
        // and prefs is null.
        ErrorMessages.setToken(null);
        LoginSession.current.imsi = null;
        SharedPreferences prefs = prefs();
        if (prefs != null)
        {
            // putInt instead of remove keeps the key with 0, which getLoginType and isLoggedIn
            // read as signed out.
            prefs.edit().remove("token").remove("msisdn").remove("phone").remove("userId").remove("bindStatus")
                    .remove("bindPhone").putInt("loginType", 0).commit();
        }
    }

    /**
     * Signs in again with the kept account and password. On success the handler gets an empty
     * message. On failure, when showFailure is set, the "login failed" prompt offers to retry.
     */
    public void autoLogin(final boolean showFailure, final Handler handler)
    {
        // A missing account or password fails at once with status "2006" and takes the failure
        // branch below.
        signIn(getAccount(), getPassword(), new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Only "0" counts as success; any other status, "2006" included, goes to the
                // prompt branch.
                if ("0".equals(msg.getData().getString("status")))
                {
                    if (handler != null)
                    {
                        handler.sendEmptyMessage(0);
                    }
                }
                else if (showFailure && appContext != null)
                {
                    // The retry handler is set before the dialog is launched. On RETRY it calls
                    // autoLogin with the same arguments, which can show the prompt again.
                    NoContextAlertDialog.setHandler(new Handler(Looper.getMainLooper())
                    {
                        @Override
                        public void handleMessage(Message retry)
                        {
                            if (retry.what == NoContextAlertDialog.RETRY)
                            {
                                autoLogin(showFailure, handler);
                            }
                        }
                    });
                    NoContextAlertDialog.launch(appContext);
                }
            }
        });
    }

    /**
     * Sends a sign-in for an account; a refused or failed one changes nothing. The handler gets
     * the AuthenticatePresenter result (data "status", obj the reply).
     */
    void signIn(final String account, final String password, final Handler handler)
    {
        if (account == null || password == null)
        {
            // No request goes out: the handler gets what = REQUEST_CODE, arg1 2006 and "2006" as
            // status in the data.
            Message msg = handler.obtainMessage(AuthenticatePresenter.REQUEST_CODE, 2006, 0, null);
            msg.getData().putString("status", "2006");
            handler.sendMessage(msg);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        bundle.putString("password", password);
        new AuthenticatePresenter(appContext, new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                if ("0".equals(msg.getData().getString("status")) && msg.obj != null)
                {
                    // Stores before forwarding, so the caller's handler already sees isLoggedIn
                    // true and the new account values.
                    onSignedIn(account, password, (ResponseTree) msg.obj);
                }
                // Message.obtain(msg) copies the reply because the looper recycles msg once this
                // method returns. The copy is forwarded whatever the status.
                handler.sendMessage(Message.obtain(msg));
            }
        }).sendRequest(bundle);
    }

    private void onSignedIn(String account, String password, ResponseTree reply)
    {
        String rsp = "Response.Authenticate4Rsp.";
        // msisdn and phone both take the reply's msisdn. A field missing from the reply is stored
        // as whatever value returns for it, which is null.
        prefs().edit().putString("account", account).putString("password", password)
                .putString("msisdn", value(reply, rsp + "msisdn")).putString("phone", value(reply, rsp + "msisdn"))
                .putString("userId", value(reply, rsp + "userName")).putString("token", value(reply, rsp + "token"))
                .putString("bindStatus", value(reply, rsp + "bindStatus"))
                .putString("bindPhone", value(reply, rsp + "bindPhone")).putInt("loginType", LOGIN_TYPE_ACCOUNT)
                .commit();
        // The returned instance is unused; the call is made before the static getImsi is read.
        TokenManager.getInstance(appContext);
        LoginSession.current.imsi = TokenManager.getImsi();
        appContext.sendBroadcast(new Intent(REFRESH_ACTION));
    }

    private static String value(ResponseTree tree, String path)
    {
        ArrayList<ResponseNode> nodes = tree.getNodes(path);
        // Takes the first node's value; a null or empty node list gives null. For example, a reply
        // without bindPhone stores null for it.
        return nodes == null || nodes.isEmpty() ? null : nodes.get(0).getValue();
    }
}
