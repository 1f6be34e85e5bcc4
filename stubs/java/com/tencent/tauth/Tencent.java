package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent open SDK's entry point (the SDK is not on Maven Central). The session
 * is the token and open id the app hands in. login() opens the QQ sign-in in the QQ app, which
 * this machine does not have: it returns 1 (sign-in screen opened) and no answer follows, as when
 * the user comes back without signing in.
 */
public class Tencent {
	private final String appId;
	private final QQToken token = new QQToken();

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	/** expiresIn: seconds from now, as text. */
	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public void logout(Context context) {
		token.clear();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		Log.i("StandIn", "QQ sign-in for app " + appId + " (" + scope + ") handed to the QQ app, which is not installed");
		return 1;
	}

	/** Answers listener on the main thread, as the SDK's answers arrive after the call returns. */
	public static void answer(final IUiListener listener, final JSONObject response, final UiError error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					listener.onError(error);
				} else {
					listener.onComplete(response);
				}
			}
		});
	}
}
