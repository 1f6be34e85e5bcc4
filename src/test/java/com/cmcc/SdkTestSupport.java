/*
 * Static helpers shared by the sign-in and pay tests. wireSsoService must run before any code
 * binds the SSO service. It registers SsoService's binder with the shadow application, resets
 * NetworkUtil's static tap time and stops unbinding from calling onServiceDisconnected. await
 * polls a condition on the test thread while draining the main looper, because the SDK answers
 * from its own threads.
 */
package com.cmcc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.RuntimeEnvironment;

import com.cmcc.migusso.service.SsoService;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Shared test wiring for the sign-in and pay SDK tests. */
public final class SdkTestSupport {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private SdkTestSupport() {
    }

    /**
     * Robolectric does not create a bound service by itself: create SsoService and hand its binder
     * to whoever binds it with the intent AuthnHelper uses.
     */
    public static void wireSsoService() {
        Application app = RuntimeEnvironment.getApplication();
        // onBind runs once here, so every bind in the test receives this same binder.
        IBinder binder = Robolectric.buildService(SsoService.class).create().get().onBind(new Intent());
        Intent intent = new Intent("com.cmcc.migusso.Action.SsoService");
        intent.setClassName(app.getPackageName(), SsoService.class.getName());
        // The binder is only returned for an intent that carries this exact action and component.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app.getPackageName(), SsoService.class.getName()), binder);
        // the tap guard keeps the time of the last tap; every test starts its clock anew
        try {
            java.lang.reflect.Field last = com.cmcc.util.NetworkUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // The field is static, so it outlives a single test; it is reset to zero here because
            // the tap guard keeps the last tap time.
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test instead of being skipped silently.
            throw new AssertionError(e);
        }
        // on a device unbinding does not call onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** Runs the main looper until the condition holds (the SDK answers on its own threads). */
    public static void await(Callable<Boolean> condition) {
        // The time budget is ten seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is not an Exception, so it passes
                    // through both catch blocks below unchanged.
                    fail("timed out");
                }
                // Idling runs the callbacks posted to the main thread, and the short sleep gives
                // the SDK's background threads time to progress.
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            // Runs one more idle after the condition holds, so callbacks posted together with the
            // awaited result run before the caller asserts.
            ShadowLooper.idleMainLooper();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // Checked exceptions, including an InterruptedException from sleep, are wrapped so
            // that await declares none.
            throw new AssertionError(e);
        }
    }
}
