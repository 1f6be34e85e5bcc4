/*
 * Starts the whole library under Robolectric against a local HTTP server that records requests,
 * then drives it through its public entry points. These cover the login and licence flow, event
 * logging to CSV, registration, device info reports and case packs run on the engine screen. They
 * also cover the result database, the system monitor service, service event summaries, the upload
 * queue and remote task runs. Most of the work happens on background threads, so tests poll with
 * waitFor, which also idles the main looper so work posted there runs. tearDown takes any engine
 * screen a test opened through pause, stop and destroy before stopping the logger, closing the
 * engine and stopping the server.
 */
package com.chinamobile.ots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.db.tbbean.TTaskRecordInfo;
import com.chinamobile.ots.engine.auto.db.util.ReportDBCRUDUtil;
import com.chinamobile.ots.engine.auto.executor.TaskExecutor;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorService;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.engine.auto.view.AutoEngineViewContainer;
import com.chinamobile.ots.engine.auto.view.button.AutoEngineButtonService;
import com.chinamobile.ots.library.R;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.chinamobile.ots.eventlogger.OTSEngine;
import com.chinamobile.ots.eventlogger.event_record.SummaryRecordControler;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.license.LiscenseApplyListener;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.saga.url.SagaUrl;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import ots.standin.CtpStandInServer;

