/*
 * Builds zip file names and typed save paths from case ids and downloads a single case file
 * synchronously. An id must contain "-" with at least five characters after the first one.
 * Otherwise split or substring throws a RuntimeException, which SyncCasesDownloadThread catches to
 * skip that case.
 */
package com.chinamobile.ots.saga.synccases.util;

import com.chinamobile.ots.conf.TestTypeManager;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;

import java.io.File;

public class SyncCasesDownloadUtil {

	public SyncCasesDownloadUtil() {
	}

	/**
	 * 根据用例的TaskID生成Zip文件名称
	 * @param taskid 用例的TaskID
	 * @return String   savePath zip包文件名称
	 */

	public static String getSaveNameByTaskID(String taskid) {
		// 校验TaskID格式，格式不符时抛出异常
		taskid.split("-")[1].substring(0, 5);
		return buildZipName(taskid);
	}

	/**
	 * File.getName keeps only the last path component, so "x/a-12345" gives "a-12345.zip", which
	 * differs from "x/a-12345.zip" and is rejected.
	 */
	private static String buildZipName(String taskid) {
		String saveName = (new StringBuilder(String.valueOf(taskid))).append(".zip").toString();
		if (!new File(saveName).getName().equals(saveName)) {
			throw new IllegalArgumentException("Invalid task id: " + taskid);
		}
		return saveName;
	}

	/**
	 * 单用例的下载方法
	 * @param urlStr 用例的下载路径
	 * @param savePath 用例的保存路径
	 * @return boolean 是否下载成功
	 */
	public static boolean downloadSingleCase(String urlStr, String savePath) {
		String res = OTSHttpClientManager.getSyncHttpClient().download(urlStr, savePath);
		boolean success = false;
		// A null result or any status other than the string "200" counts as a failure.
		if (res != null && res.equals("200"))
			success = true;
		return success;
	}

	/**
	 * 根据类型保存
	 * @param saveDir 用例保存目录
	 * @param taskid 用例的任务id
	 * @return String 按类型的用例保存路径
	 */
	public static String getSavePathByTaskID(final String saveDir, final String taskid) {
		// The first five characters after the first "-" are converted by TestTypeManager into the
		// name of the type subfolder, which goes between saveDir and the zip name.
		String type = taskid.split("-")[1];
		type = type.substring(0, 5);

		String saveName = buildZipName(taskid);
		String typeName = TestTypeManager.convertTestID2Type(type);

		String bySavePath = typeName + File.separator + saveName;
		return saveDir.endsWith(File.separator) ? saveDir + bySavePath : saveDir + File.separator + bySavePath;
	}
}
