/*
 * Holds one device report and runs its write once, either on a background thread or on the
 * caller's thread. The constructors stamp the time and path and build mDetail. DeviceCsvWriteTask
 * reads these and the listener through package access, and raises the volatile writeFinished flag
 * that the wait methods poll every 20 ms.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

import android.content.Context;

public class DevicewriteCsv {
    public interface DeviceInfoWriterListener {
        /**
         * 数据写完的回调信号
         *
         * @param outputPath 写入的数据文件路径
         */
        public void onDeviceInfoWrite(String outputPath);
    }

    long timeStamp;
    String outputPath = "";
    protected DeviceReportInfo mDetail;
    /**
     * Starts true, so a wait made before writeCsvFile is called returns at once.
     */
    volatile boolean writeFinished = true;
    DeviceInfoWriterListener listener = null;
    /**
     * One thread object, so writeCsvFile works once; a second start throws
     * IllegalThreadStateException.
     */
    Thread writerThread = new Thread(new DeviceCsvWriteTask(this));

    public DevicewriteCsv(Context context, String output, String head, String blank, String head2, String blank2,
                          String languageCode) {
        timeStamp = System.currentTimeMillis();
        outputPath = output;
        mDetail = new DeviceReportInfo(context, output, head, languageCode);
    }

    public DevicewriteCsv(Context context, String output, String languageCode) {
        timeStamp = System.currentTimeMillis();
        outputPath = output;
        mDetail = new DeviceReportInfo(context, output, languageCode);
    }

    public void setListener(DeviceInfoWriterListener l) {
        listener = l;
    }

    public String getReportOutputPath() {
        return outputPath;
    }


    public void writeCsvFile() {
        // Lowering the flag before start keeps a wait made right after this call from seeing the
        // initial true.
        if (writerThread.getState() == Thread.State.NEW) {
            writeFinished = false;
        }
        writerThread.start();
    }

    public void writeCsvFileOnMainThread() {
        // Runs the same task synchronously on the calling thread; the task nulls mDetail, so each
        // instance does one write.
        writerThread.run();
    }

    /**
     * Interrupts are swallowed and do not end the wait. The flag rises before the listener is
     * called, so this may return before the callback runs.
     */
    public void waitForWriterThreadEnd() {
        while (true) {
            if (writeFinished) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
            if (writeFinished) {
                break;
            }
        }
    }

    /**
     * With timeOut 0 and the flag false, it sleeps once and returns at about 20 ms; a negative
     * timeOut returns at once.
     */
    public void waitForWriterThreadEnd(long timeOut) {
        long currentTime = System.currentTimeMillis();
        long duration = System.currentTimeMillis() - currentTime;
        while (true) {
            if (writeFinished) {
                break;
            }
            if (duration > timeOut) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
            duration = System.currentTimeMillis() - currentTime;
            if (writeFinished) {
                break;
            }
        }
    }
}
