/*
 * Shows an error code's message as a long toast; it holds only the application context, so the
 * toast can still appear after the failing screen has finished.
 */
package com.obletec.bplusc.error;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.obletec.bplusc.util.ErrorMessages;

/**
 * Tells the user what an error code means once the screen that met it has given up: the code's
 * message (ErrorMessages) is shown over whatever screen comes next.
 */
public class ErrorActivityLauncher
{
    private final Context appContext;

    private ErrorActivityLauncher(Context appContext)
    {
        this.appContext = appContext;
    }

    /** The launcher for errors met by that screen. */
    public static ErrorActivityLauncher from(Activity activity)
    {
        // Only the application context is kept, so the launcher holds no reference to the
        // activity.
        return new ErrorActivityLauncher(activity.getApplicationContext());
    }

    public void handleError(int errorCode)
    {
        // The int code is turned into its string form, which is the key ErrorMessages looks up.
        Toast.makeText(appContext, ErrorMessages.getMessage(String.valueOf(errorCode)), Toast.LENGTH_LONG).show();
    }
}