/** The library as the host starts it: OTSEngine.initial against the test platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OtsLibraryTest {

    private CtpStandInServer server;
    private Application app;
    /**
     * The floating button service instance a pack run binds to; the window check reads its window
     * manager.
     */
    private AutoEngineButtonService buttonService;
    /**
     * Set only by runPingPackOnScreen; tearDown finishes the activity when it is non-null.
     */
    private ActivityController<AutoEngineViewContainer> screen;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new CtpStandInServer().start();
        SagaUrl.SERVER_ADDRESS_SETTING = server.address();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(OTSEngine.initial(app));
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // Runs the opened engine screen through its remaining lifecycle before the engine is
            // stopped and closed.
            screen.pause().stop().destroy();
        }
        OTSEngine.stopEventLogger();
        OTSEngine.close();
        server.stop();
        // Reset so the static setting does not carry the stopped server's address into other
        // tests.
        SagaUrl.SERVER_ADDRESS_SETTING = "";
    }

    /**
     * Polls condition until it is true or 15 seconds pass. Each round idles the main looper so
     * posted work runs, then sleeps 50 ms so background threads can progress; that allows roughly
     * 300 rounds. On timeout the assertion message names what was awaited.
     */
    private static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void initialLogsInButStaysBehindTheLicenceGate() throws Exception {
        // These checks do not wait, so initial must already have created the upload directory and
        // a report directory named after the host package.
        assertTrue(new File(OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR)).isDirectory());
        assertTrue(new File(OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT), app.getPackageName()).isDirectory());
        // The environment sample is gathered in the background and counts as complete once device
        // info exists and the package name it records is this app's.
        waitFor("environment sample", () -> EnvironmentInfo.getInstance().getDeviceInfo() != null
                && app.getPackageName().equals(EnvironmentInfo.getInstance().getOtsInfo().getOtsPackageName()));

        // login is sent in the platform encoding; the refused licence makes the library apply for one
        waitFor("login", () -> !server.requests("ctp/service/loginCase.do").isEmpty());
        // The server records whether each request arrived encoded; the first login must have.
        assertTrue(server.requests("ctp/service/loginCase.do").get(0).encoded);
        waitFor("licence apply", () -> !server.requests("ctp/service/createLicenseFile.do").isEmpty());
        // After the apply the library is still not logged in, and has neither started a heartbeat
        // nor sent one.
        assertFalse(LoginManager.getInstance().isLoginSuccess());
        assertFalse(OTSEngine.isHeartbeat());
        assertTrue(server.requests("ctp/device/heartbeat.do").isEmpty());
    }

    @Test
    public void eventLoggerWritesItsCsvFromAddEventLogger() throws Exception {
        // The logger must be started before events are added; a background thread writes the CSV,
        // hence the wait below.
        OTSEngine.startEventLogger();
        Map<String, String> event = new HashMap<String, String>();
        event.put("EVENT_LOG_TYPE", "TYPE_CUSTOM");
        event.put("EVENT_NAME", "play-video");
        event.put("EVENT_TAG", "player");
        OTSEngine.addEventLogger(event);

        File dir = new File(OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT), app.getPackageName());
        // The CSV name is the library's report prefix plus .eventlogger.csv, inside the
        // package-named report directory.
        File csv = new File(dir, OTSLibraryInit.getInstance().getPrefixOfEventLoggerReportName() + ".eventlogger.csv");
        waitFor("event in csv", () -> csv.isFile() && read(csv).contains("play-video"));

        // a page's event through the WebView interface; page script reaches only annotated methods
        WebView page = new WebView(app);
        OTSEngine.initialWebViewLogger(page);
        // initialWebViewLogger registers a JavaScript object under the name eventLoggerJs; the
        // test fetches it back from the WebView shadow.
        Object js = shadowOf(page).getJavascriptInterface("eventLoggerJs");
        Method logger = js.getClass().getMethod("OTS_HTML_Logger", String.class);
        // WebView exposes to page script only methods carrying @JavascriptInterface, so without
        // the annotation a real page could not reach the logger.
        assertTrue(logger.isAnnotationPresent(JavascriptInterface.class));
        // The page passes one JSON object; its EVENT_NAME must reach the same CSV as native
        // events.
        logger.invoke(js, "{\"EVENT_NAME\":\"open-page\",\"EVENT_TAG\":\"web\"}");
        waitFor("page event in csv", () -> read(csv).contains("open-page"));
    }

    @Test
    public void registrationApplyIsRefused() throws Exception {
        OTSRegister register = new OTSRegister();
        register.setPhoneNum("13800000000");
        register.setProvince("BJ");
        register.setDistrict("010");
        register.setDescription("test");
        final AtomicReference<String> failure = new AtomicReference<String>();
        final CountDownLatch done = new CountDownLatch(1);
        // true forces the apply.
        OTSEngine.registerCTP(register, true, new LiscenseApplyListener() {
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
        assertTrue(done.await(15, TimeUnit.SECONDS));
        assertTrue(failure.get(), failure.get().contains("403"));
        assertEquals(1, server.requests("ctp/service/createLicenseFile.do").stream()
                .filter(r -> r.body.contains("13800000000")).count());
        // A refused apply must leave no registration object stored in the library.
        assertNull(OTSLibraryInit.getInstance().getOTSRegisterObject());
    }

    @Test
    public void deviceInfoCsvIsWrittenAndQueuedForUpload() throws Exception {
        File uploadDir = new File(OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR));
        // Exactly one zipped device info CSV must appear in the upload directory; a second file
        // would keep the wait from passing until it times out.
        waitFor("device info report", () -> {
            File[] files = uploadDir.listFiles((d, name) -> name.endsWith(".deviceinfo.csv.zip"));
            return files != null && files.length == 1;
        });
        File zip = uploadDir.listFiles((d, name) -> name.endsWith(".deviceinfo.csv.zip"))[0];
        ZipFile zipFile = new ZipFile(zip);
        // The first entry of the zip is extracted into a fresh temporary directory and read as
        // text; it must contain the device model.
        FileHeader header = (FileHeader) zipFile.getFileHeaders().get(0);
        File out = Files.createTempDirectory("deviceinfo").toFile();
        zipFile.extractFile(header, out.getAbsolutePath());
        String csv = read(new File(out, header.getFileName()));
        assertTrue(csv, csv.contains(android.os.Build.MODEL));
        // the upload itself waits behind the licence gate
        assertTrue(server.requests("uploadapply.action").isEmpty());
    }

    /** Starts the built-in Ping pack the way the host does, with the engine screen, until the case reports. */
    private AutoEngineViewContainer runPingPackOnScreen(List<String> reports) throws Exception {
        // the host's front end is on top; the floating button service binds for real
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The running task list is set so that the library sees a host activity on top.
        task.topActivity = new ComponentName(app, "com.elmerex.video.VenusActivity");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // setupService creates the service. Binding it for the library then hands back this same
        // instance's binder, so the floating button runs in a real service object.
        buttonService = Robolectric.setupService(AutoEngineButtonService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AutoEngineButtonService.class),
                buttonService.onBind(null));

        AutoEngineManager manager = OTSLibraryInit.getInstance().getAutoEngineManager();
        final CountDownLatch finished = new CountDownLatch(1);
        manager.registerObserver(new CaseFinishObserver(reports, finished));
        ArrayList<String> packs = new ArrayList<String>();
        // The built-in pack is addressed by its path in the built-in case directory.
        packs.add(OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN) + File.separator + "OSQ.V1.0-04002.9003.zip");
        // Starting the engine opens its screen through an activity intent. Robolectric only
        // records that intent, so the test builds the activity from it with setup, which runs
        // create, start and resume.
        manager.startTestEngine("Ping", packs, true);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AutoEngineViewContainer.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(AutoEngineViewContainer.class, intent).setup();
        // onCaseFinish opens the latch; reports is filled from onSingleCaseFinish along the way.
        waitFor("case result", () -> finished.getCount() == 0);
        return screen.get();
    }

    @Test
    public void engineRunsACasePackOnItsScreenWithTheFloatingButton() throws Exception {
        List<String> reports = new ArrayList<String>();
        AutoEngineViewContainer screen = runPingPackOnScreen(reports);

        WindowManager windows = (WindowManager) buttonService.getSystemService(Context.WINDOW_SERVICE);
        // The floating button service's window manager must hold at least one added view.
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().isEmpty());
        // The executing fragment shows the case title that was passed to startTestEngine.
        assertEquals("Ping", screen.getExecutingFragment().getCase_current_title_tv().getText().toString());
        // OTS_Ping.apk is not installed: the case fails in setup and writes no result report
        assertEquals(5, reports.size());
        assertFalse(new File(reports.get(1)).exists());
    }

    @Test
    public void resultsLandInTheResultDbWhenRecordingIsOn() throws Exception {
        // The engine started by setUp is stopped and closed, so the library starts again with the
        // flag already set.
        OTSEngine.stopEventLogger();
        OTSEngine.close();
        OTSLibraryConf.isRecordDB = true;
        try {
            assertTrue(OTSEngine.initial(app));
            runPingPackOnScreen(new ArrayList<String>());
            // Selects records whose type column equals 04002, the code also in the pack's file
            // name; exactly one must exist after one run.
            List records = ReportDBCRUDUtil.getInstance().queryByCondition(new TTaskRecordInfo(), null, "type=?",
                    new String[] { "04002" }, null, null, null);
            assertEquals(1, records.size());
        } finally {
            // The flag is static, so it is reset even when the test fails, to keep other tests
            // from recording.
            OTSLibraryConf.isRecordDB = false;
        }
    }

    @Test
    public void systemMonitorServiceStartsWithItsNotification() {
        // Runs create, then startCommand with flags 0 and start id 1; by then the service must
        // have gone to the foreground.
        ServiceController<SystemMonitorService> monitor = Robolectric.buildService(SystemMonitorService.class).create()
                .startCommand(0, 1);
        Notification notification = shadowOf(monitor.get()).getLastForegroundNotification();
        // The foreground notification's title must be the open_testing_system string.
        assertEquals(app.getString(R.string.open_testing_system), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        monitor.destroy();
    }

    @Test
    public void aStatisEventWithoutItsTypeDoesNotHoldBackLaterEvents() throws Exception {
        OTSEngine.startEventLogger();
        // This TYPE_STATIS event carries no EVENT_TYPE; the custom event after it must still reach
        // the CSV.
        OTSEngine.addEventLogger(event("EVENT_LOG_TYPE", "TYPE_STATIS", "EVENT_NAME", "download", "EVENT_TAG", "dl"));
        OTSEngine.addEventLogger(event("EVENT_LOG_TYPE", "TYPE_CUSTOM", "EVENT_NAME", "play-video", "EVENT_TAG", "player"));
        File csv = eventLoggerCsv();
        waitFor("later event in csv", () -> csv.isFile() && read(csv).contains("play-video"));
    }

    @Test
    public void usageEventsAreCountedAgainAfterTheLoggerRestarts() throws Exception {
        OTSEngine.startEventLogger();
        OTSEngine.stopEventLogger();
        // Waits until no thread named eventlog_thread remains, so the restart does not overlap the
        // old logger thread.
        waitFor("logger released", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("eventlog_thread")));
        OTSEngine.close();
        assertTrue(OTSEngine.initial(app));
        OTSEngine.startEventLogger();
        // A usage event is logged after the restart; the custom event that follows must still be
        // written.
        OTSEngine.addEventLogger(event("EVENT_LOG_TYPE", "TYPE_USAGE", "EVENT_NAME", "share", "EVENT_TAG", "share",
                "SERVICE_TAG", "share"));
        OTSEngine.addEventLogger(event("EVENT_LOG_TYPE", "TYPE_CUSTOM", "EVENT_NAME", "after-restart", "EVENT_TAG", "player"));
        File csv = eventLoggerCsv();
        waitFor("event after restart in csv", () -> csv.isFile() && read(csv).contains("after-restart"));
    }

    @Test
    public void aFailedServiceEventKeepsTheEarlierSuccessesInTheRate() throws Exception {
        OTSEngine.startEventLogger();
        // Three successes, then one failure: the count must stay 3, and 3 of 4 gives a rate of
        // 75.0.
        for (String status : new String[] { "1", "1", "1", "0" }) {
            OTSEngine.addEventLogger(event("EVENT_LOG_TYPE", "TYPE_SERVICE", "EVENT_TYPE", "APP_SERVICE_EVENT",
                    "EVENT_NAME", "load-page", "EVENT_TAG", "loader", "EVENT_STATIC_STATUS", status));
        }
        File csv = eventLoggerCsv();
        // split with limit -1 keeps trailing empty pieces, so n occurrences give n + 1 pieces;
        // more than 4 pieces means all four events are in the file.
        waitFor("four service events in csv", () -> csv.isFile() && read(csv).split("load-page", -1).length > 4);
        // The first app service summary entry holds its count and rate as strings.
        Map summary = (Map) SummaryRecordControler.getAppServiceSummary().get(0);
        assertEquals("3", summary.get("EVENT_SUCC_COUNTS"));
        assertEquals("75.0", summary.get("EVENT_SUCC_RATE"));
    }

    @Test
    public void reportsUploadedTogetherAreQueuedOnceEach() throws Exception {
        File dir = Files.createTempDirectory("reports").toFile();
        File first = new File(dir, "first.csv");
        File second = new File(dir, "second.csv");
        Files.write(first.toPath(), "a,b\r\n".getBytes(StandardCharsets.UTF_8));
        Files.write(second.toPath(), "c,d\r\n".getBytes(StandardCharsets.UTF_8));
        // Both paths go in one call. The state file in the upload directory lists each queued zip
        // name followed by &.
        OTSEngine.uploadReports(first.getPath(), second.getPath());

        File state = new File(OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR), OTSDirManager.UPLOAD_STATE_FILENAME);
        // Waits for the second entry, then counts the first: two pieces mean first.csv.zip& occurs
        // exactly once.
        waitFor("both reports queued", () -> state.isFile() && read(state).contains("second.csv.zip&"));
        assertEquals(2, read(state).split("first.csv.zip&", -1).length);
    }

    @Test
    public void aSecondRemoteRunOnTheSameExecutorRunsOnlyItsOwnTasks() throws Exception {
        AutoEngineManager manager = OTSLibraryInit.getInstance().getAutoEngineManager();
        // Callbacks may come from executor threads, so the list is synchronized; the latch counts
        // two task finishes, one per run.
        final List<String> started = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch runs = new CountDownLatch(2);
        // Subclasses the collector and overrides the two task callbacks; its own case latch is
        // never awaited.
        manager.registerObserver(new CaseFinishObserver(new ArrayList<String>(), new CountDownLatch(1)) {
            public void onSingleTaskStart(TaskObject taskObject, int currentTaskIndex, int taskNum) {
                started.add(new File(taskObject.getFilePath()).getName());
            }
            public void onTaskFinish() {
                runs.countDown();
            }
        });
        TaskExecutor executor = new TaskExecutor(app, manager);
        // Only the file names reported by onSingleTaskStart are checked, not the outcome of the
        // task.
        executor.startRemoteCases(Collections.singletonList(new File("first-task.zip")));
        waitFor("first run", () -> runs.getCount() == 1);
        // The second run reuses the same executor after the first run has finished.
        executor.startRemoteCases(Collections.singletonList(new File("second-task.zip")));
        waitFor("second run", () -> runs.getCount() == 0);
        // Exactly two starts, in order: the second run must not start the first run's task again.
        assertEquals(Arrays.asList("first-task.zip", "second-task.zip"), started);
    }

    /** Collects the report paths of each finished case. */
    private static class CaseFinishObserver implements AutoEngineExecutionObserver {
        /**
         * Shared with the caller, which reads it after the latch opens.
         */
        private final List<String> reports;
        private final CountDownLatch finished;

        CaseFinishObserver(List<String> reports, CountDownLatch finished) {
            this.reports = reports;
            this.finished = finished;
        }

        public void onCaseStart(List<String> executeCaseItemList) { }
        public void onSingleCasePreStart(CaseExecuteStatusObject caseExecuteStatusObject) { }
        public void onSingleCaseProgress(CaseObject caseObject, ArrayList testItems) { }
        public void onSingleCaseFinish(String... infoStrings) {
            // Appends every info string of each finished case, so several cases add up in one
            // list.
            reports.addAll(Arrays.asList(infoStrings));
        }
        public void onCaseProgress() { }
        public void onCaseInterrupt() { }
        public void onCaseFinish() {
            finished.countDown();
        }
        public void onTaskStart(int taskNum) { }
        public void onSingleTaskStart(TaskObject taskObject, int currentTaskIndex, int taskNum) { }
        public void onSingleTaskFinish(TaskObject taskObject) { }
        public void onTaskInterrupt() { }
        public void onTaskFinish() { }
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static Map<String, String> event(String... keysAndValues) {
        Map<String, String> event = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            event.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return event;
    }

    /**
     * Builds the same path as the event logger test: the OTSLibraryInit prefix plus
     * .eventlogger.csv, in the package-named report directory.
     */
    private File eventLoggerCsv() {
        File dir = new File(OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT), app.getPackageName());
        return new File(dir, OTSLibraryInit.getInstance().getPrefixOfEventLoggerReportName() + ".eventlogger.csv");
    }

    /**
     * Reads the whole file and decodes it as GB2312. An IOException becomes an AssertionError, so
     * the lambdas given to waitFor, which cannot throw checked exceptions, can call it.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "GB2312");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
