/*
 * Drives the launch sequence of the shell activity. start binds the request service, asks for
 * welcome data when the shell is LocalMainActivity, records the app version and opens a start
 * screen under REQUEST_START_SCREEN. One helper is kept per context and replaced when a different
 * context asks; release clears it only while it is still the current helper.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obletec.bplusc.httpservice.block.NewFunctionRemindPageActivity;
import com.obletec.bplusc.httpservice.block.PaperWelcomeActivity;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.WelcomePresenter;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.util.ErrorMessages;

/**
 * Runs the start of the main shell: binds the request service, asks the server for the next
 * welcome pages and opens, for a result, the "new functions" guide on the first start after the
 * client was updated, or else the welcome screen. The shell shows itself when that screen returns 0.
 */
public class LaunchHelper {

    /** Request code of the welcome / new functions screen. */
    public static final int REQUEST_START_SCREEN = 100;

    private static final String PREFS = "launch";

    private static final String KEY_LAST_VERSION = "last_version";

    private static LaunchHelper instance;

    private final Context context;

    private LaunchHelper(Context context) {
        this.context = context;
    }

    public static synchronized LaunchHelper getInstance(Context context) {
        // A different context replaces the helper, so the kept helper always refers to the context
        // that asked last.
        if (instance == null || instance.context != context) {
            instance = new LaunchHelper(context);
        }
        return instance;
    }

    public final void start() {
        // Precondition: the context must be an Activity, or the cast throws.
        Activity activity = (Activity) context;
        // Given the application context, which outlives this activity.
        AbsPresenter.bindService(activity.getApplicationContext());
        if (activity instanceof LocalMainActivity) {
            new WelcomePresenter(activity, ((LocalMainActivity) activity).mainHandler).sendRequest();
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String version = ErrorMessages.getVersionString();
        String lastVersion = prefs.getString(KEY_LAST_VERSION, null);
        // The current version is saved before the choice below, so the guide shows on one start
        // only.
        prefs.edit().putString(KEY_LAST_VERSION, version).commit();
        Intent intent;
        // A first install (nothing saved) and an unchanged version both get the welcome screen.
        // Only a saved version that differs from the current one gets the new functions guide.
        if (lastVersion != null && !lastVersion.equals(version)) {
            intent = new Intent(activity, NewFunctionRemindPageActivity.class);
        } else {
            intent = new Intent(activity, PaperWelcomeActivity.class);
        }
        activity.startActivityForResult(intent, REQUEST_START_SCREEN);
    }

    /** A start by a wake-up intent: the normal start, then the intent goes to the registered listener. */
    public final void handleWakeup(Intent wakeupIntent) {
        start();
        SMS_wakeup.wakeup(wakeupIntent);
    }

    /**
     * A result other than 0 (shell) or 10 (network again). Before the shell is ready it comes from
     * the start screen, and the start is given up; later it belongs to a page and is left alone.
     */
    public final void handleResult(int resultCode) {
        // Finishes only a shell that isn't ready yet; any other context, or a ready shell, ignores
        // the result.
        if (context instanceof LocalMainActivity && !((LocalMainActivity) context).isReady()) {
            ((Activity) context).finish();
        }
    }

    public final void release() {
        // Locks the class, as the static synchronized getInstance does. The identity check keeps
        // an old helper from clearing a newer one.
        synchronized (LaunchHelper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
