/*
 * Client side of the floating button: binds to the button service, sends integer commands through
 * serviceMessenger and forwards the button's start and stop requests to the callback. The
 * constructor chooses where replies are handled: the main looper when built on the main thread,
 * otherwise a dedicated LooperThread. Commands sent before onServiceConnected sets
 * serviceMessenger, or after unbinding, are dropped without notice.
 */
package com.chinamobile.ots.engine.auto.view.button;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * 自动测试控制按钮的管理类，目前只处理执行/停止
 * 
 *
 */
public class AutoEngineButtonServiceManager {

	ServiceConnection serviceConnection;
	Messenger serviceMessenger = null;
	public Context context = null;
	private boolean executeConcurrently = false;
	private AutoEngineButtonCallBack callback = null;
	Messenger replyMessenger = null;
	private Thread looperThread = null;
	Handler looperHandler = null;

	public AutoEngineButtonServiceManager(Context context) {
		this.context = context;
		this.serviceConnection = new ManagerServiceConnection(this);
		this.setupMessenger();
	}

	public void setExecuteConcurrently(boolean b) {
		this.executeConcurrently = b;
	}

	public void setCallback(AutoEngineButtonCallBack b) {
		this.callback = b;
	}

	/**
	 * * 绑定自动测试控制按钮的Service
	 */
	public void bindSuspensionControlBtnService() {
		Intent serviceIntent = new Intent(context, AutoEngineButtonService.class);
		context.bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * * 解绑自动测试控制按钮的Service
	 */
	public void unBindSuspensionControlBtnService() {
		if (this.serviceConnection != null){
			try {
				context.unbindService(this.serviceConnection);
			} catch (Exception e){}
		}
		this.serviceMessenger = null;
		stopLooper();
	}

	/**
	 * * 设置自动测试控制按钮为执行状态
	 */
	public void setSuspensionControlButtonStart() {
		sendCommand(7);
	}

	/**
	 * * 设置自动测试控制按钮为停止状态
	 */
	public void setSuspensionControlButtonStop() {
		sendCommand(6);
	}

	/**
	 * * 显示自动测试控制按钮
	 */
	public void showSuspensionControlButton() {
		sendCommand(1);
	}

	/**
	 * * 隐藏自动测试控制按钮
	 */
	public void hideSuspensionControlButton() {
		sendCommand(2);
	}

	private void setupMessenger() {
		// On the main thread, a Handler can use the existing looper; any other thread may have no
		// looper, so a LooperThread provides one.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			this.replyMessenger = new Messenger(new TestCommandHandler());
		} else {
			// replyMessenger and looperHandler are assigned later, inside the new thread's run.
			this.looperThread = new LooperThread(this);
			this.looperThread.start();
		}
	}
	
	/**
	 * Sends a message to QuitHandler to end LooperThread; on the main-thread path looperHandler
	 * stays null and nothing happens.
	 */
	private void stopLooper() {
		if (this.looperHandler != null)
			this.looperHandler.sendEmptyMessage(0);
	}

	private void sendCommand(final int id) {
		
		if (serviceMessenger != null) {
			Message msg = Message.obtain(null, id, 0, 0);
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles codes 4 and 5 sent by ButtonClickListener, calling the callback set through
	 * setCallback; codes 8 and 9 are accepted and ignored.
	 */
	class TestCommandHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 4: // 开始测试
				callback.startTest();
				break;
			case 5: // 停止测试
				callback.stopTest();
				break;
			case 8:
				break;
			case 9:
				break;
			default:
				super.handleMessage(message);
				break;
			}
		}
	}
}
