package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK's per-platform account store (the library is not on Maven Central): the
 * token, secret, user and expiry of the signed-in account. expiresIn is in seconds; expiresTime is
 * the absolute time in milliseconds when it runs out.
 */
public class PlatformDb {
	/**
	 * Values are held in memory only and are lost when the process ends, unlike ShareSDK, which
	 * keeps them in the app's storage.
	 */
	private final Map<String, String> values = new HashMap<String, String>();
	private long expiresIn = 0;
	private long expiresTime = 0;

	public synchronized void put(String key, String value) {
		values.put(key, value);
	}

	private synchronized String get(String key) {
		return values.get(key);
	}

	public void putToken(String token) {
		put("token", token);
	}

	public String getToken() {
		return get("token");
	}

	public void putTokenSecret(String secret) {
		put("secret", secret);
	}

	public String getTokenSecret() {
		return get("secret");
	}

	public void putUserId(String userId) {
		put("userId", userId);
	}

	public String getUserId() {
		return get("userId");
	}

	public String getUserName() {
		return get("userName");
	}

	public String getUserIcon() {
		return get("userIcon");
	}

	public synchronized void putExpiresIn(long seconds) {
		expiresIn = seconds;
		expiresTime = System.currentTimeMillis() + seconds * 1000;
	}

	public synchronized long getExpiresIn() {
		return expiresIn;
	}

	public synchronized long getExpiresTime() {
		return expiresTime;
	}

	synchronized boolean isValid() {
		return get("token") != null && expiresTime > System.currentTimeMillis();
	}

	synchronized void clear() {
		values.clear();
		expiresIn = 0;
		expiresTime = 0;
	}
}
