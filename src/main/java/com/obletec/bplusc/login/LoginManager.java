package com.obletec.bplusc.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in account of the reader. Its msisdn goes out with every request
 * (x-obletec-msisdn). It is kept in the "login" preferences.
 */
public class LoginManager
{
    private static LoginManager instance;

    private static Context appContext;

    private LoginManager()
    {
    }

    public static void init(Context context)
    {
        if (context != null)
        {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static synchronized LoginManager getInstance(Context context)
    {
        init(context);
        if (instance == null)
        {
            instance = new LoginManager();
        }
        return instance;
    }

    private static SharedPreferences prefs()
    {
        return appContext == null ? null : appContext.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    /** The msisdn of the signed-in account; null when nobody is signed in. */
    public String getMsisdn()
    {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString("msisdn", null);
    }
}
