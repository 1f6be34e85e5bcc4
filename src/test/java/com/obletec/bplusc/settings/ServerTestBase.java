package com.obletec.bplusc.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.melderio.client.httpservice.aidl.NativeService;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.presenter.AbsPresenter;

import contentserver.ContentServer;
import contentserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * The settings group's tests: the content server stand-in on this machine, the app's server
 * address pointed at it, and MainService bound as the app binds it.
 */
public abstract class ServerTestBase {

    protected Application app;

    protected ContentServer server;

    @Before
    public void startServerAndBind() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
        MainService service = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(NativeService.class.getName())));
        AbsPresenter.bindService(app);
    }

    @After
    public void unbindAndStop() {
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, MainService.class));
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies come from worker threads). */
    protected static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Like await, handing the download service the requests MainService starts it with. */
    protected boolean download(final DownloadContentService downloads, final Callable<Boolean> condition)
            throws Exception {
        return await(() -> {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                downloads.onStartCommand(started, 0, 1);
            }
            return condition.call();
        });
    }
}
