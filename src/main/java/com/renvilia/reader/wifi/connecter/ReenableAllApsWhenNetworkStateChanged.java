package com.renvilia.reader.wifi.connecter;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import java.util.List;

/**
 * Holds the background service that enables every saved access point again when the network
 * state changes.
 */
public final class ReenableAllApsWhenNetworkStateChanged {

	/**
	 * A background service that listens to intents that signal changes in
	 * network state.
	 */
	public static class BackgroundService extends Service {

		boolean stateChanged;
		private IntentFilter stateChangeFilter;
		/**
		 * Given this service, so the receiver can call markStateChanged.
		 */
		private BroadcastReceiver stateReceiver = new WifiStateReceiver(this);

		static void markStateChanged(BackgroundService service) {
			service.stateChanged = true;
		}
	
		@Override
		public IBinder onBind(Intent intent) {
			// Binding is not supported; the service can only be started.
			return null;
		}

		@Override
		public void onCreate() {
			super.onCreate();
			// Stays false until a network state broadcast arrives.
			this.stateChanged = false;
			this.stateChangeFilter = new IntentFilter(
					WifiManager.NETWORK_STATE_CHANGED_ACTION);
			this.registerReceiver(this.stateReceiver,
					this.stateChangeFilter);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Matches the registration in onCreate.
			this.unregisterReceiver(this.stateReceiver);
		}

		/**
		 * On a network state change: every saved access point is enabled again (joining one disables
		 * the others) and the service's work is done.
		 */
		static final class WifiStateReceiver extends BroadcastReceiver {
			private final BackgroundService service;

			WifiStateReceiver(BackgroundService service) {
				this.service = service;
			}

			@Override
			public void onReceive(Context context, Intent intent) {
				markStateChanged(service);
				WifiManager wifiManager = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
				List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
				if (networks != null) {
					for (WifiConfiguration network : networks) {
						wifiManager.enableNetwork(network.networkId, false);
					}
				}
				service.stopSelf();
			}
		}
	}
}
