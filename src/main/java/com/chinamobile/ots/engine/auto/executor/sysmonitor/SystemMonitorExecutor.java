/*
 * Owns one SystemMonitorExecuteThread built from the given configuration. Start forwards to
 * startMonitor; stop requests the stop and waits up to 10 s, which also tears the monitor down.
 * The SystemMonitorConf object is shared with the thread, so path updates through it show up in
 * getMonitorConfiguration.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import android.content.Context;

/**
 * 系统监控执行对象，开启、关闭系统监控线程。 <br>
 * ClassName: SystemMonitorExecutor <br>
 */
public class SystemMonitorExecutor
{
    private SystemMonitorConf monitorConf;

    private SystemMonitorExecuteThread monitorThread;
    
    public SystemMonitorExecutor(Context context, SystemMonitorConf monitorConf)
    {
        super();
        this.monitorConf = monitorConf;
        this.monitorThread = new SystemMonitorExecuteThread(context, monitorConf);
    }

    public SystemMonitorExecutor(Context context, SystemMonitorConf monitorConf, String recordCase)
    {
        super();
        this.monitorConf = monitorConf;
        // recordCase becomes the thread's case name for the user-behavior begin record.
        this.monitorThread = new SystemMonitorExecuteThread(context, monitorConf, recordCase);
    }

    /**
     * 更新系统监控输出数据文件路径
     * 
     * @param reportFilePath
     */
    public void updateMonitorReportFilePath(String reportFilePath)
    {
        if (monitorThread != null)
        {
            monitorThread.updateMonitorReportFilePathConfiguration(reportFilePath);
        }
    }

    /**
     * 开启监控线程
     */
    public void startMonitorThread()
    {
        monitorThread.startMonitor();
    }

    /**
     * 停止监控
     */
    public void stopMonitorThread()
    {
        monitorThread.stopMonitor();
        // Waits at most 10 * 1000 ms; the thread's timed wait then calls clear4Monitor either way.
        monitorThread.waitForMonitorEnd(10 * 1000);
    }

    /**
     * 返回当前Monitor配置
     * 
     * @return monitorConf
     */
    public SystemMonitorConf getMonitorConfiguration()
    {
        return monitorConf;
    }
}
