/*
 * Holds one issue report, the device header plus feedback key-value rows, and writes it once on a
 * background thread or on the caller's thread. The feedback map must be set before the write runs,
 * since IssueReportCsvWriteTask reads it through getFeedbackMap at that moment. The task then
 * raises the volatile writeFinished flag that the wait methods poll every 20 ms.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

import android.content.Context;

import java.util.Map;

public class IssueReportWriterCsv {
    public interface IssueReportListener {
        /**
         * 数据写完的回调信号
         *
         * @param outputPath 写入的数据文件路径
         */
        public void onIssueReport(String outputPath);
    }

    long timeStamp;
    String outputPath = "";
    protected DeviceReportInfo mDetail;
    volatile boolean writeFinished = true;
    IssueReportListener listener = null;
    /**
     * Null until set, and a null map yields the header alone with no feedback rows. Keys and
     * values must be Strings.
     */
    private Map feedbackMap = null;// 存储反馈的信息
    Thread writerThread = new Thread(new IssueReportCsvWriteTask(this));

    public IssueReportWriterCsv(Context context, String issueOutPath, String languageCode) {
        timeStamp = System.currentTimeMillis();
        this.outputPath = issueOutPath;
        mDetail = new DeviceReportInfo(context, issueOutPath, languageCode);
    }

    public IssueReportWriterCsv(Context context, String output, String head, String blank, String head2, String blank2,
                                String languageCode) {
        super();
        timeStamp = System.currentTimeMillis();
        this.outputPath = output;
        mDetail = new DeviceReportInfo(context, output, head, languageCode);
    }

    /**
     * @return 返回保存意见反馈信息的映射
     */
    public Map getFeedbackMap() {
        return feedbackMap;
    }

    /**
     * @param feedbackMap 设置需要保存的意见反馈信息映射
     */
    public void setFeedbackMap(Map feedbackMap) {
        this.feedbackMap = feedbackMap;
    }

    public void setListener(IssueReportListener l) {
        listener = l;
    }

    public String getReportOutputPath() {
        return outputPath;
    }


    public void writeCsvFile() {
        // Lowered before start, unconditionally, so a wait issued right after cannot return on the
        // initial true; a second call still fails at start with IllegalThreadStateException.
        writeFinished = false;
        writerThread.start();
    }

    public void writeCsvFileOnMainThread() {
        writerThread.run();
    }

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
     * Example with timeOut 50 while the flag stays false: checks run at about 0, 20, 40 and 60 ms,
     * and the check at 60 ms finds 60 > 50 and returns.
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
