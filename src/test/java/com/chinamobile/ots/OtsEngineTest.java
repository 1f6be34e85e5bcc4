/*
 * Runs the engine under Robolectric against a local HTTP server that records each request it
 * receives, and checks licence registration, the report database and the ordering of servers by
 * reachability. Each test starts with setUp pointing the static server address at that server and
 * requiring OTSEngine.initial to succeed. tearDown stops the event logger, closes the engine and
 * stops the server in that order. It then resets the address so no later test reaches a stopped
 * server.
 */
package com.chinamobile.ots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.chinamobile.ots.engine.auto.db.dao.ReportDBCRUD;
import com.chinamobile.ots.engine.auto.db.tbbean.TDns;
import com.chinamobile.ots.engine.auto.db.tbbean.TSpeedTest;
import com.chinamobile.ots.engine.auto.db.util.ReportDBCRUDUtil;
import com.chinamobile.ots.engine.auto.db.util.UserBehaviorMonitor;
import com.chinamobile.ots.eventlogger.OTSEngine;
import com.chinamobile.ots.saga.license.LiscenseApplyListener;
import com.chinamobile.ots.saga.updateres.OTSCTPServerCheckManager;
import com.chinamobile.ots.saga.url.SagaUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import ots.standin.CtpStandInServer;

/** The engine's registration and result database, with the library started as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class OtsEngineTest {

    private CtpStandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Storage state is set before initial runs, so initial always sees mounted storage, even
        // after a test has unmounted it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new CtpStandInServer().start();
        SagaUrl.SERVER_ADDRESS_SETTING = server.address();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Every test depends on a fully started engine, so an initial that reports failure stops
        // the test here.
        assertTrue(OTSEngine.initial(app));
    }

    @After
    public void tearDown() {
        // Restores mounted storage before the engine is stopped and closed, since one test leaves
        // it unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        OTSEngine.stopEventLogger();
        OTSEngine.close();
        server.stop();
        SagaUrl.SERVER_ADDRESS_SETTING = "";
    }

    @Test
    public void firstRegistrationWithoutForceAppliesForALicence() throws Exception {
        OTSRegister register = new OTSRegister();
        register.setPhoneNum("13900000000");
        register.setProvince("BJ");
        register.setDistrict("010");
        final AtomicReference<String> failure = new AtomicReference<String>();
        // The listener may be called off the test thread: the latch lets the test wait for either
        // callback, and the AtomicReference carries the failure text back to it.
        final CountDownLatch done = new CountDownLatch(1);
        // nothing is saved yet, so the number differs from the saved one and the apply is sent
        OTSEngine.registerCTP(register, false, new LiscenseApplyListener() {
            @Override
            public void onSuccess(String response) {
                done.countDown();
            }

            @Override
            public void onFailure(String response) {
                failure.set(response);
                done.countDown();
            }
        });
        // Waits at most 15 seconds for a callback; onSuccess leaves failure unset, so only a
        // refused apply passes the next assertion.
        assertTrue(done.await(15, TimeUnit.SECONDS));
        assertTrue(failure.get(), failure.get().contains("403"));
        // Exactly one apply request carries this phone number, so the apply is neither skipped nor
        // repeated.
        assertEquals(1, server.requests("ctp/service/createLicenseFile.do").stream()
                .filter(r -> r.body.contains("13900000000")).count());
    }

    @Test
    public void resultDbOpensInTheFilesDirWithoutSdCard() {
        // With storage unmounted and an empty path, the database must still open, take an insert
        // and return the row by primary key; the lookup relies on insert filling in the row's id.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ReportDBCRUD db = new ReportDBCRUD(app, "");
        try {
            TDns row = new TDns();
            row.setSuccessRate(100);
            assertNotNull(db.insert(row, false));
            TDns key = new TDns();
            key.setId(row.getId());
            assertEquals(100, ((TDns) db.queryByPrimaryKey(key)).getSuccessRate(), 0);
        } finally {
            db.close();
        }
    }

    @Test
    public void doubleKpiReadsBackAsStored() {
        ReportDBCRUD db = new ReportDBCRUD(app, "/ots-engine-test/report_db");
        try {
            TDns row = new TDns();
            row.setSuccessRate(99.9);
            row.setAvgDelay(23.45);
            db.insert(row, false);
            TDns key = new TDns();
            key.setId(row.getId());
            TDns read = (TDns) db.queryByPrimaryKey(key);
            // A delta of 0 demands exact equality, so a value that lost precision in storage, such
            // as 99.9 coming back as 99 or float-rounded, fails here.
            assertEquals(99.9, read.getSuccessRate(), 0);
            assertEquals(23.45, read.getAvgDelay(), 0);
        } finally {
            db.close();
        }
    }

    @Test
    public void speedTestKbpsIsStoredInMbps() {
        ReportDBCRUDUtil db = ReportDBCRUDUtil.init(app, "/ots-engine-test/speed_db");
        try {
            UserBehaviorMonitor monitor = new UserBehaviorMonitor(app);
            monitor.recordBeginningAction("01001");
            // The KPI string has four $-separated fields; the two Kbps figures must come back
            // divided by 1000, so 2500 Kbps reads 2.5 and 500 Kbps reads 0.5.
            monitor.insertKpiToDB("10(s)$30(ms)$2500(Kbps)$500(Kbps)", 1L);
            List rows = db.queryAll(new TSpeedTest(), null);
            // Takes the last row in list order, so rows already in the table do not affect the
            // check.
            TSpeedTest row = (TSpeedTest) rows.get(rows.size() - 1);
            assertEquals(2.5, row.getDownloadSpeed(), 0);
            assertEquals(0.5, row.getUploadSpeed(), 0);
        } finally {
            db.close();
        }
    }

    @Test
    public void serverSortKeepsServersWithEqualConnectTimesAndPutsTheReachableFirst() throws Exception {
        try (ServerSocket ctp = new ServerSocket(8484, 1, InetAddress.getByName("127.0.0.1"))) {
            // nothing listens on the other two loopback addresses: both count as unreachable
            assertEquals(Arrays.asList("127.0.0.1", "127.0.0.2", "127.0.0.3"),
                    OTSCTPServerCheckManager.sortOptimumServer(Arrays.asList("127.0.0.2", "127.0.0.3", "127.0.0.1")));
        }
    }
}
