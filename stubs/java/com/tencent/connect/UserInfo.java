package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQToken;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Tencent open SDK's profile request (the SDK is not on Maven Central). */
public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/** The profile of the signed-in user: {"ret":0,"nickname":...,"figureurl":...,"figureurl_qq_2":...}. */
	public void getUserInfo(IUiListener listener) {
		if (!token.isSessionValid()) {
			Tencent.answer(listener, null, new UiError(100030, "session not valid"));
			return;
		}
		// Makes up the nickname and picture addresses from the open id. The real SDK asks its
		// server for the signed-in user's profile and passes on what comes back.
		JSONObject info = new JSONObject();
		try {
			info.put("ret", 0);
			info.put("nickname", "QQ_" + token.getOpenId());
			info.put("figureurl", "http://qq.invalid/face/" + token.getOpenId() + "/30");
			info.put("figureurl_qq_2", "http://qq.invalid/face/" + token.getOpenId() + "/100");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Tencent.answer(listener, info, null);
	}
}
