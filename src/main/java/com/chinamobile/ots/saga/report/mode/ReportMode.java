/*
 * Tracks the names of report files waiting in the upload directory, with an optional cap on how
 * many may be queued. After a successful upload it rewrites the shared upload-state file to drop
 * every entry that mentions a queued name, then deletes those files. The list is lazily created by
 * addNames, so other readers need it set first.
 */
package com.chinamobile.ots.saga.report.mode;

import android.text.TextUtils;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.File;
import java.util.ArrayList;

/**
 * 上报实体类
 */
public class ReportMode {
	public static String uploadDir = OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR);
	private ArrayList<String> fileNames;
	private String appId;
	public String statusName = OTSDirManager.UPLOAD_STATE_FILENAME;

	public String getAppID() {
		return appId;
	}

	public void setAppID(String module) {
		this.appId = ComponentUtil.getAppid(module);
	}

	public ArrayList<String> getFileNames() {
		return fileNames;
	}

	public void setFileNames(ArrayList<String> fileNames) {
		this.fileNames = fileNames;
	}

	/**
	 * 判断 上报文件的名称集合是否最大
	 * 
	 * @param max
	 *            最大值
	 */
	public boolean isMaximizing(final int max) {
		// True only when the size is strictly greater than max; fileNames must already be
		// non-null.
		return fileNames.size() > max ? true : false;
	}

	/**
	 * 增加上报集合的集合
	 * 
	 * @param name
	 *            上报文件名
	 */
	public boolean addNames(String name, final int maxValue) {
		boolean rst = false;
		if (fileNames == null) {
			fileNames = new ArrayList<String>();
		}
		// Passing maxValue - 1 refuses the add once the list already holds maxValue names: with
		// maxValue 3, a size of 3 is over 2 and is refused, while a size of 2 is accepted and
		// becomes 3.
		if (isMaximizing(maxValue - 1)) {
			OTSLog.e("ReportMode", "add name failes,the size has over maxCount");
		} else {
			fileNames.add(name);
			rst = true;
		}
		return rst;
	}

	/**
	 * 获取上报文件的集合
	 */
	public ArrayList<File> getFiles() {
		ArrayList<File> files = new ArrayList<File>();
		// Names are resolved against the static uploadDir, not taken as full paths.
		for (String name : fileNames) {
			files.add(new File(uploadDir, name));
		}
		return files;
	}

	/**
	 * 更新列表到上传列表状态文件中
	 * 
	 * @param isUploadSucess
	 *            是否上传成功状态
	 */
	public void synUploadInfo(boolean isUploadSucess) {
		if (isUploadSucess) {
			String exit = FileUtils.ReadFile(uploadDir + File.separator + statusName, "UTF-8");
			if (!TextUtils.isEmpty(exit)) {
				// The state file holds entries separated by ';'. An entry is kept only if it
				// contains none of the queued names as a substring, and each kept entry gets its
				// ';' back.
				String[] taskInfo = exit.split(";");
				StringBuffer buff = new StringBuffer();
				boolean b;
				for (int i = 0; i < taskInfo.length; i++) {
					b = false;
					for (String name : fileNames) {
						if (taskInfo[i].contains(name)) {
							b = true;
						}
					}
					if (!b) {
						buff.append(taskInfo[i] + ";");
					}
				}
				FileUtils.delFile(uploadDir + File.separator + statusName); // 写上传列表之前，先删除之前旧文件
				FileUtils.WriteFile(uploadDir, statusName, buff.toString(), true);
			}
			// Files are deleted even when the state file is empty or missing, as long as the
			// upload succeeded.
			ArrayList<File> uploadfiles = getFiles();
			for (File f : uploadfiles) {
				if (f.exists()) {
					f.delete();
				}
			}
		}
	}
}
