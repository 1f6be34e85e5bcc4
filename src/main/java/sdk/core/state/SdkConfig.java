/*
 * Holds the push client's state as public static fields next to a lazily created singleton, whose
 * instance serves as the lock that saveValue() holds while writing one value.
 */
package sdk.core.state;

import android.content.Context;

/**
 * The push client's saved state. The tasks in this package save one field each, as text under
 * its name; slot is the field's number in the push config table.
 */
public class SdkConfig {
	private static SdkConfig instance = null;

	public static String registerId = null;
	public static long lastOfflineTime = 0;
	public static long lastChange2BackupTime = 0;
	public static boolean ring = true;
	public static boolean vibrate = true;

	/**
	 * Synchronized, so two threads asking at once still get the same single instance.
	 */
	public static synchronized SdkConfig getInstance() {
		if (instance == null) {
			instance = new SdkConfig();
		}
		return instance;
	}

	static void saveValue(SdkConfig config, Context context, int slot, String key, String value) {
		// Locking on the instance makes writes from different tasks go one at a time; commit()
		// writes the sdk_config preferences before returning.
		synchronized (config) {
			context.getSharedPreferences("sdk_config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
		}
	}
}
