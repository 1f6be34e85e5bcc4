/*
 * Keeps one ongoing status-bar notification for the service and redraws it when its text, ticker,
 * icon or connectivity changes. init builds the single instance, which creates the shared
 * Notification.Builder and subscribes to network-state and server-state events. Every update
 * method edits that builder through updateNotificationContent, then cancels and re-posts it under
 * the fixed id R.string.service_started, so only one entry ever exists. Connectivity events go to
 * refreshNetworkIcon, which swaps between the normal and no-network icons. clear unsubscribes and
 * drops the builder and manager, so update calls need a fresh init after it.
 */
package com.chinamobile.ots.saga.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.chinamobile.ots.library.R;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.netstatelistener.NetworkStateReceiver;
import com.chinamobile.ots.util.observer.OTSBaseObserver;

public class OTSSystemNotificationUtil implements OTSBaseObserver{

	public class NotificationStatus {
	};

	private Context context = null;
	private NotificationManager notificationManager = null;
	private Notification.Builder notificationBuilder = null;
	private Class contentActivity = null;
	/**
	 * Set by init and reset to null by clear, so getInstance returns null before init and after
	 * clear.
	 */
	private static OTSSystemNotificationUtil instance = null;

	public static OTSSystemNotificationUtil getInstance() {
		return instance;
	}

	/**
	 * Double-checked creation: the first context and activity class win, and later calls return
	 * the existing instance and ignore their arguments.
	 */
	public static OTSSystemNotificationUtil init(final Context context,
			final Class clazz) {
		if (instance == null) {
			synchronized (OTSSystemNotificationUtil.class) {
				if (instance == null) {
					instance = new OTSSystemNotificationUtil(context, clazz);
				}
			}
		}

		return instance;
	}

	/**
	 * Order matters: context and contentActivity must be set before createNotificationBuilder,
	 * which reads both for the icon, the texts and the launch intent. Observers are registered
	 * last, so events only arrive once the builder exists.
	 */
	private OTSSystemNotificationUtil(final Context context,
			final Class contentActivity) {
		this.context = context;
		this.contentActivity = contentActivity;
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		this.notificationBuilder = this.createNotificationBuilder();

		NetworkStateReceiver.registerObserver(this);
		ServerStateListener.registerObserver(this);
	}

	/**
	 * Builds a new Notification from the builder's current state, or returns null once clear has
	 * dropped the builder.
	 */
	public Notification getNotification() {
		return this.notificationBuilder != null ? notificationBuilder.build()
				: null;
	}

	public void showNotification() {
		if (this.notificationBuilder != null) {
			this.notificationManager.notify(R.string.service_started,
					this.notificationBuilder.build());
		}
	}

	/**
	 * Removes the status-bar entry, then tears down through clear, so this object stops receiving
	 * events and its update methods can no longer be used.
	 */
	public void cancelNotification() {
		this.notificationManager.cancel(R.string.service_started);

		this.clear();
	}

	/**
	 * -100 tells updateNotificationContent to keep the current icon, and the null ticker leaves
	 * the ticker as it was. Cancelling first and notifying with the same id replaces the visible
	 * entry.
	 */
	public void updateNotificationInfo(final String contentInfo) {
		this.notificationManager.cancel(R.string.service_started);
		this.updateNotificationContent(context
				.getString(R.string.open_testing_system), contentInfo, null,
				-100);
		this.notificationManager.notify(R.string.service_started,
				this.notificationBuilder.build());
	}
	
	/**
	 * Resets the text to the default title and content resources and shows the given icon.
	 */
	public void updateNotificationIcon(final int icon, int type) {
		this.notificationManager.cancel(R.string.service_started);
		this.updateNotificationContent(context
				.getString(R.string.open_testing_system), context.getString(R.string.made_by_cmcc), null,
				icon);
		this.notificationManager.notify(R.string.service_started,
				this.notificationBuilder.build());
	}
	
	/**
	 * The icon follows current connectivity: the normal icon when NetworkUtil reports a network,
	 * otherwise the no-network icon.
	 */
	public void updateNotificationTicker(final String ticker){
		this.notificationManager.cancel(R.string.service_started);
		int icon=R.drawable.ots_notification_normal;
		if (!NetworkUtil.isNetworkAvailable(context)) {
			icon = R.drawable.ots_notification_no_network;
		}
		this.updateNotificationContent(context
				.getString(R.string.open_testing_system), context.getString(R.string.made_by_cmcc), ticker,
				icon);
		this.notificationManager.notify(R.string.service_started,
				this.notificationBuilder.build());
	}

	public void updateNotificationInfoAndIcon(final String contentInfo,
			final int icon) {
		this.notificationManager.cancel(R.string.service_started);
		this.updateNotificationContent(context
				.getString(R.string.open_testing_system), contentInfo, null,
				icon);
		this.notificationManager.notify(R.string.service_started,
				this.notificationBuilder.build());
	}
	
	public void updateNotificationTickerAndIcon(final String ticker,
			final int icon) {
		this.notificationManager.cancel(R.string.service_started);
		this.updateNotificationContent(context
				.getString(R.string.open_testing_system), context.getString(R.string.made_by_cmcc), ticker,
				icon);
		this.notificationManager.notify(R.string.service_started,
				this.notificationBuilder.build());
	}

	public void updateNotification(final String title,
			final String contentInfo, final int icon) {
		this.notificationManager.cancel(R.string.service_started);
		this.updateNotificationContent(context
				.getString(R.string.open_testing_system), contentInfo, null,
				icon);
		this.notificationManager.notify(R.string.service_started,
				this.notificationBuilder.build());

	}

