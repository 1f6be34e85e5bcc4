/*
 * Binds to one of three external proxy services, chosen by a type code, and exchanges Messages
 * with it through two Messengers. ServiceConnectionListener sets and clears the outgoing
 * serviceMessenger, while replyMessenger wraps an inner Handler that reacts to the service's state
 * reports. On the started report the handler creates a ServiceTestConnectionUtil that runs device
 * info, monitoring and optional packet capture. On the finished report it stops those tools,
 * merges their report paths with the service's, notifies ServiceExecutionStateNotifier and
 * unbinds. Call register before unregister; messages sent before the connection exists are
 * dropped.
 */
package com.chinamobile.ots.engine.auto.servicetest;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.servicetest.observer.ServiceExecutionStateNotifier;
import com.chinamobile.ots.util.common.DateFormater;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceTestConnection {

	/**
	 * Package-visible so ServiceConnectionListener can set it on connect and null it on
	 * disconnect; while it is null, sends are skipped.
	 */
	Messenger serviceMessenger = null;
	Messenger replyMessenger = null;
	private ServiceConnection serviceConnection;
	private Context context = null;
	/**
	 * Set only for types 1 and 3, and read by the handler, which passes it to the util as the
	 * report directory.
	 */
	private String reportDirPath = null;
	private String timeTag = null;
	private String typeCode = "";
	private ServiceMessageHandler messageHandler = null;

	public ServiceTestConnection(Context context) {
		serviceConnection = new ServiceConnectionListener(this);
		this.context = context;
		serviceMessenger = null;
		messageHandler = new ServiceMessageHandler();
		replyMessenger = new Messenger(messageHandler);
	}

	/**
	 * Types 1 and 3 also fix reportDirPath and timeTag under the third-party report folder; any
	 * type other than 1 to 3 returns without binding.
	 */
	public void register(String serviceTestDirName,int type,String[] paths) {
		String action = null;
		switch (type) {
		case 1:
			action = "com.chinamobile.heshipin.ProxyService";
			String thirdReportFloder = OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT)
					+ File.separator +serviceTestDirName;
			this.reportDirPath = thirdReportFloder;
			timeTag = DateFormater.format4(System.currentTimeMillis());
			typeCode = "02200";
			break;
		case 2:
			action = "com.chinamobile.fetion.ProxyService";
			typeCode = "02100";
			break;
		case 3:
			action = "com.chinamobile.hecomic.ProxyService";
			thirdReportFloder = OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT)
					+ File.separator +serviceTestDirName;
			this.reportDirPath = thirdReportFloder;
			timeTag = DateFormater.format4(System.currentTimeMillis());
			typeCode = "02300";
			break;
		default:
			return;
		}

		Intent service = new Intent();
		if(paths != null){
			String[] newPaths = new String[paths.length+1];
			System.arraycopy(paths, 0, newPaths, 0, paths.length);
			// Appends one result-file path to the caller's paths: for example, two paths with type
			// 1 give a three-element array whose last entry is
			// reportDirPath/00000000_02200.000_0-<timeTag>.
			newPaths[paths.length] = this.reportDirPath + File.separator 
					+ "00000000_" + typeCode + ".000_0-" + timeTag;
			//启动第三方服务时，加入结果文件名参数
			service.putExtra("0510", newPaths);
		}

		service.setAction(action);
		context.bindService(service, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * The stop message and 66 are sent before serviceMessenger is cleared at the end, since
	 * sendMessage drops messages once it is null; the IllegalArgumentException that unbindService
	 * throws when nothing is bound is caught and printed.
	 */
	public void unregister() {
		stopThirdService();
		if (messageHandler.util != null) {
			messageHandler.util.stopAll();
			messageHandler.util = null;
		}
		sendMessage(66);
		try{
			context.unbindService(serviceConnection);
		}
		catch(IllegalArgumentException t){
			t.printStackTrace();
		}
		serviceMessenger = null;
	}

	public void startThirdService() {
		sendMessage(129);
	}

	public void stopThirdService() {
		sendMessage(131);
	}

	/**
	 * Drops the message when no service is connected; send failures are printed and never
	 * rethrown.
	 */
	final void sendMessage(int whatResid) {
		if (serviceMessenger == null)
			return;
		Message msg = obtainMessage(whatResid);
		try {
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException npe) {
		}
	}

	private Message obtainMessage(int whatResid) {
		return obtainMessage(whatResid, -1, -1);
	}

	final Message obtainMessageWithArg(int whatResid, int arg) {
		return obtainMessage(whatResid, arg, -1);
	}

	/**
	 * Every outgoing message carries an empty Bundle, and unused arguments default to -1.
	 */
	private Message obtainMessage(int whatResid, int arg1, int arg2) {
		Message msg = Message.obtain(null, whatResid, arg1, arg2);
		msg.setData(new Bundle());
		return msg;
	}

	private class ServiceMessageHandler extends Handler {

		private ServiceTestConnectionUtil util;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 323: // service execution state changed
				switch (msg.arg1) {
				case 324: // service started
					util = new ServiceTestConnectionUtil(context, reportDirPath, timeTag,typeCode);
					util.doDeviceInfo("zh",null);
					util.doMonitor("zh", "04001", 5);
					// The service may list commands in key 0507, separated by '|'. An entry that
					// is not a number becomes 0 and, like any code other than 329, is ignored, so
					// "329|x" starts exactly one packet capture.
					String command = msg.getData().getString("0507");
					String[] commands = null;
					if(command != null){
						commands = command.split("\\|");
					}
					if(commands != null){
						for(String cmd:commands){
							int cmdInt =0;
							try {
								cmdInt = Integer
										.parseInt(cmd);
							} catch (NumberFormatException e) {
							}
							dispatchUtilCommand(cmdInt, util);
						}
					}
					break;
				case 326: // service finished
					String[] reportPaths = msg.getData().getStringArray(
							"0509");
					String[] all = null;
					// The service's paths come first, then the util's; when no util exists, the
					// notifier receives null.
					if (util != null) {
						util.stopAll();
						List<String> utilPathList = util.getAllReportPath();
						List<String> list = Arrays.asList(reportPaths);
						List<String> result = new ArrayList<String>();
						result.addAll(list);
						result.addAll(utilPathList);
						all = result
								.toArray(new String[result.size()]);
						util = null;
					}
					ServiceExecutionStateNotifier.getInstance().notifyOnFinish(
							all);
					// Unbinding from inside the handler ends the session; util is already null
					// here, so unregister does not stop the tools a second time.
					unregister();
					break;
				case 325: // detail progress message
					String message = msg.getData().getString(
							"0508");
					ServiceExecutionStateNotifier.getInstance()
							.notifyOnDetailProgress(message);
					break;
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}

		private void dispatchUtilCommand(int msgWhat, ServiceTestConnectionUtil util) {
			switch (msgWhat) {
			case 329: // start packet capture
				util.doPacap();
				break;
			default:
				break;
			}
		}

	}

}
