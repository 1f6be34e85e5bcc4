/*
 * Builds device status JSON and posts it to the server, either once or repeatedly from a
 * background thread. sendExecuteStatus combines case identifiers with device model, manufacturer,
 * IMEI, MAC and an MD5 key, turns them into JSON through DeviceUtils, and posts the result.
 * startReportStatusTask starts an ExecuteStatusTask that posts one fixed string every interval
 * milliseconds until stopReportStatusTask sets its stop flag. Each post schedules a
 * StatusUploadTask on a new Timer with zero delay, so the calling thread does not wait on the
 * network.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;

import com.chinamobile.ots.engine.auto.remotetask.DeviceInfo;
import com.chinamobile.ots.engine.auto.remotetask.DeviceStatusLog;
import com.chinamobile.ots.engine.auto.remotetask.DeviceUtils;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.MD5Builder;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;

public class TaskStatusRepoter {
	private ExecuteStatusTask reportTask = null;
	/**
	 * Once the Context is collected, get() yields null, and that null is what the DeviceInfoUtil
	 * calls receive.
	 */
	private WeakReference contextRef;

	public class ExecuteStatusTask extends Thread {
		private String executeStatus = "";
		private int interval = 5000;
		private boolean stop = false;

		public String getExecuteStatus() {
			return executeStatus;
		}

		public void setExecuteStatus(String executeStatus) {
			this.executeStatus = executeStatus;
		}

		public int getInterval() {
			return interval;
		}

		public void setInterval(int interval) {
			this.interval = interval;
		}

		public boolean isStop() {
			return stop;
		}

		public void setStop(boolean stop) {
			this.stop = stop;
		}

		@Override
		public void run() {
			// Posts first and then sleeps, so a status goes out as soon as the thread starts;
			// default interval is 5000 ms.
			while (!stop) {
				postStatus(executeStatus);
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public TaskStatusRepoter(Context context) {
		contextRef = new WeakReference(context);
	}

	public void sendExecuteStatus(String status_cd,
			String last_complete_item_id, String remark, String task_id,
			String item_id) {
		String statusString = getStatusString(status_cd, last_complete_item_id,
				remark, task_id, item_id);
		postStatus(statusString);
	}

	public String getStatusString(String status_cd,
			String last_complete_item_id, String remark, String task_id,
			String item_id) {
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setModel(android.os.Build.MODEL);
		deviceInfo.setMfr(android.os.Build.MANUFACTURER);
		deviceInfo.setImei(DeviceInfoUtil.getIMEI((Context) contextRef.get()));
		deviceInfo.setMac(DeviceInfoUtil
				.getMacAddress((Context) contextRef.get()));
		try {
			// The key is the MD5 of the model concatenated with the IMEI; if MD5 is unavailable,
			// the key is left unset.
			deviceInfo.setAuthKey(MD5Builder.getMD5(android.os.Build.MODEL
					+ DeviceInfoUtil.getIMEI((Context) contextRef.get())));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		DeviceStatusLog deviceStatusLog = new DeviceStatusLog();
		// The setter names do not line up with the parameters: status_cd becomes testInfo,
		// last_complete_item_id becomes testType, and remark becomes testState.
		deviceStatusLog.setTestInfo(status_cd);
		deviceStatusLog.setTestType(last_complete_item_id);
		deviceStatusLog.setTestState(remark);
		deviceStatusLog.setTaskID(task_id);
		deviceStatusLog.setCaseID(item_id);
		return DeviceUtils.convertDeviceBeanToJson(deviceInfo, deviceStatusLog);
	}

	/**
	 * 按指定间隔循环上传执行状态，直到停止
	 */
	public void startReportStatusTask(String executeStatus, int interval) {
		this.reportTask = new ExecuteStatusTask();
		this.reportTask.setExecuteStatus(executeStatus);
		this.reportTask.setInterval(interval);
		this.reportTask.start();
	}

	public void stopReportStatusTask() {
		// The thread is not interrupted, so it finishes its current sleep, up to one interval,
		// before it sees stop and exits.
		this.reportTask.setStop(true);
		this.reportTask = null;
	}

	// 开启timertask上传状态
	private void postStatus(String statusString) {
		// Every post creates its own Timer, and with it its own timer thread.
		Timer uploadTimer = new Timer();
		uploadTimer.schedule(new StatusUploadTask(this, statusString), 0L);
	}
}
