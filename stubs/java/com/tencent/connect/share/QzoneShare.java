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
 * Stand-in for the Tencent open SDK's share to Qzone (the SDK is not on Maven Central): a share
 * needs a title and a target URL; it answers {"ret":0}.
 */
public class QzoneShare {
	public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
	public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
	public static final String SHARE_TO_QZONE_KEY_TITLE = "title";
	public static final String SHARE_TO_QZONE_KEY_SUMMARY = "summary";
	public static final String SHARE_TO_QZONE_KEY_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QZONE_KEY_IMAGE_URL = "imageUrl";

	public QzoneShare(Context context, QQToken token) {
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		String title = params.getString(SHARE_TO_QZONE_KEY_TITLE);
		String url = params.getString(SHARE_TO_QZONE_KEY_TARGET_URL);
		if (title == null || title.length() == 0 || url == null || url.length() == 0) {
			Tencent.answer(listener, null, new UiError(-6, "title or target url missing"));
			return;
		}
		// The share is only logged and answered as a success. The real SDK hands it on to the app
		// that posts it, which this stub never opens.
		Log.i("StandIn", "Qzone share " + params);
		JSONObject ok = new JSONObject();
		try {
			ok.put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Tencent.answer(listener, ok, null);
	}
}
