/*
 * Listener that ServiceEventReportModule gives to DevicewriteCsv. When the device info file is
 * written, it sets the module's deviceInfoWritten flag, which the module polls before uploading.
 */
package com.chinamobile.ots.eventlogger.report;

import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;

class DeviceInfoWriteListener implements DevicewriteCsv.DeviceInfoWriterListener {
    final ServiceEventReportModule module;

    DeviceInfoWriteListener(ServiceEventReportModule serviceeventreportmodule) {
        this.module = serviceeventreportmodule;
    }

    @Override
    public void onDeviceInfoWrite(String deviceInfoPath) {
        this.module.deviceInfoWritten = true;
    }
}
