/*
 * Checks the reminder that KindlyRemindDialog.checkAndShow raises for a bound number. The test
 * writes login preferences with a login type and an msisdn, calls checkAndShow with a handler and
 * a message code, and follows the screens it starts. A result from BindPaymentNumber posts the
 * code and finishes the dialog. Pressing back posts the code too, and later checks then post at
 * once without starting the dialog.
 */
package com.obletec.bplusc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.melderio.client.R;
import com.obletec.bplusc.reader.BindPaymentNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KindlyRemindDialogTest {

    @Test
    public void anAccountWithoutABoundNumberIsRemindedUntilItDeclinesWithBack() {
        Application app = RuntimeEnvironment.getApplication();
        LoginManager.getInstance(app);
        // commit writes synchronously, so the values are in place before checkAndShow runs.
        app.getSharedPreferences("login", 0).edit().putInt("loginType", 4).putString("msisdn", "13900001111").commit();
        // Collects each message's what in arrival order; the codes passed to checkAndShow are what
        // later show up here.
        final List<Integer> heard = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                heard.add(msg.what);
            }
        };

        KindlyRemindDialog.checkAndShow(app, handler, 7);
        Intent remind = shadowOf(app).getNextStartedActivity();
        assertEquals(KindlyRemindDialog.class.getName(), remind.getComponent().getClassName());
        KindlyRemindDialog dialog = Robolectric.buildActivity(KindlyRemindDialog.class, remind).setup().get();
        dialog.findViewById(R.id.kindly_remind_bind).performClick();
        Intent bind = shadowOf(dialog).getNextStartedActivityForResult().intent;
        assertEquals(BindPaymentNumber.class.getName(), bind.getComponent().getClassName());
        // Nothing is posted while the bind screen is open, so the caller keeps waiting.
        assertTrue(heard.isEmpty());
        // the bind screen's result ends the reminder and the caller goes on
        shadowOf(dialog).receiveResult(bind, Activity.RESULT_OK, null);
        // The message goes through the main looper, so it reaches the handler only once the looper
        // is idled.
        ShadowLooper.idleMainLooper();
        assertEquals("[7]", heard.toString());
        assertTrue(dialog.isFinishing());

        // back declines for good: the next check goes on at once
        dialog = Robolectric.buildActivity(KindlyRemindDialog.class, remind).setup().get();
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(app).clearNextStartedActivities();
        KindlyRemindDialog.checkAndShow(app, handler, 8);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Expected list: 7 from the bind result, 7 again from the back press on the second dialog
        // built from the same intent, and 8 from the check made after declining, which starts no
        // screen.
        assertEquals("[7, 7, 8]", heard.toString());
    }
}
