/*
 * Base for the download tests: before each test it starts the local content server, binds
 * MainService for the presenters and creates the DownloadContentService that waitFor feeds; after
 * each test it disconnects the bindings, destroys the service and stops the server. Under
 * Robolectric a started service is only recorded, so subclasses must call waitFor after any step
 * that starts the download service, or its requests never run. issue builds the same request the
 * screens send, and served returns the bytes stored files are compared against.
 */
package com.obletec.bplusc.httpservice.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.melderio.client.httpservice.aidl.NativeService;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.util.SdCardUtil;

import contentserver.ContentServer;
import contentserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Downloads against the content server stand-in: MainService bound for the presenters, and the
 * download service the way the system runs it (each start intent MainService sends is handed to
 * its onStartCommand).
 */
public abstract class DownloadTestSupport {

    /** The issues of the stand-in's newspaper 300000901 (catalog-downloads.xml). */
    protected static final String PAPER = "300000901";

    /**
     * The Robolectric application, shared by the services, receivers and databases the tests
     * create.
     */
    protected Application app;

    protected ContentServer server;

    /**
     * Created here rather than by the system, and fed start intents by waitFor.
     */
    protected DownloadContentService downloads;

    @Before
    public void startServerAndServices() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
        MainService main = Robolectric.buildService(MainService.class).create().get();
        // Makes any bindService for MainService receive this binder; it must be set before
        // AbsPresenter.bindService runs.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                main.onBind(new Intent(NativeService.class.getName())));
        AbsPresenter.bindService(app);
        // Runs before the download service is created and before any test writes files.
        SdCardUtil.cleanup();
        downloads = Robolectric.buildService(DownloadContentService.class).create().get();
    }

    @After
    public void stopServerAndServices() {
        // Tells each bound connection it was disconnected before the service and server go away.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, MainService.class));
        }
        downloads.onDestroy();
        server.stop();
    }

    /** Runs the main looper and starts the download service's requests until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms sleep plus the work of each round; if the condition is still
        // false afterwards, the assertion fails with "timed out: " and the given text.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Intent started;
            // Drains every start intent recorded since the last round, including ones the service
            // itself started, and hands each to onStartCommand with flags 0 and start id 1.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                downloads.onStartCommand(started, 0, 1);
            }
            // Runs the callbacks and broadcasts queued on the main looper.
            ShadowLooper.idleMainLooper();
            // Gives other threads time between rounds.
            Thread.sleep(10);
        }
        assertTrue("timed out: " + what, condition.getAsBoolean());
    }

    /** A newspaper issue to download, as the issue list hands it to the download controller. */
    protected DownloadData issue(String fascicleId) {
        DownloadData data = new DownloadData();
        data.contentId = PAPER;
        data.contentName = "江城日报";
        data.contentType = "7";
        DownloadFascicle fascicle = new DownloadFascicle();
        fascicle.fascicleId = fascicleId;
        // Built from the server address and the fascicle id; served reads the same path from the
        // server's store, so the download and the expected bytes line up.
        fascicle.url = server.getAddress() + "files/downloads/" + fascicleId + ".zip";
        fascicle.sizeText = "0.05M";
        data.fascicles.add(fascicle);
        return data;
    }

    /** The bytes the server serves for an issue. */
    protected byte[] served(String fascicleId) {
        return server.getStore().file("downloads/" + fascicleId + ".zip");
    }
}
