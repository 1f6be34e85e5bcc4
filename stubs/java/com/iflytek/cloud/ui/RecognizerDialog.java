package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the iFlytek speech SDK's dictation dialog (not on Maven Central). While it shows,
 * it listens: what the user says (hear) comes back to the listener as one final dictation result,
 * {"sn":1,"ls":true,"ws":[{"cw":[{"w":word}]},...]}, one entry per spoken word, and the dialog
 * closes; silence (an empty utterance) is an error.
 */
public class RecognizerDialog extends Dialog {
	private static RecognizerDialog listening = null;

	private final Map<String, String> parameters = new HashMap<String, String>();
	private RecognizerDialogListener listener = null;
	private int sn = 0;

	public RecognizerDialog(Context context, InitListener initListener) {
		super(context);
		if (initListener != null) {
			initListener.onInit(0);
		}
	}

	public void setParameter(String key, String value) {
		parameters.put(key, value);
	}

	public void setListener(RecognizerDialogListener l) {
		listener = l;
	}

	@Override
	public void show() {
		super.show();
		listening = this;
		Log.i("StandIn", "iFlytek dictation listening " + parameters);
	}

	/** The user says text into the dialog that is listening, if any. */
	public static void hear(String text) {
		RecognizerDialog dialog = listening;
		if (dialog == null || !dialog.isShowing()) {
			return;
		}
		listening = null;
		dialog.dismiss();
		if (text.trim().length() == 0) {
			dialog.listener.onError(new SpeechError(10118, "no speech"));
			return;
		}
		JSONObject result = new JSONObject();
		try {
			JSONArray ws = new JSONArray();
			for (String word : text.trim().split("\\s+")) {
				JSONObject w = new JSONObject().put("w", word);
				ws.put(new JSONObject().put("cw", new JSONArray().put(w)));
			}
			result.put("sn", ++dialog.sn).put("ls", true).put("ws", ws);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		dialog.listener.onResult(new RecognizerResult(result.toString()), true);
	}
}
