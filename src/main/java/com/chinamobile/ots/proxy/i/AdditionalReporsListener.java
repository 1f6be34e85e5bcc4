package com.chinamobile.ots.proxy.i;

/**
 * 外插能力停止后生成报告的回调
 */
public interface AdditionalReporsListener {

	/**
	 * @param dir 报告所在目录
	 * @param reports 报告文件路径
	 */
	public void onReportsCreate(String dir, String[] reports);
}
