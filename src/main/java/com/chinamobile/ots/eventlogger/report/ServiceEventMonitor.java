/*
 * Background thread that appends monitor samples to a CSV report created at construction. It adds
 * one entry, sleeps ten seconds and repeats for up to 300000 ms, about 30 samples, then writes an
 * end entry. stopMonitor asks it to finish early; the request is seen only after the current
 * sleep.
 */
package com.chinamobile.ots.eventlogger.report;

import android.content.Context;
import android.os.SystemClock;

import com.chinamobile.ots.engine.report.CapacityReportCreator;

public class ServiceEventMonitor extends Thread {
    private CapacityReportCreator reportCreator;
    private boolean stopRequested = false;
    /**
     * Counted from construction, not from start().
     */
    private long startTime = System.currentTimeMillis();
    private boolean monitorEnded;

    public ServiceEventMonitor(String path, Context context, String packageName) {
        this.reportCreator = new CapacityReportCreator(context, packageName);
        this.reportCreator.createMonitorReport(path);
    }

    @Override
    public void run() {
        while (System.currentTimeMillis() - this.startTime < 300000L) {
            this.reportCreator.addMonitorReportInfo();
            SystemClock.sleep(10000L);
            if (this.stopRequested) {
                this.monitorEnded = this.reportCreator.addMonitorEnd();
                break;
            }
        }

        // Reached on the five-minute timeout, or when an early addMonitorEnd returned false, so
        // the end entry is still attempted.
        if (!this.monitorEnded) {
            this.reportCreator.addMonitorEnd();
        }

    }

    public void stopMonitor() {
        this.stopRequested = true;
    }
}
