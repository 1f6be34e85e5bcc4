/*
 * Runs one issue-report write for an IssueReportWriterCsv. It stamps the header and writes it with
 * the feedback map set on the writer, then raises the finished flag, drops the report, and finally
 * passes the path to any listener.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

/**
 * 把设备信息和意见反馈信息写入CSV文件，写完后通知监听者。
 */
class IssueReportCsvWriteTask implements Runnable {
    final IssueReportWriterCsv writer;

    IssueReportCsvWriteTask(IssueReportWriterCsv writer) {
        this.writer = writer;
    }

    @Override
    public void run() {
        writer.writeFinished = false;
        writer.mDetail.fillHeader(writer.timeStamp);
        writer.mDetail.flush(writer.getFeedbackMap());
        writer.writeFinished = true;
        writer.mDetail.clear();
        writer.mDetail = null;
        if (writer.listener != null) {
            writer.listener.onIssueReport(writer.outputPath);
        }
    }
}
