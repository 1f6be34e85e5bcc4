/*
 * Flattens lists of case-bean trees into their leaf cases, walking depth-first in list order.
 */
package com.chinamobile.ots.saga.synccases.util;

import com.chinamobile.ots.saga.synccases.bean.SyncCaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载用例列表解析类
 */
public class SyncCasesListPaser {

	/**
	 * 解析出所有最终子用例
	 * 
	 * @param caseBeanList 当前用例及子用例列表集合
	 * @return List 当前用例的最终子用例列表集合
	 */
	public static List parseCases(List caseBeanList) {
		List resultList = new ArrayList();
		// A null input yields an empty list rather than null.
		if (caseBeanList != null) {
			for (int i = 0; i < caseBeanList.size(); i++) {
				Object obj = caseBeanList.get(i);
				List tempList = collectLeafCases((SyncCaseBean) obj);
				resultList.addAll(tempList);
			}
			return resultList;
		} else {
			resultList = new ArrayList();
			return resultList;
		}
	}

	/**
	 * 
	 * 获取当前用例的最终子用例列表集合
	 * 
	 * @param caseBean 用例计划数据实体
	 * @return List 当前用例的最终子用例列表集合
	 */
	private static List collectLeafCases(SyncCaseBean caseBean) {
		List resultList = new ArrayList();
		List subCases = caseBean.getSubCase();
		// A leaf is a bean with no sub-case list and a non-empty id; a leaf with an empty id is
		// dropped. A bean whose sub-case list is empty but non-null contributes nothing.
		if (subCases == null && !"".equals(caseBean.getId())) {
			resultList.add(caseBean);
		} else if (subCases != null) {
			for (int i = 0; i < subCases.size(); i++) {
				Object obj = subCases.get(i);
				List tempList = collectLeafCases((SyncCaseBean) obj);
				resultList.addAll(tempList);
			}
		}
		return resultList;
	}
}
