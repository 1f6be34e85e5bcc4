/*
 * Uploads the device-info report once it has been written, tagged deviceInfo, from the path that
 * serviceTestUtil reports, with the local monitor execute directory under external storage as the
 * second path.
 */
package com.chinamobile.ots;

import android.os.Environment;

import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;

import java.io.File;

class DeviceInfoUploadListener implements DevicewriteCsv.DeviceInfoWriterListener {
    DeviceInfoUploadListener(OTSLibraryInit libraryInit) {
        this.libraryInit = libraryInit;
    }

    final OTSLibraryInit libraryInit;

    @Override
    public void onDeviceInfoWrite(String response) {
        // The response argument is ignored, and the trailing separator makes this path name a
        // directory.
        String path = Environment.getExternalStorageDirectory()
                + OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL + File.separator;
        UploadReportManager.getInstance().uploadResult(libraryInit.appID,
                "deviceInfo",
                libraryInit.serviceTestUtil.getDeviceInfoReportPath(), path, true, true, true);
    }
}
