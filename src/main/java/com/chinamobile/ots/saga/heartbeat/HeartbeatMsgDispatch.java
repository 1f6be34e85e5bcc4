/*
 * Reacts to heartbeat results by decoding the server reply and starting a task download when it
 * reports pending cases, or by stopping the heartbeat and logging in again on failure. Both paths
 * stop the shared heartbeat before handing off to DownloadTaskManager or LoginManager, so beats do
 * not go on during a download or a re-login. The stored context is passed into both hand-offs.
 */
package com.chinamobile.ots.saga.heartbeat;

import android.content.Context;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.OTSLibraryConf;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.saga.downloadtask.DownloadTaskManager;
import com.chinamobile.ots.saga.downloadtask.DownloadTaskMsgDispatch;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.saga.util.OTSCTPEncryptionUtil;
import com.chinamobile.ots.util.log.OTSLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HeartbeatMsgDispatch <br>
 * 负责处理心跳消息<br>
 */
public class HeartbeatMsgDispatch implements IHeartbeatListener {

	
	/**
	 * onHeartbeatSuccess 需要上下文
	 */
	private Context context;
	
	/**
	 * 构造函数
	 */
	public HeartbeatMsgDispatch(Context app) {
		super();
		context = app;
	}
	
	/**
	 * CTP心跳业务响应回调方法
	 * 心跳返回值为JSON对象，其detail中的casecount为测试任务个数；
	 * 有测试任务时停止心跳并调用任务下载服务
	 */
	@Override
	public void onHeartbeatSuccess(HeartbeatBean hb, String result) {
		JSONObject jsonResultObj = null;
		try {
			// The reply is decoded with the heartbeat URL, the same value the sending side passed
			// when encoding.
			result = OTSCTPEncryptionUtil.decode(hb.getHeartBeatUrl(), result);//解密
			OTSLog.d("OTSLog", "111--onHeartbeatSuccess-result-->"+result);
			jsonResultObj = new JSONObject(result);
			// 切割心跳返回值
			switch (GlobalConf.DebugCTPType) {
			case 0:
			case 1:
			case 2:
			case 3:
				// For types 0 to 3 the useful payload is the string under "detail", which is
				// parsed again. For other types, the top-level object is used instead.
				result = new JSONObject(result).getString("detail");
				// A reply with no detail or no casecount throws JSONException, which is caught and
				// ignored, so the heartbeat keeps running.
				jsonResultObj = new JSONObject(result);
				break;
			default:
				break;
			}
			// 获取心跳返回信息中的任务个数信息
			String casecount = jsonResultObj.getString("casecount");
			// 如果测试任务非0,则开启下载
			if (casecount != null && !casecount.trim().equals("0")) 
			{
				// The count is compared after trimming, so " 0 " means no work, while "2" stops
				// the heartbeat and downloads.
				HeartBeatManager.getInstance().stopHeartbeat();
				String xmlFilePath = OTSDirManager.getFullPath(OTSDirManager.OTS_TASK_DIR);
				DownloadTaskManager dtm = new DownloadTaskManager(xmlFilePath, new DownloadTaskMsgDispatch(context));
				// The download receives the detail JSON text for types 0 to 3, or the whole
				// decoded reply for other types.
				dtm.startDownload(result);
			}
		} catch (JSONException e) {
			// 返回值不是预期的JSON格式时忽略
		}

	}

	/**
	 * CTP心跳业务失败回调方法<br>
	 * 停止心跳，注销后重新登录
	 */
	@Override
	public void onHeartbeatFailure(HeartbeatBean hb, String errorMsg) {
		OTSLog.d("OTSLog", "111--onHeartbeatFailure-result-->"+errorMsg);
		// 停止心跳推进
		HeartBeatManager.getInstance().stopHeartbeat();
		// 注销后重新登录
		LoginManager.getInstance().logout();
		// Logout runs before login so the new session replaces the old one; login is called with
		// true and the library's license-check flag.
		LoginManager.getInstance().login(context, true, OTSLibraryConf.isCheckLicense);
	}
}
