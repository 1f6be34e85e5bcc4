/*
 * Wraps a speech recognition dialog as a lazily created singleton. startRecognizer clears earlier
 * partial results, sets Mandarin Chinese parameters and shows the dialog. The dialog's listener
 * collects each partial result under its sn field, joins them into a small JSON string that
 * getLastText returns, and sends event 273 to VenusActivity after every result. The constructor
 * builds the dialog from VenusActivity.appActivity, so that field must be set before the first
 * getInstance call.
 */
package com.elmerex.video.ifly;

import android.content.Context;
import android.util.Log;

import com.elmerex.video.VenusActivity;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceInputManager{
	public static final String TAG = "VoiceInputManager";		//标签
	
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static VoiceInputManager instance;
	private String mResultText = "";
	private Context mContext;
	/**
	 * A LinkedHashMap keeps insertion order, so joining its values gives the segments in arrival
	 * order. A repeated sn replaces its text but keeps its original position.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d("abc", "SpeechRecognizer init() code = " + code);
		}
	};
	
	public static VoiceInputManager getInstance() {
		if (instance == null) {
			instance = new VoiceInputManager();
		}
		return instance;
	}

	public VoiceInputManager() {
		mContext = VenusActivity.appActivity;
		isrDialog = new RecognizerDialog(mContext, mInitListener);
	}

	public boolean startRecognizer(String sceneId, String sId) {
		Log.d("abc", "@@@startRecognizer===VoiceInputManager=222=");
		
		mIatResults.clear();
		if (sId.equals("")) {
		}
		isrDialog.setParameter("language", "zh_cn");
		isrDialog.setParameter("accent", "mandarin");
		isrDialog.setListener(recognizeListener);

		isrDialog.show();
		// Cleared after show, so getLastText returns "" until the first onResult of this session
		// fills it in.
		mResultText = "";
		return true;
	}

	public String getLastText() {
		Log.d("abc", "@@@getLastText===mResultText==" + mResultText);
		return mResultText;
	}

	//边听讲边转换显示
	RecognizerDialogListener recognizeListener = new RecognizerDialogListener() {
		
		@Override
		public void onError(SpeechError error) {
			Log.d("abc", "error:" + error.getPlainDescription(true));
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			Log.d("abc", "result===onResult========:" + results.getResultString());
			
			String text = JsonParser.parseIatResult(results.getResultString());
			Log.d("abc", "text========:" + text);
			String sn = null;
			// 读取json结果中的sn字段
			try {
				JSONObject resultJson = new JSONObject(results.getResultString());
				sn = resultJson.optString("sn");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// If the result JSON could not be parsed, sn stays null and the text is stored under a
			// null key, which a HashMap accepts.
			mIatResults.put(sn, text);

			StringBuffer resultBuffer = new StringBuffer();
			for (String key : mIatResults.keySet()) {
				resultBuffer.append(mIatResults.get(key));
			}

			int status = 1;
			String mMessage = resultBuffer.toString();
			
			// For example, segments "ab" and "cd" give {"status":"1","message":"abcd"}. status is
			// always 1 here.
			mResultText = "{\"status\":\"" + status + "\",\"message\":\"" + mMessage + "\"}";
			Log.d("abc", "mResultText===onResult========:" + mResultText);
			VenusActivity.getInstance().nativesendevent(273, 1, 0);
		}

	};
	
	RecognizerDialog isrDialog;
	
}
