/*
 * Gives the shop screen tests a shared fixture: before each test it starts a local ContentServer,
 * creates a MainService and registers its binder with the shadow application, then binds the
 * presenters and initialises login. After each test it disconnects every bound connection and then
 * stops the server. Subclasses start screens with start or next and sign in by writing the login
 * preferences. They poll replies that arrive on other threads with waitFor, which pumps the main
 * looper so the callbacks those replies post run on the test thread.
 */
package com.obletec.bplusc.reader.physicalbook;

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
import com.obletec.bplusc.login.LoginManager;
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
 * The shop screens against the content server stand-in: MainService bound, the server's address
 * in the settings, helpers to sign in, wait for replies and follow started screens.
 */
public abstract class ShopTestSupport {

    public static final String MSISDN = "13800138000";

    protected Application app;

    protected ContentServer server;

    @Before
    public void bindMainServiceAndStartServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
        MainService service = Robolectric.buildService(MainService.class).create().get();
        // Registering the binder must come before AbsPresenter.bindService, so that a bind to
        // MainService made from there gets this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(NativeService.class.getName())));
        AbsPresenter.bindService(app);
        LoginManager.init(app);
    }

    @After
    public void unbind() {
        // Each connection still bound to MainService is told it is gone before the server stops.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, MainService.class));
        }
        server.stop();
    }

    /** The session the sign-in leaves behind (account reader01). */
    protected void signIn() {
        // Mode 0 is private mode, and commit writes synchronously, so the session is in place
        // before the next screen reads it.
        app.getSharedPreferences("login", 0).edit().putInt("loginType", 4).putString("msisdn", MSISDN).commit();
    }

    /** Runs the main looper until the condition holds (server replies come from another thread). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Allows up to 1500 rounds of a looper idle plus a 10 ms sleep, at least 15 seconds in
        // all. The condition is checked before each round, so a condition that already holds costs
        // nothing.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a timeout fails with the given description.
        assertTrue("timed out: " + what, condition.getAsBoolean());
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass replaces any component the intent had, and setup takes the screen through
        // create, start, resume and becoming visible.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup()
                .get();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown in a view and its children, one per line. */
    protected static String allText(View view) {
        StringBuilder out = new StringBuilder();
        // Depth first, a TextView's own text comes before its children's. A view that is neither a
        // TextView nor a group adds nothing.
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(allText(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    protected static void click(View view) {
        assertTrue(view.performClick());
    }

    /** Waits until the screen starts another one, checks which, and brings that one up. */
    protected static <T extends Activity> T next(final Activity from, Class<T> screen) throws InterruptedException {
        // peek leaves the intent queued, so the get below takes the same one.
        waitFor(screen.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the intent the first screen started, so it keeps that intent's
        // extras.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
