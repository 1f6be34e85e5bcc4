/*
 * Uploads the issue report once it has been written, tagged feedback, from serviceTestUtil's issue
 * report path, with the local monitor execute directory under external storage as the second path.
 */
package com.chinamobile.ots;

import android.os.Environment;

import com.chinamobile.ots.engine.auto.executor.deviceinfo.IssueReportWriterCsv;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;

import java.io.File;

class IssueReportUploadListener implements IssueReportWriterCsv.IssueReportListener {
    IssueReportUploadListener(OTSLibraryInit libraryInit) {
        this.libraryInit = libraryInit;
    }

    final OTSLibraryInit libraryInit;

    @Override
    public void onIssueReport(String response) {
        String path = Environment.getExternalStorageDirectory()
                + OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL + File.separator;
        // The last flag comes from OTSLibraryConf.isDeleteSrcReportFile, whereas the device-info
        // upload passes true there.
        UploadReportManager.getInstance().uploadResult(libraryInit.appID, "feedback", libraryInit.serviceTestUtil.getIssueReportPath(), path, true, true, OTSLibraryConf.isDeleteSrcReportFile);
    }
}
