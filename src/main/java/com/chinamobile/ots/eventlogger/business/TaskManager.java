/*
 * A singleton that writes event log reports on one background HandlerThread. Callers use
 * getInstance, then init to create and start the thread and its WorkHandler. They then call
 * addReportHeader, addReportContent (repeatedly) and addReportFooter. Each posts a what=1 message
 * whose Bundle carries a content type plus file path and name. The handler builds a string through
 * JsonUtils or EventlogHandlerThread and passes it to EventlogReportManager.generateReport. The
 * footer message also uploads the file and calls release, which stops the thread and clears the
 * singleton, so app start and app end are each accepted once per session.
 */
package com.chinamobile.ots.eventlogger.business;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.eventlogger.data_record.UserInfoRecorder;
import com.chinamobile.ots.eventlogger.event_record.SummaryRecordControler;
import com.chinamobile.ots.eventlogger.report.EventlogReportManager;
import com.chinamobile.ots.eventlogger.type.PageEvent;
import com.chinamobile.ots.eventlogger.utils.JsonUtils;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskManager {

    /**
     * The handler to do the real work
     */
    private Handler workHandler = null;

    /**
     * Handler thread to initialize Handler
     */
    private EventlogHandlerThread eventlogHandlerThread = null;


    /**
     * Flag to record if having record the app_start info
     */
    private boolean hasRecordedAppStart = false;

    /**
     * Flag to record if having record the app_end info
     */
    private boolean hasRecordedAppEnd = false;

    private TaskManager() {
    }

    private static TaskManager instance;

    /**
     * Initializes the worker thread and handler; must be called before adding report content.
     */
    public TaskManager init(String userCode, Context context) {
        // The thread is created only on the first init, so the context and userCode from that call
        // are kept for the session.
        if (eventlogHandlerThread == null) {
            eventlogHandlerThread = new EventlogHandlerThread(
                    "eventlog_thread");
            eventlogHandlerThread.initial(context, userCode);
        }
        // Start is skipped unless the thread is NEW. HandlerThread.getLooper waits until the
        // started thread has prepared its looper, so WorkHandler is bound to that thread.
        if (eventlogHandlerThread.getState() == Thread.State.NEW) {
            eventlogHandlerThread.start();
        }
        if (workHandler == null) {
            workHandler = new WorkHandler(eventlogHandlerThread.getLooper());
        }
        // init does not create the singleton; it throws unless getInstance ran first.
        if (instance == null) {
            throw new NullPointerException("instance is empty,call getInstance() first");
        } else {
            return instance;
        }
    }

    public static TaskManager getInstance() {
        // The second check inside the lock stops a thread that waited on the lock from building
        // another instance.
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * These codes go into the Bundle under "type", and handleMessage switches on them.
     */
    public class ContentType {
        public final static int Header = 2;
        public final static int Body = 3;
        public final static int Footer = 4;
        public final static int Monitor = 5;
    }

    public void addReportHeader(String appId, String channelId,
                                String imei, String appVersion, String filePathName, String fileName) {
        // When init has not run, the header is logged and dropped. Every report message uses
        // what=1, and the handler logs and ignores any other value.
        if (workHandler != null) {
            Message msg = workHandler.obtainMessage();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putInt(
                    "type",
                    ContentType.Header);
            bundle.putString("APP_ID", appId);
            bundle.putString("CHANNEL_ID", channelId);
            bundle.putString("IMEI", imei);
            bundle.putString("APP_VERSION", appVersion);
            bundle.putString("FILEPATH", filePathName);
            bundle.putString("FILENAME", fileName);
            msg.setData(bundle);
            workHandler.sendMessage(msg);
        } else {
            OTSLog.e("TaskManager", "error: workHandler is null");
        }
    }


    public void addReportContent(Map user, Map monitor, String filePathName, String fileName) {

        // TextUtils.isEmpty treats a missing PAGE_EVENT_TYPE as empty, so the cast only runs on
        // present values. A second app_start in the same session returns here, before anything is
        // queued.
        if (!TextUtils.isEmpty((CharSequence) user.get("PAGE_EVENT_TYPE")) &&
                ((String) user.get("PAGE_EVENT_TYPE")).equals(PageEvent.Values.VALUE_APP_START)) {
            if (hasRecordedAppStart) {
                OTSLog.d("TaskManager", "has record app_start info already");
                return;
            }

            hasRecordedAppStart = true;
        }

        if (!TextUtils.isEmpty((CharSequence) user.get("PAGE_EVENT_TYPE")) &&
                ((String) user.get("PAGE_EVENT_TYPE")).equals(PageEvent.Values.VALUE_APP_END)) {
            if (hasRecordedAppEnd) {
                OTSLog.d("TaskManager", "has record app_end info already");
                return;
            }

            hasRecordedAppEnd = true;
        }

        if (workHandler != null) {
            // The pair is queued before the message is sent, so the handler finds data when it
            // runs. Each Body message consumes exactly one head pair.
            eventlogHandlerThread.setEventlogContentData(user, monitor);
            Message msg = workHandler.obtainMessage();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putInt(
                    "type",
                    ContentType.Body);
            bundle.putString("FILEPATH", filePathName);
            bundle.putString("FILENAME", fileName);
            msg.setData(bundle);
            workHandler.sendMessage(msg);
        } else {
            OTSLog.e("TaskManager", "error: workHandler is null");

            // Nothing was queued here, so both flags are cleared to let a later app_start or
            // app_end be accepted again.
            hasRecordedAppStart = false;
            hasRecordedAppEnd = false;
        }
    }


    public void addReportFooter(Map footerMonitorData, String appId, String channelId, String imei, String appVersion,
                                String filePathName, String fileName) {
        if (workHandler != null) {
            // The footer map is stored on the thread before the message is sent. A second footer
            // call made before the first is handled overwrites it.
            eventlogHandlerThread.setLogFooterMonitorData(footerMonitorData);
            Message msg = workHandler.obtainMessage();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putInt(
                    "type",
                    ContentType.Footer);
            bundle.putString("APP_ID", appId);
            bundle.putString("CHANNEL_ID", channelId);
            bundle.putString("IMEI", imei);
            bundle.putString("APP_VERSION", appVersion);
            bundle.putString("FILEPATH", filePathName);
            bundle.putString("FILENAME", fileName);
            msg.setData(bundle);
            workHandler.sendMessage(msg);
        } else {
            OTSLog.e("TaskManager", "error: workHandler is null");
        }
    }


    /**
     * Dispatches header, body and footer messages on the worker thread.
     */
    class WorkHandler extends Handler {

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Keys a message did not carry read as null. For example, Body messages have no
            // APP_ID, so generateReport receives a null appId for bodies.
            String wrap_string;
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                int msgType = bundle.getInt("type");
                String filePathName = bundle
                        .getString("FILEPATH");
                String fileName = bundle
                        .getString("FILENAME");
                String appId = bundle
                        .getString("APP_ID");
                String channelId = bundle
                        .getString("CHANNEL_ID");
                String imei = bundle
                        .getString("IMEI");
                String appVersion = bundle
                        .getString("APP_VERSION");
                switch (msgType) {
                    case ContentType.Header:// generate the file head info into file
                        wrap_string = JsonUtils.getFileTitle(appId, channelId, imei, appVersion);
                        EventlogReportManager.getInstance().generateReport(appId, wrap_string, filePathName, fileName);
                        break;
                    case ContentType.Body:// generate the file body info into file
                        wrap_string = "";

                        // The NullPointerException from empty queues or a missing context is
                        // logged. It leaves wrap_string empty, which skips the write below.
                        try {
                            wrap_string = eventlogHandlerThread
                                    .dispatchEventlogData();

                        } catch (NullPointerException e) {
                            OTSLog.e("TaskManager", "miss userdata or monitordata", e);
                        }

                        if (!TextUtils.isEmpty(wrap_string)) {
                            EventlogReportManager.getInstance().generateReport(appId, wrap_string, filePathName, fileName);
                        }
                        break;
                    case ContentType.Footer:// generate the file end info into file
                        wrap_string = eventlogHandlerThread
                                .getEventlogFooter(appId, channelId,
                                        imei, appVersion);
                        EventlogReportManager.getInstance().generateReport(appId, wrap_string, filePathName, fileName);

                        List<String> filePathNameList = new ArrayList<String>();
                        // The upload list holds only the file just written, as path plus separator
                        // plus name. For example, "/sdcard/x" and "a.log" give "/sdcard/x/a.log".
                        filePathNameList.add(filePathName + File.separator + fileName);
                        String upLoadFileParentDir = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL + File.separator;
                        // The upload is issued on this worker thread, and then release tears down
                        // the session within the same message.
                        UploadReportManager.getInstance().uploadResult(appId, "eventlogger",
                                filePathNameList, upLoadFileParentDir, true, true, true);

                        //clean up
                        release();
                        break;
                    default:
                        break;
                }
            } else {
                OTSLog.e("TaskManager", "error message info : msg.what-->" + msg.what);
            }
        }
    }

    /**
     * Releases all resources once the footer has been written.
     */
    private void release() {
        // Teardown order: the report manager, the summary controller, the user info recorder, then
        // the handler and thread. Because instance is set to null, the next getInstance builds a
        // new TaskManager, and its init starts a fresh thread.
        EventlogReportManager.getInstance().release();

        // Release Record controller
        SummaryRecordControler.release();

        // Release Temp utils
        UserInfoRecorder.getInstance().release();

        // Handler thread ops
        if (workHandler != null) {
            // Drops every pending what=1 message, including headers or bodies queued after this
            // footer, so none run after teardown.
            workHandler.removeMessages(1);
        }
        if (eventlogHandlerThread != null) {
            eventlogHandlerThread.quit();
        }

        if (instance != null) {
            instance = null;
        }

        hasRecordedAppStart = false;
        hasRecordedAppEnd = false;
    }
}
