package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQToken;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent open SDK's share to QQ friends (the SDK is not on Maven Central): a
 * share needs a target URL; it answers {"ret":0}.
 */
public class QQShare {
	public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
	public static final int SHARE_TO_QQ_TYPE_AUDIO = 2;
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
	public static final String SHARE_TO_QQ_AUDIO_URL = "audio_url";

	public QQShare(Context context, QQToken token) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		String url = params.getString(SHARE_TO_QQ_TARGET_URL);
		if (url == null || url.length() == 0) {
			Tencent.answer(listener, null, new UiError(-6, "target url missing"));
			return;
		}
		// The share is only logged and answered as a success. The real SDK hands the share to the
		// messaging app, which this stub never opens.
		Log.i("StandIn", "QQ share " + params);
		JSONObject ok = new JSONObject();
		try {
			ok.put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Tencent.answer(listener, ok, null);
	}
}
