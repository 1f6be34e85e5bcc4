/*
 * Runs one device-report write for a DevicewriteCsv. It stamps the header with the writer's time
 * and writes the file, then raises the finished flag, drops the report, and finally passes the
 * output path to any listener.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

/**
 * 把设备信息写入CSV文件，写完后通知监听者。
 */
class DeviceCsvWriteTask implements Runnable {
    final DevicewriteCsv writer;

    DeviceCsvWriteTask(DevicewriteCsv writer) {
        this.writer = writer;
    }

    @Override
    public void run() {
        writer.writeFinished = false;
        writer.mDetail.fillHeader(writer.timeStamp);
        writer.mDetail.flush();
        writer.writeFinished = true;
        writer.mDetail.clear();
        writer.mDetail = null;
        if (writer.listener != null) {
            writer.listener.onDeviceInfoWrite(writer.outputPath);
        }
    }
}
