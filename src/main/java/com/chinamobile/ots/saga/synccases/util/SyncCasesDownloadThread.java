/*
 * Downloads case files on a separate thread. Each map entry pairs a list of case-bean trees (the
 * key) with its save directory (the value). run flattens each list into leaf cases, skips those
 * not in targetCaseIds, builds a zip path for each, downloads it synchronously and reports through
 * the listener as onStart, then onProgress for each attempt, then onFinish. The listener and
 * saveByCategory are read while run executes, so they should be set before start().
 */
package com.chinamobile.ots.saga.synccases.util;

import com.chinamobile.ots.saga.synccases.bean.SyncCaseBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用例下载线程，用于开启子线程去下载用例
 */
public class SyncCasesDownloadThread extends Thread {

	/**
	 * When true, each case is saved under a subfolder named after its type, via
	 * getSavePathByTaskID.
	 */
	private boolean saveByCategory = false;
	
	private ISyncCaseListener syncFinishListener;
	
	
	/**存储下载任务类型和测试任务的对象
	 * Key 任务列表
	 * Value 保存路径
	 */
	
	@SuppressWarnings("rawtypes")
	private HashMap caseMap;

	/**
	 * Null means every leaf case is downloaded; otherwise only leaves whose id is in this list are
	 * downloaded.
	 */
	private List targetCaseIds;
	
	
	/**
	 * 构造方法
	 * @param caseMap
	 */
	@SuppressWarnings("rawtypes")
	public SyncCasesDownloadThread(HashMap caseMap) {
		this.caseMap = caseMap;
	}
	

	/**
	 * 含目标用例id的构造方法
	 * @param caseMap
	 * @param targetCaseIds 需要下载的用例id
	 */
	@SuppressWarnings("rawtypes")
	public SyncCasesDownloadThread(HashMap caseMap, List targetCaseIds) {
		super();
		this.targetCaseIds = targetCaseIds;
		this.caseMap = caseMap;
	}

	
	/**
	 * Counts every leaf across all lists before any id filtering. With 10 leaves and 3 target ids,
	 * onStart gets 10 but at most 3 onProgress calls follow.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private int getSize() {
		Iterator<Map.Entry<List, String>> iterator = caseMap.entrySet()
				.iterator();
		List Caselist = new ArrayList();
		
		while (iterator.hasNext()) {
			Map.Entry<List, String> entry = iterator.next();
			List pathes = entry.getKey();
			Caselist.addAll(SyncCasesListPaser.parseCases(pathes));
		}
		
		return Caselist.size();
	}

	/**
	 * 重写 run 方法
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void run() {
		Iterator<Map.Entry<List, String>> iterator = caseMap.entrySet()
				.iterator();

		ArrayList successList = new ArrayList();
		int position = 0;

		// The same unfiltered total is passed to onFinish as its first argument.
		int caseSize = getSize();

		if (syncFinishListener != null) {
			syncFinishListener.onStart(caseSize);
		}

		while (iterator.hasNext()) {
			Map.Entry<List, String> entry = iterator.next();
			String savePath = entry.getValue();
			List pathes = entry.getKey();

			List caseList = SyncCasesListPaser.parseCases(pathes);
			for (int i = 0; i < caseList.size(); i++) {
				SyncCaseBean bean = (SyncCaseBean) caseList.get(i);

				String caseName = bean.getName();
				String caseId = bean.getId();
				if (targetCaseIds != null && !targetCaseIds.contains(caseId)) {
					continue;
				}

				String caseUrl = bean.getUrl();
				// Throws when the id is not in the expected form. Such a case is skipped with no
				// onProgress, and the remaining cases continue.
				String str;
				try {
				String saveNameByTaskID = SyncCasesDownloadUtil
						.getSaveNameByTaskID(caseId);
				// With savePath "/sdcard/cases" and id "a-12345", the path is
				// "/sdcard/cases/a-12345.zip"; no separator is added when savePath already ends
				// with one.
				str = savePath.endsWith(File.separator) ? savePath
						+ saveNameByTaskID : savePath + File.separator
						+ saveNameByTaskID;
				
				if (saveByCategory) {
					str = SyncCasesDownloadUtil.getSavePathByTaskID(
							savePath, caseId);
				}
				} catch (RuntimeException e) {
					continue;
				}
				
				// Blocks this thread until the download returns; only a "200" result counts as
				// success.
				boolean downloadSingleCase = SyncCasesDownloadUtil
						.downloadSingleCase(caseUrl, str);
				if (downloadSingleCase) {
					successList.add(str);
				}

				// position grows only for cases that reach the download, giving 1, 2, … n; it is
				// not advanced when there is no listener.
				if (syncFinishListener != null) {
					position++;
					syncFinishListener.onProgress(position, caseName, caseId,
							str, downloadSingleCase);
				}

			}
		}

		// successList holds only the save paths of the successful downloads.
		if (syncFinishListener != null) {
			syncFinishListener.onFinish(caseSize, successList);
		}
	}
	
	/**
	 * 获取同步回调相关监听器
	 * @return syncFinishListener 监听器
	 */
	public ISyncCaseListener getSyncFinish() {
		return syncFinishListener;
	}
	
	/**
	 * 设置获取同步回调监听器
	 * @param syncFinish 监听器
	 */
	public void setSyncFinish(ISyncCaseListener syncFinish) {
		this.syncFinishListener = syncFinish;
	}
	
	/**
	 * 设置保存用例时是否根据类型保存
	 * @param saveByCategory boolean值,ture为根据类型保存,false为直接连续保存
	 */
	public void setSaveByCategory(boolean saveByCategory) {
		this.saveByCategory = saveByCategory;
	}

}
