/*
 * Writes one eventlogger record on its own thread, using values captured at construction. With
 * event or monitor data, it turns the event into a summary record, wraps it with the monitor map
 * and timestamp into a JSON line, and appends that line to the report. With neither, it asks
 * EventlogReportManager to generate the report for the dispatch type. The optional callback is
 * told when the work is done.
 */
package com.chinamobile.ots.eventlogger;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.ots.eventlogger.event_record.SummaryRecordControler;
import com.chinamobile.ots.eventlogger.ifunction.WriteReportCallBack;
import com.chinamobile.ots.eventlogger.report.EventlogReportManager;
import com.chinamobile.ots.eventlogger.utils.JsonUtils;

import java.util.Map;

class ReportWriterThread extends Thread {

    private final Map eventMap;
    private final Map monitorMap;
    private final String currentTime;
    private final Context appContext;
    private final String userId;
    private final String reportDir;
    private final String reportFileName;
    private final String dispatchType;
    private final WriteReportCallBack callback;

    ReportWriterThread(Map eventMap, Map monitorMap, String currentTime, Context appContext,
            String userId, String reportDir, String reportFileName, String dispatchType,
            WriteReportCallBack callback) {
        this.eventMap = eventMap;
        this.monitorMap = monitorMap;
        this.currentTime = currentTime;
        this.appContext = appContext;
        this.userId = userId;
        this.reportDir = reportDir;
        this.reportFileName = reportFileName;
        this.dispatchType = dispatchType;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Both maps being null is the signal to produce the report instead of appending a line; if
        // only one map is null, the append path is still taken.
        if (eventMap == null && monitorMap == null) {
            // 没有事件和监控数据时只生成报告
            EventlogReportManager.getInstance().generateReport(dispatchType, reportDir,
                    reportFileName);
        } else {
            // currentTime is converted to milliseconds for dispatchRecod and kept as text for the
            // wrapper. The CRLF ends the line in the report file.
            String json = JsonUtils.wrapperInfo(
                    SummaryRecordControler.dispatchRecod(eventMap,
                            JsonUtils.convertString2Millisecond(currentTime), appContext, userId),
                    monitorMap,
                    currentTime)
                    + "\r\n";
            if (TextUtils.isEmpty(json)) {
                return;
            }
            EventlogReportManager.getInstance().generateReport(userId, json, reportDir,
                    reportFileName);
        }
        // The callback runs after either path, but not when the early return above is taken.
        if (callback != null) {
            callback.finishWrite();
        }
    }
}
