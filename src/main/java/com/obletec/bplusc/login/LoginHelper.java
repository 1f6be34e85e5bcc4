package com.obletec.bplusc.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.util.ErrorMessages;

/**
 * Starts the sign-in for a screen: login() always asks for the account (also when a session
 * ran out), runWithLogin() runs the screen's LoginCallback at once when a session is open and
 * after the sign-in otherwise. The callback of the sign-in in progress waits here until
 * LoginActivity reports the result.
 */
public class LoginHelper
{
    private static LoginHelper instance;

    private static LoginCallback pendingCallback;

    private LoginHelper()
    {
    }

    public static synchronized LoginHelper getInstance()
    {
        if (instance == null)
        {
            instance = new LoginHelper();
        }
        return instance;
    }

    /** The session token has run out: requests stop carrying it until the next sign-in. */
    public static void prepare()
    {
        ErrorMessages.setToken(null);
    }

    /** Shows the sign-in screen; the callback (may be null) runs after a successful sign-in. */
    public static void login(Context context, LoginCallback callback)
    {
        pendingCallback = callback;
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Runs the callback now when signed in, otherwise after the sign-in. */
    public static void runWithLogin(Context context, LoginCallback callback)
    {
        if (LoginManager.isLoggedIn())
        {
            if (callback != null)
            {
                callback.execute();
            }
        }
        else
        {
            login(context, callback);
        }
    }

    /** The account item a menu shows now. */
    public static CMAction getLoginOption()
    {
        return LoginManager.isLoggedIn() ? CMAction.OPTION_LOGOUT : CMAction.OPTION_LOGIN;
    }

    /** The menu's account item: signs out when signed in, otherwise opens the sign-in. */
    public static void handleLoginMenu(Context context)
    {
        if (LoginManager.isLoggedIn())
        {
            LoginManager.logout();
            context.sendBroadcast(new Intent(LoginManager.REFRESH_ACTION));
        }
        else
        {
            login(context, null);
        }
    }

    /** Called by LoginActivity: runs the waiting callback after a sign-in, drops it otherwise. */
    static void onLoginFinished(boolean signedIn)
    {
        LoginCallback callback = pendingCallback;
        pendingCallback = null;
        if (signedIn && callback != null)
        {
            callback.execute();
        }
    }
}
