/*
 * Gives account-screen tests a running server, a bound MainService and helpers that drive views
 * and wait for asynchronous replies. Before each test it starts the server, builds MainService and
 * registers its binder with the shadow application so that AbsPresenter.bindService connects to
 * it, then obtains the LoginManager instance for this application. After each test it disconnects
 * every bound connection and stops the server. Subclasses use type, click and text to work a
 * screen, waitFor to pump the main looper until a reply has landed, and next to follow the
 * activity a screen started.
 */
package com.obletec.bplusc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.View;
import android.widget.TextView;

import com.melderio.client.httpservice.aidl.NativeService;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.presenter.AbsPresenter;

import contentserver.ContentServer;
import contentserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * The account screens against the content server stand-in: MainService bound, the server's
 * address in the settings, helpers to type, wait for replies and follow started screens.
 */
public abstract class AccountTestSupport {

    /**
     * Application of the Robolectric runtime, set anew before each test.
     */
    protected Application app;

    /**
     * Started in the setup and stopped in unbind, so each test gets its own server.
     */
    protected ContentServer server;

    @Before
    public void bindMainServiceAndStartServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
        MainService service = Robolectric.buildService(MainService.class).create().get();
        // The binder is registered with the shadow application before AbsPresenter.bindService
        // runs, so the binding made below is answered with this in-process service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(NativeService.class.getName())));
        AbsPresenter.bindService(app);
        // Obtains the LoginManager instance with this application before any screen asks for it.
        LoginManager.getInstance(app);
    }

    @After
    public void unbind() {
        // Tells every connection still bound that MainService went away, so the next test's
        // binding starts from a disconnected state.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, MainService.class));
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds (server replies come from another thread). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. Each round runs what the reply thread
        // posted to the main looper, then sleeps so that thread can progress.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition met on the last round passes and a
        // timeout fails with the given description.
        assertTrue("timed out: " + what, condition.getAsBoolean());
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when the view has no click listener, so clicking an inert
        // view fails the test.
        assertTrue(view.performClick());
    }

    /** Waits until the screen starts another one, checks which, and brings that one up. */
    protected static <T extends Activity> T next(final Activity from, Class<T> screen) throws InterruptedException {
        // Peeks rather than takes, so the wait leaves the intent in place for the next line to
        // read.
        waitFor(screen.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Builds the screen from the very intent that was started, so its extras reach it, and
        // runs it through setup.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