	/**
	 * Restores the startup look: the default title and text, the started ticker, and an icon
	 * chosen from current connectivity.
	 */
	public void recoverNotificationIcon() {
		this.notificationManager.cancel(R.string.service_started);
		int iconId = R.drawable.ots_notification_normal;
		if (!NetworkUtil.isNetworkAvailable(context)) {
			iconId = R.drawable.ots_notification_no_network;
		}
		this.updateNotificationContent(context
				.getString(R.string.open_testing_system), context
				.getString(R.string.made_by_cmcc), context
				.getString(R.string.ots_had_started), iconId);
		this.notificationManager.notify(R.string.service_started,
				this.notificationBuilder.build());
	}

	/**
	 * Unsubscribes from both event sources, then drops the builder, the manager and the singleton
	 * reference, so the next init builds a new instance.
	 */
	public void clear() {
		NetworkStateReceiver.removeRegisterObserver(this);
		ServerStateListener.removeRegisterObserver(this);
		if (this.notificationBuilder != null) {
			this.notificationBuilder = null;
		}

		if (this.notificationManager != null) {
			this.notificationManager = null;
		}

		this.instance = null;
	}

	/**
	 * Initial state: icon chosen by connectivity, the started ticker and the current time. It is
	 * ongoing and not auto-cancelled, so the user cannot swipe it away. It also carries the
	 * default title and text, and the current network name as content info.
	 */
	private Notification.Builder createNotificationBuilder() {
		Notification.Builder notificationBuilder = new Notification.Builder(context);
		if (NetworkUtil.isNetworkAvailable(context)) {
			notificationBuilder.setSmallIcon(R.drawable.ots_notification_normal);
		}else{
			notificationBuilder.setSmallIcon(R.drawable.ots_notification_no_network);
		}
		notificationBuilder.setTicker(context.getString(R.string.ots_had_started));
		notificationBuilder.setWhen(System.currentTimeMillis());
		notificationBuilder.setOngoing(true);
		notificationBuilder.setAutoCancel(false);
		notificationBuilder.setDefaults(-1);
		notificationBuilder.setContentTitle(context.getString(R.string.open_testing_system));
		notificationBuilder.setContentText(context.getString(R.string.made_by_cmcc));
		notificationBuilder.setContentInfo(NetworkUtil.getCurrentNetwork(context));
		notificationBuilder.setContentIntent(this.createContentIntent());
		return notificationBuilder;
	}

	/**
	 * A launcher-style intent (ACTION_MAIN with CATEGORY_LAUNCHER, plus NEW_TASK and
	 * RESET_TASK_IF_NEEDED) brings the app's existing task forward instead of stacking another
	 * contentActivity. The request code reuses the notification id.
	 */
	private PendingIntent createContentIntent() {
		Intent intent = new Intent(context, contentActivity);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				R.string.service_started, intent, 0);
		return contentIntent;
	}

	/**
	 * params[0] must be a Boolean from one of the two event sources, and a null first value is
	 * ignored. A network event counts as usable only if the check server is also reachable, so an
	 * up network with the server down still shows the no-network icon.
	 */
	@Override
	public void onReceive(final String observerName, final Object... params) {
		if (params[0] != null) {
			if (observerName.equals("netstateobserver")) {
				final boolean networkAvailable = (Boolean) params[0];
				refreshNetworkIcon(networkAvailable
								&& NetworkUtil.isCouldConnectToServer(
										SagaUrl.DEVICE_ONLINE_CHECK_SERVER,
										"{}"));
			} else if (observerName
					.equals(ServerStateListener.SERVER_OBSERVER_NAME)) {
				final boolean serverOnline = (Boolean) params[0];
				refreshNetworkIcon(serverOnline);
			}
		}
	}
	
	/**
	 * Re-posts only when the shown icon disagrees with the new state, so repeated events with the
	 * same value cause no re-post. The empty ticker is skipped by updateNotificationContent, so
	 * the previous ticker stays.
	 */
	private void refreshNetworkIcon(final boolean couldUseNetwork) {
		if (couldUseNetwork) {
			if (this.notificationBuilder.build().icon == R.drawable.ots_notification_no_network) {
				updateNotificationTickerAndIcon("",R.drawable.ots_notification_normal);
			}
		} else {
			if (this.notificationBuilder.build().icon == R.drawable.ots_notification_normal) {
				updateNotificationTickerAndIcon("",R.drawable.ots_notification_no_network);
			}
		}
	}
	
	/**
	 * Null or empty strings leave their field unchanged, and icon -100 keeps the current icon;
	 * content info and the content intent are always refreshed. Example:
	 * updateNotificationInfo("x") passes -100 and a null ticker, so only the text becomes x.
	 */
	private void updateNotificationContent(final String title,
			final String contentInfo, final String ticker, final int icon) {
		if (icon != -100) {
			this.notificationBuilder.setSmallIcon(icon);
		}
		if (title != null && !title.equals("")) {
			this.notificationBuilder.setContentTitle(title);
		}

		if (contentInfo != null && !contentInfo.equals("")) {
			this.notificationBuilder.setContentText(contentInfo);
		}
		
		if(ticker != null && !ticker.equals("")){
			this.notificationBuilder.setTicker(ticker);
		}
		this.notificationBuilder.setContentInfo(NetworkUtil
				.getCurrentNetwork(context));
		this.notificationBuilder.setContentIntent(this.createContentIntent());
	}
}
