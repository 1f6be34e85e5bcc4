/*
 * A singleton that answers a session refusal by asking LoginManager to sign in again. Once the
 * login reports back on the main thread, the waiting screen's ErrorCodeHandler receives 0.
 */
package com.obletec.bplusc.error;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.base.callback.ErrorCodeHandler;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.util.Logger;

/**
 * Answers a refused session (401) while a content loads: the kept account signs in again, and the
 * screen is told 0 (nothing left to handle) once it has.
 */
public class ErrorRetryManager
{
    private static ErrorRetryManager instance;

    private ErrorRetryManager()
    {
    }

    public static synchronized ErrorRetryManager getInstance()
    {
        if (instance == null)
        {
            instance = new ErrorRetryManager();
        }
        return instance;
    }

    /**
     * Signs in again for the content's screen; showFailure lets a failed sign-in offer to try
     * again.
     */
    public void retry(final String contentId, final ErrorCodeHandler handler, boolean showFailure)
    {
        Logger.info("ErrorRetryManager", "retry " + contentId);
        // The callback Handler runs on the main looper, so handleError reaches the screen on the
        // UI thread.
        LoginManager.getInstance().autoLogin(showFailure, new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Any message from the login counts as done, since its content is never checked; a
                // null handler is allowed and then nothing is reported.
                if (handler != null)
                {
                    handler.handleError(0);
                }
            }
        });
    }
}
