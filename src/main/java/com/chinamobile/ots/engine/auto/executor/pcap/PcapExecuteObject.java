/*
 * Front object for a capture run. Its constructor builds a PcapExecuteThread, which loads the
 * capture APK and runs its setup during construction. Its methods forward start, stop, path
 * updates and end-waiting to that thread. Only the three-argument constructor supplies a Handler,
 * which status polling and PcapEndWaiter post to.
 */
package com.chinamobile.ots.engine.auto.executor.pcap;

import android.content.Context;
import android.os.Handler;

/**
 * Pcap执行对象，用于开启和关闭Pcap。 <br>
 * ClassName: PcapExecuteObject <br>
 */
public class PcapExecuteObject
{
    /**
     * Package-visible so PcapEndWaiter can call waitForPcapEnd on it.
     */
    PcapExecuteThread executeThread;

    Handler handler;
    
    private PcapConfiguration pcapConfiguration;

    public PcapExecuteObject(Context context,PcapConfiguration pcapConfiguration, Handler handler)
    {
        super();
        this.handler = handler;
        this.pcapConfiguration = pcapConfiguration;
        this.executeThread = new PcapExecuteThread(context,pcapConfiguration, handler);
    }

    public PcapExecuteObject(Context context,PcapConfiguration pcapConfiguration)
    {
        this.pcapConfiguration = pcapConfiguration;
        this.executeThread = new PcapExecuteThread(context,pcapConfiguration);
    }

    /**
     * 修改Pcap输出报告路径
     * 
     * @param reportDetailFilePath
     * @param reportAbstractFilePath
     */
    public void updatePcapReportFilePath(String reportDetailFilePath, String reportAbstractFilePath)
    {
        if (executeThread != null)
        {
             // Rewrites the paths in the shared configuration and reruns capture setup on the
             // already loaded instance, so it receives the new paths.
             executeThread.updatePcapReportFilePathConfiguration(reportDetailFilePath,
                    reportAbstractFilePath);
        }
    }

    /**
     * 开启Pcap线程
     */
    public void startPcapThread()
    {
        executeThread.startPcap();
    }

    /**
     * 结束cap线程
     */
    public void stopPcapThread()
    {
        executeThread.stopPcap();
        // Waits at most 10 * 1000 ms after the stop request for the capture to report finished,
        // and returns early once it does.
        executeThread.waitForPcapEnd(10 * 1000);
    }

    public PcapConfiguration getPcapConfiguration()
    {
        return pcapConfiguration;
    }

    public void setPcapConfiguration(PcapConfiguration pcapConfiguration)
    {
        this.pcapConfiguration = pcapConfiguration;
    }

    /**
     * Returns at once; a new PcapEndWaiter thread does the waiting and signals completion through
     * the handler.
     */
    public void wiatForEnd() {
    	PcapEndWaiter waiter = new PcapEndWaiter(this);
    	waiter.start();

    }
}
