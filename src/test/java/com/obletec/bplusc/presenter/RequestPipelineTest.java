/*
 * Runs presenter requests end to end. Setup starts a local content server, creates the real
 * MainService and hands its binder to Robolectric's bindService, and AbsPresenter.bindService then
 * connects the presenters to it. Replies arrive on a main-looper handler that copies each message
 * into the results list, and send() idles the main looper and sleeps until one shows up. Each test
 * ends by disconnecting every bound connection and stopping the server, so the next test binds
 * afresh. The tests cover a request sent before the connection arrives, one sent while unbound,
 * the manifest entry for remote callers and an error reply.
 */
package com.obletec.bplusc.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melderio.client.httpservice.aidl.NativeService;
import com.melderio.client.httpservice.aidl.RemoteService;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.util.ErrorMessages;

import contentserver.ContentServer;
import contentserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestPipelineTest {

    private Application app;

    private ContentServer server;

    /**
     * Filled only by the handler below, in order of arrival; tests read it after idling the main
     * looper.
     */
    private final List<Message> results = new ArrayList<Message>();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a message after handleMessage returns, so a copy is kept instead
            // of msg itself.
            results.add(Message.obtain(msg));
        }
    };

    @Before
    public void bindMainServiceAndStartServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
        MainService service = Robolectric.buildService(MainService.class).create().get();
        // From here on, any bindService for MainService gets the binder the service returns for
        // the NativeService action.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(NativeService.class.getName())));
        AbsPresenter.bindService(app);
    }

    @After
    public void unbind() {
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, MainService.class));
        }
        server.stop();
    }

    private Message send(AbsPresenter presenter, Bundle params) throws InterruptedException {
        presenter.sendRequest(params);
        // Up to 500 rounds of idling plus a 10 ms sleep, about 5 seconds; the sleep lets work
        // outside the main looper progress between idles.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertFalse("no reply reached the handler", results.isEmpty());
        // Only the first reply is returned, and any later ones stay in results.
        return results.get(0);
    }

    private static Bundle account(String account, String password) {
        Bundle b = new Bundle();
        b.putString("account", account);
        b.putString("password", password);
        return b;
    }

    @Test
    public void requestQueuedBeforeTheBindingGoesThroughMainServiceAndReturnsParsed() throws Exception {
        // sent before the service connection arrives: queued, then sent once bound
        Message msg = send(new AuthenticatePresenter(app, handler), account("reader01", "reader123"));
        assertEquals(AuthenticatePresenter.REQUEST_CODE, msg.what);
        assertEquals("0", msg.getData().getString("status"));
        ResponseTree tree = (ResponseTree) msg.obj;
        assertNotNull(tree);
        assertEquals("13800138000", tree.getNodes("Response.Authenticate4Rsp.msisdn").get(0).getValue());
        // The token in the reply must be stored where ErrorMessages.getToken() reads it.
        assertEquals(tree.getNodes("Response.Authenticate4Rsp.token").get(0).getValue(), ErrorMessages.getToken());
    }

    @Test
    public void requestSentWhileNoServiceIsHeldGoesOutOnceWhenBindServiceIsCalled() throws Exception {
        // Lets the connection from setup arrive first and then drops it, so the presenter holds no
        // service when the request is sent.
        ShadowLooper.idleMainLooper();
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, MainService.class));
        }
        new AuthenticatePresenter(app, handler).sendRequest(account("reader01", "reader123"));
        AbsPresenter.bindService(app);
        // A fixed 100 rounds of about 10 ms each, rather than stopping at the first reply, so that
        // a second send of the same request would also be counted.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Exactly one reply means the request went out once, after binding, and not also before
        // it.
        assertEquals(1, results.size());
        assertEquals("0", results.get(0).getData().getString("status"));
    }

    /** Callers in other processes bind the RemoteService action: the manifest must let them in. */
    @Test
    public void theRemoteServiceActionIsOpenToOtherApps() {
        ResolveInfo info = app.getPackageManager().resolveService(new Intent(RemoteService.class.getName()), 0);
        assertEquals(MainService.class.getName(), info.serviceInfo.name);
        assertTrue(info.serviceInfo.exported);
        assertNotNull(Robolectric.buildService(MainService.class).create().get().onBind(new Intent(RemoteService.class.getName())));
    }

    @Test
    public void unknownAccountReachesTheHandlerAsAnError() throws Exception {
        Message msg = send(new AuthenticatePresenter(app, handler), account("nobody", "x"));
        // An unknown account is answered with status 2006, carried both as a string in the data
        // bundle and as arg1.
        assertEquals("2006", msg.getData().getString("status"));
        assertEquals(2006, msg.arg1);
        // The message text for code 2006 comes from the app's string resource.
        assertEquals(app.getString(com.melderio.client.R.string.server_response_2006), ErrorMessages.getMessage("2006"));
    }
}
