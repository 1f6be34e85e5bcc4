package com.chinamobile.ots.saga.moscheck;

import java.util.List;

/**
 * MOS分数查询结果回调
 */
public interface IMosCheckLoopListener {

	/**
	 * @param mosList MosBean列表
	 */
	public void onCheckFinish(List mosList);
}
