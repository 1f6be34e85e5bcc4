/*
 * Reports a download batch: the count up front, then each task's progress and files, then the
 * successful and failed files.
 */
package com.chinamobile.ots.saga.downloadtask;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程任务下载回调
 */
public interface IDownloadTaskListener {

	public void onPreDownload(int count);

	public void onDownloading(String taskID, int currentProgress, List files, boolean success);

	public void onDownloadFinish(ArrayList successfulFiles, ArrayList failedFiles);
}
