/*
 * Keeps at most one pending wake-up listener in a static field: register stores it, isActive
 * reports whether one waits, and wakeup takes it and calls it once, so a later wakeup with nothing
 * registered does nothing.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.content.Intent;

/**
 * The wake-up in progress: a screen registers its listener when the client was started by a
 * wake-up intent; wakeup hands that intent to the listener once and ends the wake-up.
 */
public final class SMS_wakeup {

    private static WakeupListener listener;

    private SMS_wakeup() {
    }

    /**
     * The context is not used, and a second register replaces the earlier listener.
     */
    public static synchronized void register(Context context, WakeupListener wakeupListener) {
        listener = wakeupListener;
    }

    /** True from register until the wake-up intent has been handed on. */
    public static synchronized boolean isActive() {
        return listener != null;
    }

    public static void wakeup(Intent wakeupIntent) {
        WakeupListener target;
        // Reading and clearing under the class lock lets two concurrent wakeup calls deliver the
        // intent at most once; the listener runs after the lock is released.
        synchronized (SMS_wakeup.class) {
            target = listener;
            listener = null;
        }
        if (target != null) {
            target.onWakeup(wakeupIntent);
        }
    }
}
