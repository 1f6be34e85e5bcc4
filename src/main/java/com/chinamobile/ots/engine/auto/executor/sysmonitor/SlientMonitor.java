/*
 * Runs a one-minute background system monitor. startSlientMonitor builds a SystemMonitorConf with
 * a timestamped report path and a JSON list of the configured items, starts a
 * SystemMonitorExecutor, and schedules a timer. After 60000 ms the timer stops the monitor and
 * uploads the report. setMonitorConfig must be called before starting for its items to reach the
 * JSON.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import android.content.Context;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.MD5Builder;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 静默监控器，开启monitor相关线程进行静默监控。
 * 
 * ClassName: SlientMonitor <br>
 */
public class SlientMonitor
{
    private Context mContext;

    private SystemMonitorExecutor executor;

    /**
     * Starts true, becomes false once a monitor is started, and true again when stopMonitorAndFlag
     * runs. stopSlientMonitor acts only while it is false.
     */
    private boolean running = true;

    /**
     * Raw list expected to hold SystemMonitorItem objects; when it is null the JSON is an empty
     * array.
     */
    private List monitorItems = null;

    private Timer timer;

    public SlientMonitor(Context context)
    {
        this.mContext = context;
    }

    public void setMonitorConfig(List items)
    {
        this.monitorItems = items;
    }

    public void startSlientMonitor(String languageCode)
    {

        String rawReportDirPath = OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_REPORT);

        String timeFlag = DateFormater.format4(System.currentTimeMillis());

        String caseId = "09002";
        // For example, with timeFlag T the name is 00000000_09002.000_0-T.monitor.csv.
        String rawReportFileName =
                "00000000_" + caseId + ".000_" + "0-" + timeFlag + this.REPORT_MONITOR_EXTENSION;
        SystemMonitorConf monitorConf = new SystemMonitorConf();
        monitorConf.reportFilePath =
                rawReportDirPath + File.separator + rawReportFileName;
        monitorConf.reportZipDirPath =
                OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL)
                        + File.separator;
        // Passed to the monitor as MonitorRecordInterval and MonitorExecuteFrequency in the setup
        // bundle.
        monitorConf.recordInterval = 10;
        monitorConf.writeReportInterval = 2;
        monitorConf.isconsum = true;
        monitorConf.isdischarge = true;
        monitorConf.isvillage = true;
        monitorConf.isitemconsum = true;

        monitorConf.jsonParam = this.buildMonitorParamJson();
        // value="zh"/en
        String tLanguageCode = null == languageCode ? null : languageCode.toLowerCase();
        if (null == tLanguageCode || tLanguageCode.equals(""))
        {
            tLanguageCode = "en";
        }
        monitorConf.languageCode = tLanguageCode;

        // The case id doubles as the case name for the user-behavior begin record.
        executor = new SystemMonitorExecutor(mContext, monitorConf, caseId);
        executor.startMonitorThread();
        running = false;
        timer = new Timer();
        MonitorTimeoutTask timeoutTask = new MonitorTimeoutTask();
        // One-shot timer: after 60000 ms, MonitorTimeoutTask stops the monitor and uploads the
        // report on the timer's thread.
        timer.schedule(timeoutTask, 60000);
    }

    /**
     * Does nothing unless a monitor is active (running is false). Cancelling the timer keeps the
     * timeout task from firing, and the rest is handed to a new SlientMonitorStarter thread.
     */
    public void stopSlientMonitor()
    {
        if (!running)
        {
            if (timer != null)
            {
                timer.cancel();
            }
            new SlientMonitorStarter(this).start();
        }
    }

    private static final String REPORT_MONITOR_EXTENSION = ".monitor.csv";

    /**
     * Builds the JSON array by hand from each item's name and package. For example, items A/pa and
     * B/pb give [{"monitorConsumeName":"A","monitorConsumePackageName":"pa"},{...B...}]. An
     * exception returns whatever text was built so far.
     */
    private String buildMonitorParamJson()
    {
        StringBuilder sb = new StringBuilder();
        try
        {
            sb.append('[');
            if (null != monitorItems)
            {
                Iterator item = monitorItems.iterator();
                while (item.hasNext())
                {
                    SystemMonitorItem mItem = (SystemMonitorItem) item.next();
                    sb.append('{');
                    sb.append("\"monitorConsumeName\":\"").append(mItem.getMonitorConsumeName())
                            .append("\",");
                    sb.append("\"monitorConsumePackageName\":\"")
                            .append(mItem.getMonitorConsumePackageName()).append("\"");
                    sb.append("},");
                }
                // drop the trailing comma
                if (sb.charAt(sb.length() - 1) == ',')
                {
                    sb.deleteCharAt(sb.length() - 1);
                }
            }
            // Appended after the trim, so a null or empty list gives [].
            sb.append(']');

        }
        catch (Exception e)
        {
        }
        return sb.toString();
    }

    /**
     * Fires once after 60 s unless stopSlientMonitor cancelled the timer first.
     */
    private class MonitorTimeoutTask extends TimerTask
    {
        public void run()
        {
            stopMonitorAndFlag();
            uploadReport();
        }
    }

    /**
     * Sets running back to true before stopping, so a later stopSlientMonitor call does nothing.
     */
    final void stopMonitorAndFlag()
    {
        SlientMonitor.this.running = true;
        if (SlientMonitor.this.executor != null)
        {
            SlientMonitor.this.executor.stopMonitorThread();
        }
    }

    /**
     * Hashes the OTS package name with MD5Builder, keeping the plain name if the algorithm is
     * unavailable. Uploads the report file and zip directory from the executor's shared
     * configuration under case id 09002.
     */
    final void uploadReport()
    {
        String packageName = EnvironmentInfo.getInstance().getOtsInfo().getOtsPackageName();
        try
        {
            packageName = MD5Builder.getMD5(packageName);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        SystemMonitorConf conf = SlientMonitor.this.executor.getMonitorConfiguration();
        UploadReportManager.getInstance().uploadResult(packageName, "09002", conf.reportFilePath,
                conf.reportZipDirPath, true, true, true);
    }
}
