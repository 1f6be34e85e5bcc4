package com.chinamobile.ots;

import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.util.common.FileUtils;

/**
 * Waits for the monitor to stop, then shuts down testing and uploads and prunes empty folders from
 * the four report directories.
 */
class ReportCleanupThread extends Thread {
    ReportCleanupThread(OTSLibraryInit libraryInit) {
        this.libraryInit = libraryInit;
    }

    final OTSLibraryInit libraryInit;

    @Override
    public void run() {
        // Polls every 80 ms and ignores interrupts, so only monitorStopped becoming true ends the
        // wait. If it never does, the thread never gets past this loop.
        while (!libraryInit.monitorStopped)
            try {
                Thread.sleep(80L);
            } catch (InterruptedException interruptedexception) {
            }
        // When serviceTestUtil is null, only the upload close and the folder pruning run.
        if (libraryInit.serviceTestUtil != null)
            libraryInit.serviceTestUtil.stopAll();
        UploadReportManager.getInstance().close();
        // There is a 2 s pause after the upload manager is closed and before report folders are
        // pruned. The result DB is closed by OTSLibraryInit.close() itself.
        try {
            sleep(2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        FileUtils.deleteEmptyFolders(OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_REPORT));
        FileUtils.deleteEmptyFolders(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_REPORT));
        FileUtils.deleteEmptyFolders(OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_REPORT));
        FileUtils.deleteEmptyFolders(OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT));
    }
}
