/*
 * Process-wide singleton that appends event records to log files and passes them on to service
 * event modules. generateReport writes each record to the given log, to every registered sub-log
 * path and to every module. A module flagged as ended writes its final report during that call and
 * is then dropped from the list. setServiceEventListener and hanleDisposableEvent replace any
 * module with the same tag. setServiceEventEnd only flags modules, so their completion waits for
 * the next record.
 */
package com.chinamobile.ots.eventlogger.report;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.ots.eventlogger.utils.FileUtils;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventlogReportManager {
    /**
     * Created lazily by getInstance and cleared by release, after which getInstance builds a fresh
     * manager.
     */
    private static EventlogReportManager instance = null;
    /**
     * Extra files that receive a copy of every record. It is set to null by release and recreated
     * by the next setSubLogListener.
     */
    private CopyOnWriteArrayList subLogPaths = new CopyOnWriteArrayList();
    /**
     * Active report modules; each add first removes the modules sharing its tag, so these methods
     * keep at most one per tag.
     */
    private ArrayList serviceEventModules = new ArrayList();

    private EventlogReportManager() {
    }

    /**
     * The unsynchronized null test skips locking once the instance exists; the second test inside
     * the lock keeps two racing first callers from both constructing.
     */
    public static EventlogReportManager getInstance() {
        if (instance == null) {
            synchronized (EventlogReportManager.class) {
                if (instance == null) {
                    instance = new EventlogReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the path is non-empty and not yet registered; empty or duplicate
     * paths are logged and leave the list unchanged.
     */
    public boolean setSubLogListener(String path) {
        boolean result = false;
        if (TextUtils.isEmpty(path)) {
            OTSLog.e("ReportManager", "path is empty");
        } else {
            if (subLogPaths == null) {
                subLogPaths = new CopyOnWriteArrayList();
            }

            if (subLogPaths.contains(path)) {
                OTSLog.e("ReportManager", "path already exist: " + path);
            } else {
                result = subLogPaths.add(path);
            }
        }

        return result;
    }

    /**
     * Returns false for an empty path, a null or empty list, or a path that is not registered.
     */
    public boolean removeSubLogListener(String path) {
        boolean result = false;
        if (TextUtils.isEmpty(path)) {
            OTSLog.e("ReportManager", "could not find path in listener,listener is empty:" + path);
        } else if (subLogPaths != null && subLogPaths.size() != 0) {
            result = subLogPaths.remove(path);
        } else {
            OTSLog.e("ReportManager", "could not find path in listener:" + path);
        }

        return result;
    }

    /**
     * Drops the sub-log paths and the singleton reference, so the next getInstance returns a new
     * manager.
     */
    public void release() {
        subLogPaths = null;
        instance = null;
    }

    /**
     * File.separator is added only when reportPath lacks a trailing slash or backslash:
     * "/sdcard/r" and "/sdcard/r/" with "a.csv" both give "/sdcard/r/a.csv". If the directory or
     * the name is empty, nothing is written.
     */
    public void generateReport(String tag, String record, String reportPath, String fileName) {
        if (!TextUtils.isEmpty(reportPath) && !TextUtils.isEmpty(fileName)) {
            String path = null;
            if (!reportPath.endsWith("\\") && !reportPath.endsWith("/")) {
                path = reportPath + File.separator + fileName;
            } else {
                path = reportPath + fileName;
            }

            this.generateReport(tag, record, path);
        }
    }

    /**
     * An empty logPath does nothing; an empty record is logged and skipped.
     */
    public void generateReport(String tag, String record, String logPath) {
        if (!TextUtils.isEmpty(logPath)) {
            if (TextUtils.isEmpty(record)) {
                OTSLog.e("ReportManager", "content is empty");
            } else {
                File tempfile = new File(logPath);
                // Checked before the first write, so the index entry "tag__path__eventlogger;" in
                // reportInfo.dyr beside the log is appended once per log file.
                if (!tempfile.exists()) {
                    FileUtils.gb2312Write(tempfile.getParent(), "reportInfo.dyr", tag + "__" + logPath + "__eventlogger;", true);
                }

                // Each record becomes one line ending in CRLF, appended to the main log and then
                // to every sub-log path.
                FileUtils.gb2312Write(logPath, record + "\r\n", true);
                if (subLogPaths != null && subLogPaths.size() > 0) {
                    for (int iterator = 0; iterator < subLogPaths.size(); ++iterator) {
                        FileUtils.gb2312Write((String) subLogPaths.get(iterator), record + "\r\n", true);
                    }
                }

                // Every module receives the record. A module with its end flag set finishes inside
                // this call, possibly blocking on its monitor thread and the device-info wait, and
                // is then removed so it gets no more records.
                Iterator moduleIterator = serviceEventModules.iterator();

                while (moduleIterator.hasNext()) {
                    ServiceEventReportModule serviceModule = (ServiceEventReportModule) moduleIterator.next();
                    serviceModule.generateReport(record);
                    if (serviceModule.getEndFlag()) {
                        moduleIterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Any module already using eventTag has its monitor stopped and is removed. The new module
     * starts a monitor thread and summary files only when needEventReport is true.
     */
    public void setServiceEventListener(String eventTag, boolean needEventReport, Context context, String startTime, long flowId) {
        if (serviceEventModules == null) {
            OTSLog.e("ReportManager", "set ServiceEventListener failed,serviceEventList is null. tag:" + eventTag);
        } else {
            if (serviceEventModules.size() > 0) {
                Iterator iterstor = serviceEventModules.iterator();

                while (iterstor.hasNext()) {
                    ServiceEventReportModule serviceEventModule = (ServiceEventReportModule) iterstor.next();
                    if (serviceEventModule.getTag().equals(eventTag)) {
                        serviceEventModule.stop();
                        iterstor.remove();
                    }
                }
            }

            ServiceEventReportModule insertserviceEventModule = new ServiceEventReportModule(eventTag, needEventReport, context, startTime, flowId);
            serviceEventModules.add(insertserviceEventModule);
        }

    }

    /**
     * Marks every module with eventTag as ended and stores userData for its summary. The report is
     * finished only when the next record reaches generateReport.
     */
    public void setServiceEventEnd(String eventTag, Map userData) {
        if (serviceEventModules != null && serviceEventModules.size() != 0) {
            boolean flag = false;
            Iterator iterator = serviceEventModules.iterator();

            while (iterator.hasNext()) {
                ServiceEventReportModule serviceEventModule = (ServiceEventReportModule) iterator.next();
                if (serviceEventModule.getTag().equals(eventTag)) {
                    serviceEventModule.setEndFlag(userData);
                    flag = true;
                }
            }

            if (!flag) {
                OTSLog.e("ReportManager", "has not find serviceEventList by tag : " + eventTag);
            }
        } else {
            OTSLog.e("ReportManager", "remove ServiceEventListener failed,serviceEventList is null or it\'s size is empty. tag:" + eventTag);
        }

    }

    /**
     * Like setServiceEventListener, but the new module has no monitor thread and is ended at once,
     * so the next record written completes its summary and upload.
     */
    public void hanleDisposableEvent(String eventTag, boolean needEventReport, Context context, Map userMap, String startTime, long flowId) {
        if (serviceEventModules == null) {
            OTSLog.e("ReportManager", "set ServiceEventListener failed,serviceEventList is null. tag:" + eventTag);
        } else {
            if (serviceEventModules.size() > 0) {
                Iterator module = serviceEventModules.iterator();

                while (module.hasNext()) {
                    ServiceEventReportModule serviceEventModule = (ServiceEventReportModule) module.next();
                    if (serviceEventModule.getTag().equals(eventTag)) {
                        serviceEventModule.stop();
                        module.remove();
                    }
                }
            }

            ServiceEventReportModule module1 = new ServiceEventReportModule(eventTag, needEventReport, context, true, startTime, flowId);
            module1.setEndFlag(userMap);
            serviceEventModules.add(module1);
        }

    }
}
