/*
 * Reports a case sync: the total first, then each case's outcome and save path, then the success
 * count and saved paths.
 */
package com.chinamobile.ots.saga.synccases.util;

import java.util.ArrayList;

/**
 * 用例同步下载回调
 */
public interface ISyncCaseListener {

	public void onStart(int totalCount);

	public void onProgress(int finishedPosition, String caseName, String caseID, String savePath, boolean success);

	public void onFinish(int totalSuccessCount, ArrayList savePathes);
}
