/*
 * Tracks connectivity in static fields and passes each change on to observers through
 * OTSObserveDispatcher under NET_OBSERVER_NAME. registerNetworkStateReceiver subscribes one shared
 * receiver to connectivity broadcasts on the application context. Each broadcast updates the
 * availability flag and APN type through NetworkUtil, then notifies observers with those two
 * values as arguments. The static getters let any code read the latest state without subscribing.
 */
package com.chinamobile.ots.util.netstatelistener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.log.OTSLog;
import com.chinamobile.ots.util.observer.OTSBaseObserver;
import com.chinamobile.ots.util.observer.OTSObserveDispatcher;

/**  
 * 类名: NetworkStateReceiver <br>  
 * 功能: 网络状态变化监听类<br>
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	/**
	 * 是否有网络连接
	 */
	private static Boolean networkAvailable = false;

	/**
	 * 网络类型WIFI,GPRS
	 */
	private static String apnType;
	
	/**
	 * BroadCastReceiverInstance
	 */
	private static BroadcastReceiver receiverInstance;
	
	/**
	 * 网络状态监听器名称
	 */
	public static final String NET_OBSERVER_NAME = "netstateobserver";

	/**
	 * 日志标记
	 */
	public static final String TAG = NetworkStateReceiver.class.getSimpleName();

	/**
	 * Created lazily, so that register and unregister act on the same receiver object.
	 */
	private static BroadcastReceiver getReceiverInstance() {
		if (receiverInstance == null)
			receiverInstance = new NetworkStateReceiver();
		return receiverInstance;
	}

	/**
	 * 注册监听
	 * 
	 * @param context
	 */
	public static void registerNetworkStateReceiver(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.getApplicationContext().registerReceiver(getReceiverInstance(),
				filter);
	}

	/**
	 * 销毁监听
	 * 
	 * @param context
	 */
	public static void unRegisterNetworkStateReceiver(Context context) {
		if (receiverInstance != null)
			try {
				// Android throws IllegalArgumentException for a receiver that is not registered;
				// the catch keeps an extra unregister from propagating it.
				context.getApplicationContext().unregisterReceiver(
						receiverInstance);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static Boolean isNetworkAvailable() {
		// Stays false until the first connectivity broadcast reports a network.
		return networkAvailable;
	}

	/**
	 *  获取网络拨号类型
	 * 
	 * @return
	 */
	public static String getAPNType() {
		// Null until a broadcast arrives while connected; when connectivity is lost, it keeps the
		// last type instead of being reset.
		return apnType;
	}

	private void notifyObservers() {
		OTSObserveDispatcher.getInstance().notify(NET_OBSERVER_NAME,
				networkAvailable, apnType);
	}
	
	/**
	 * 添加网络状态监听器
	 */
	public static void registerObserver(OTSBaseObserver mObserver) {
		OTSObserveDispatcher.getInstance().registerListener(NET_OBSERVER_NAME,
				mObserver);
	}
	/**
	 * 删除相应的网络状态监听器
	 */
	public static void removeRegisterObserver(OTSBaseObserver mObserver) {
		OTSObserveDispatcher.getInstance().unregisterListener(NET_OBSERVER_NAME,
				mObserver);
	}
	/**
	 * 删除所有网络状态监听器
	 */
	public static void removeAllRegisterObservers() {
		OTSObserveDispatcher.getInstance().unregisterListener(NET_OBSERVER_NAME);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Records whichever instance actually received the broadcast, so a later unregister
		// targets that object.
		receiverInstance = NetworkStateReceiver.this;
		
		if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
			OTSLog.e(TAG, "网络状态改变");
			if (!NetworkUtil.isNetworkAvailable(context)) {
				OTSLog.e(TAG, "没有网络连接");
				networkAvailable = false;
			} else {
				OTSLog.e(TAG, "网络连接成功");
				// 获取网络拨号类型
				apnType = NetworkUtil.getAPNType(context);
				networkAvailable = true;
			}
			// Observers are notified on every connectivity broadcast, whether or not the state
			// changed, with the args networkAvailable then apnType.
			notifyObservers();
		}
	}
}
