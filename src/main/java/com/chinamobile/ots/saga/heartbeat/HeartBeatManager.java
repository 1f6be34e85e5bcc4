/*
 * Runs the periodic heartbeat for the logged-in client and routes each server reply to a listener.
 * A single shared instance holds the heartbeat bean, the timer and the listener. Call init with a
 * bean before startHeartbeat. Each timer tick runs HeartbeatTask, which refreshes the bean's JSON,
 * encodes it and posts it synchronously. It then hands the reply to handleHeartbeatResponse, which
 * picks the success or failure callback. stopHeartbeat cancels the timer, and isHeartbeatStop
 * reports whether one exists.
 */
package com.chinamobile.ots.saga.heartbeat;

import com.chinamobile.ots.saga.downloadtask.DownloadCodeSet;
import com.chinamobile.ots.saga.util.OTSCTPEncryptionUtil;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * 该类负责心跳相关工作，管理心跳的启动、停止、发送警告等与心跳相关的工作。包括：<br>
 * 1、心跳定时功能 <br>
 * 2、心跳发送功能 <br>
 */
public class HeartBeatManager {
	/**
	 * 记录心跳信息
	 */
	private HeartbeatBean heartbeatBean = null;
	/**
	 * 心跳定时器
	 */
	private Timer heartbeatTimer = null;
	/**
	 * 心跳信息监听器
	 */
	private IHeartbeatListener listener;

	/**
	 * 内部类单例模式实现<br>
	 */
	private static class InstanceHolder {
		/**
		 * The holder class is loaded, and the instance built, only on the first getInstance call,
		 * and JVM class initialisation makes that creation happen once.
		 */
		private static HeartBeatManager instance = new HeartBeatManager();
	}

	/**
	 * 私有构造方法，只可内部调用
	 */
	private HeartBeatManager() {
	}

	/**
	 * 获取实例
	 */
	public static HeartBeatManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * 初始化HeartBeatManager
	 * 
	 * @param heartbeatBean
	 */
	public HeartBeatManager init(HeartbeatBean heartbeatBean) {
		// The constructor is private, so the singleton is the only instance and this call always
		// stores the bean on it.
		getInstance().setHeartbeatBean(heartbeatBean);
		return getInstance();
	}

	/**
	 * 当开始登录认证成功后，开始启动心跳
	 */
	public void startHeartbeat() {
		// 如果心跳定时器已经存在，先无条件取消定时器，然后重新定时
		if (getInstance().getHeartbeatTimer() != null) {
			// A Timer cannot be rescheduled after cancel, so a restart throws the old one away and
			// builds a fresh one; otherwise two timers would send heartbeats side by side.
			getInstance().getHeartbeatTimer().cancel();
			getInstance().setHeartbeatTimer(null);
		}
		getInstance().setHeartbeatTimer(new Timer());
		// The first beat goes out 30 ms after start and then repeats every getInterval() ms (15000
		// unless the login response set another value), so the bean must already be set by init.
		getInstance().getHeartbeatTimer()
				.schedule(new HeartbeatTask(), 30,
						heartbeatBean.getInterval());
	}

	/**
	 * 停止心跳
	 */
	public void stopHeartbeat() {
		if (getInstance().getHeartbeatTimer() != null) {
			getInstance().getHeartbeatTimer().cancel();
			getInstance().setHeartbeatTimer(null);
		}
		// Stopping also clears every pending download code, so a later restart begins with an
		// empty set.
		DownloadCodeSet.removeAll();
	}

	/**
	 * 判断心跳是否已经停止
	 */
	public boolean isHeartbeatStop() {
		// The timer field is the only state checked, so this is true before the first start and
		// again after each stop.
		return heartbeatTimer == null ? true : false;
	}

	/**
	 * 设置心跳监听器
	 * 
	 * @param heartbeatListener
	 */
	public void setListener(IHeartbeatListener heartbeatListener) {
		this.listener = heartbeatListener;
	}

	/**
	 * 上传未发出去的心跳信息
	 * 
	 * @param logs
	 */
	public void uploadPauseHeartbeatInfo(List logs) {
		StringBuffer result = new StringBuffer();
		for (Iterator iterator = logs.iterator(); iterator.hasNext();) {
			String log = (String) iterator.next();
			try {
				// Each stored log is posted as-is, asynchronously and without the encoding the
				// timer task applies, and all handlers append to the one shared buffer.
				StringEntity entity = new StringEntity(log, "UTF-8");
				OTSHttpClientManager.getAsyncHttpClient().post(
						null,
						heartbeatBean.getHeartBeatUrl(),
						entity,
						"text/json",
						new HeartbeatUploadHandler(this,
								result));
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 内部类-心跳延迟任务
	 */
	private class HeartbeatTask extends TimerTask {

		@Override
		public void run() {

			if (heartbeatBean == null) {
				OTSLog.e("HeartbeatTask", "用户心跳信息不存在，无法发送心跳信息！");
				return;
			}
			// 刷新HeartBeatInfo
			heartbeatBean.update();
			// update() above rebuilt heartBeatInfo from current state, so the encoded body
			// reflects this tick rather than the previous one.
			StringEntity entity = null;
			try {
				entity = new StringEntity(
						OTSCTPEncryptionUtil.encode(heartbeatBean
								.getHeartBeatUrl(), heartbeatBean
								.getHeartBeatInfo()), "UTF-8");
			} catch (RuntimeException e1) {
				e1.printStackTrace();
			}
			OTSLog.e("", "111---HeartBeatInfo--encrypt->"+OTSCTPEncryptionUtil.encode(heartbeatBean
					.getHeartBeatUrl(), heartbeatBean
					.getHeartBeatInfo()));
			// Asking the server to close the connection stops each periodic request from holding a
			// connection open until the next tick.
			Header[] headers = { new BasicHeader("Connection", "Close") };
			// The post blocks the Timer thread, and Timer runs its tasks one after another, so a
			// slow reply delays the next beat rather than overlapping it.
			String result = OTSHttpClientManager.getSyncHttpClient().post(
					null,
					OTSCTPEncryptionUtil.encodeUrl(heartbeatBean
							.getHeartBeatUrl()),headers ,entity, "text/json");
			handleHeartbeatResponse(result);
		}

	}

	/**
	 * 处理心跳响应
	 * 
	 * @param result
	 */
	private void handleHeartbeatResponse(String result) {
		// A null result is neither stored nor reported, so the listener hears nothing for that
		// tick.
		if (result != null) {
			// Failure is decided by substring. For example, "content: socket time out" goes to
			// onHeartbeatFailure, while any other text, including an encoded body, goes to
			// onHeartbeatSuccess.
			heartbeatBean.setHeartBeatResp(result);
			// 通知消息接收者
			if (result.contains("error")
					|| result.contains("content: can't resolve host")
					|| result.contains("content: socket time out")) {
				if (listener != null) {
					listener.onHeartbeatFailure(heartbeatBean, result);
				}
			} else {
				if (listener != null) {
					listener.onHeartbeatSuccess(getInstance()
							.getHeartbeatBean(), result);
				}
			}
		}
	}

	private void setHeartbeatBean(HeartbeatBean heartbeatBean) {
		this.heartbeatBean = heartbeatBean;
	}

	private HeartbeatBean getHeartbeatBean() {
		return heartbeatBean;
	}

	private Timer getHeartbeatTimer() {
		return heartbeatTimer;
	}

	private void setHeartbeatTimer(Timer heartbeatTimer) {
		this.heartbeatTimer = heartbeatTimer;
	}
}
