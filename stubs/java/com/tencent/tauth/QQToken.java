package com.tencent.tauth;

/**
 * Stand-in for the Tencent open SDK's session token (the SDK is not on Maven Central): access
 * token, open id and the time in milliseconds when the token runs out.
 */
public class QQToken {
	private String accessToken = null;
	private String openId = null;
	private long expiresAt = 0;

	public synchronized String getOpenId() {
		return openId;
	}

	synchronized void setOpenId(String openId) {
		this.openId = openId;
	}

	synchronized void setAccessToken(String token, long expiresAt) {
		this.accessToken = token;
		this.expiresAt = expiresAt;
	}

	public synchronized boolean isSessionValid() {
		return accessToken != null && accessToken.length() > 0 && expiresAt > System.currentTimeMillis();
	}

	synchronized void clear() {
		accessToken = null;
		openId = null;
		expiresAt = 0;
	}
}
