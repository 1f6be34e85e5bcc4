/*
 * Collects one tagged service event's records into its own report directory, with monitor, summary
 * and device info CSV files when summaries are enabled. The directory is uploaded once the event
 * ends. The constructor builds all paths and, for summaries, starts the monitor thread, writes the
 * summary header and starts the device info writer. EventlogReportManager feeds records through
 * generateReport. After setEndFlag, the next call stops and joins the monitor, writes the summary
 * row from the stored user data, waits briefly for device info and uploads.
 */
package com.chinamobile.ots.eventlogger.report;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.OTSLibraryConf;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.engine.report.CapacityReportCreator;
import com.chinamobile.ots.eventlogger.utils.FileUtils;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ServiceEventReportModule {
    private boolean endFlag = false;
    private String tag;
    private String eventLogPath;
    private String reportDir;
    private String summaryPath;
    private String deviceInfoPath;
    private String monitorPath;
    private CapacityReportCreator reportCreator;
    private ServiceEventMonitor monitor;
    private HashMap userData;
    private ArrayList summaryLines;
    /**
     * Thirteen comma-separated column titles; buildSummary emits its thirteen values in the same
     * order.
     */
    private String summaryHeader = "测试时间,网络类型,事件标识,事件名称,平均时长(ms),平均时延(ms),平均上行速率(Mbps),平均下行速率(Mbps),上行流量(MB),下行流量(MB),成功次数,失败次数,成功率";
    private Context context;
    private boolean summaryEnabled;
    /**
     * Package-private so DeviceInfoWriteListener can set it from the writer's callback;
     * generateReport polls it before uploading.
     */
    boolean deviceInfoWritten = false;
    private String packageName = "";


    /**
     * A non-null testtime becomes the package directory name, otherwise ctx.getPackageName() is
     * used. nomonitor suppresses only the monitor thread, not the summary or device info files.
     */
    public ServiceEventReportModule(String eventTag, boolean generateSummary, Context ctx, boolean nomonitor, String testtime, long flowId) {
        this.summaryEnabled = generateSummary;
        this.context = ctx;
        this.tag = eventTag;
        if (testtime != null) {
            this.packageName = testtime;
        } else {
            this.packageName = ctx.getPackageName();
        }
        // testTime names the innermost directory and prefixes all four file names, so every file
        // of this event shares a stem derived from flowId.
        String testTime = "00000000_01112.0_0-" + DateFormater.format4(flowId);
        this.reportDir = OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT) + File.separator + this.packageName + File.separator + "00000000" + File.separator + "serviceusage" + File.separator + DateFormater.format5(System.currentTimeMillis()) + File.separator + testTime;
        this.eventLogPath = this.reportDir + File.separator + testTime + ".eventlogger.csv";
        this.monitorPath = this.reportDir + File.separator + testTime + ".monitor.csv";
        this.deviceInfoPath = this.reportDir + File.separator + testTime + ".deviceinfo.csv";
        this.summaryPath = this.reportDir + File.separator + testTime + ".summary.csv";
        if (generateSummary) {
            if (!nomonitor) {
                this.monitor = new ServiceEventMonitor(this.monitorPath, ctx, this.packageName);
                this.monitor.start();
            }

            this.summaryLines = new ArrayList();
            // The header line is written right away through addSummaryReportInfo; the list is
            // reused later for the data row.
            this.summaryLines.add(this.summaryHeader + "|summarytitle");
            this.reportCreator = new CapacityReportCreator(ctx, this.packageName);
            this.reportCreator.createSummaryReport(this.summaryPath);
            this.reportCreator.addSummaryHeader();
            this.reportCreator.addSummaryReportInfo(this.summaryLines);
            DevicewriteCsv csv = new DevicewriteCsv(ctx, this.deviceInfoPath, "zh");
            // The listener sets deviceInfoWritten when the writer reports completion, and
            // generateReport waits on that flag.
            csv.setListener(new DeviceInfoWriteListener(this));
            csv.writeCsvFile();
        }

    }

    /**
     * Convenience form that keeps the monitor thread (nomonitor false).
     */
    public ServiceEventReportModule(String eventTag, boolean generateSummary, Context ctx, String startTime, long flowId) {
        this(eventTag, generateSummary, ctx, false, startTime, flowId);
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * userData must be a HashMap or null, since it is cast. It is kept by reference and read later
     * by buildSummary.
     */
    public void setEndFlag(Map userData) {
        this.endFlag = true;
        this.userData = (HashMap) userData;
    }

    public boolean getEndFlag() {
        return this.endFlag;
    }

    /**
     * Always appends the record to this event's log and returns reportDir. The end steps run on
     * any call made after setEndFlag, though the manager drops the module after the first such
     * call.
     */
    public String generateReport(String record) {
        FileUtils.gb2312Write(this.eventLogPath, record + "\r\n", true);
        if (this.endFlag) {
            // Saved before stop() clears the field so the thread can still be joined. This makes
            // its end entry land before the summary and upload; the join can last up to one
            // ten-second sleep.
            ServiceEventMonitor runningMonitor = this.monitor;
            this.stop();
            if (runningMonitor != null) {
                try {
                    runningMonitor.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt status, and finishing continues without waiting
                    // further for the monitor.
                    Thread.currentThread().interrupt();
                }
            }
            if (this.summaryEnabled) {
                if (this.reportCreator != null && this.summaryLines != null) {
                    this.buildSummary();
                    this.reportCreator.addSummaryReportInfo(this.summaryLines);
                }

                // wait up to five seconds for the device info file to be written
                for (int retryTime = 5; !this.deviceInfoWritten && retryTime > 0; --retryTime) {
                    SystemClock.sleep(1000L);
                }
            }

            this.uploadReport();
        }

        return this.reportDir;
    }

    /**
     * Requests the monitor to stop without waiting and drops the reference, so repeat calls do
     * nothing.
     */
    public void stop() {
        if (this.monitor != null) {
            this.monitor.stopMonitor();
        }

        this.monitor = null;
    }

    private void uploadReport() {
        UploadReportManager.getInstance().uploadResultFolder(this.packageName, "serviceusage", this.reportDir, Environment.getExternalStorageDirectory() + OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL, true, null, OTSLibraryConf.isDeleteSrcReportFile);
    }

    /**
     * Builds the single data row from userData, with "null" for missing strings.
     * EVENT_STATIC_STATUS must parse as an integer or parseInt throws. With "1" the row ends
     * "1,0,100%"; with "0" it ends "0,1,0%".
     */
    private void buildSummary() {
        if (this.userData == null) {
            OTSLog.e("ServiceEventReportModule", "write summary failed, no usr data info");
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append((String) this.userData.get("START_TIME")).append(",").append(NetworkUtil.getCurrentNetwork(this.context)).append(",").append((String) this.userData.get("EVENT_TAG")).append(",").append((String) this.userData.get("EVENT_NAME")).append(",").append((String) this.userData.get("EVENT_DURATION")).append(",").append((String) this.userData.get("EVENT_DELAY")).append(",").append((String) this.userData.get("EVENT_UPLOAD_SPEED")).append(",").append((String) this.userData.get("EVENT_DOWNLOAD_SPEED")).append(",").append((String) this.userData.get("EVENT_UPLOAD_SIZE")).append(",").append((String) this.userData.get("EVENT_DOWNLOAD_SIZE")).append(",").append((String) this.userData.get("EVENT_STATIC_STATUS")).append(",").append(Integer.parseInt((String) this.userData.get("EVENT_STATIC_STATUS")) ^ 1).append(",").append(100 * Integer.parseInt((String) this.userData.get("EVENT_STATIC_STATUS"))).append("%");
            if (this.summaryLines == null) {
                this.summaryLines = new ArrayList();
            }

            // Clearing removes the header line added at construction, which was already written,
            // so only this row is written at the end.
            this.summaryLines.clear();
            this.summaryLines.add(buffer.toString() + "|summarycontent");
        }

    }
}
