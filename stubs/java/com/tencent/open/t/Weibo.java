package com.tencent.open.t;

import android.content.Context;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQToken;
import com.tencent.tauth.Tencent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent open SDK's Tencent Weibo posting (the SDK is not on Maven Central): a
 * post needs a valid session (ret 0, else ret 100030); a picture post also needs the file.
 */
public class Weibo {
	private final QQToken token;

	public Weibo(Context context, QQToken token) {
		this.token = token;
	}

	public void sendText(String text, IUiListener listener) {
		post(text, null, listener);
	}

	public void sendPicText(String text, String imagePath, IUiListener listener) {
		post(text, imagePath, listener);
	}

	private void post(String text, String imagePath, IUiListener listener) {
		int ret = 0;
		if (!token.isSessionValid()) {
			ret = 100030;
		} else if (imagePath != null && !new File(imagePath).exists()) {
			ret = 1;
		} else {
			// The post is only logged, and nothing is sent. The real SDK sends the text, and the
			// picture if there is one, to the service.
			Log.i("StandIn", "Tencent Weibo post by " + token.getOpenId() + ": " + text + (imagePath == null ? "" : " + " + imagePath));
		}
		JSONObject answer = new JSONObject();
		try {
			answer.put("ret", ret);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Tencent.answer(listener, answer, null);
	}
}
