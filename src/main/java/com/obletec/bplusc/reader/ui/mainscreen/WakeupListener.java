/*
 * The callback that SMS_wakeup.wakeup calls at most once per registration, passing the intent that
 * started the client.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Intent;

/**
 * Told when the client, started by a wake-up (an SMS link or an opened file), has come up and can
 * handle the intent that woke it.
 */
public interface WakeupListener {

    void onWakeup(Intent wakeupIntent);
}
