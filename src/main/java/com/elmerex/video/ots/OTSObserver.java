/*
 * Bridges Lua calls to the network test library: execute dispatches on the action name, calls the
 * matching library method and returns at once with a LuaResult whose message carries any value.
 * Test-engine progress comes in on the library's observer, is turned into a string by
 * EngineObserver, posted through m_Handler and delivered later to the Lua callback id saved by
 * setListen. setListen therefore has to come before startTestEngine, or progress is dropped. The
 * listener id and the running engine manager are static, so every instance shares them.
 */
package com.elmerex.video.ots;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.chinamobile.ots.OTSLibraryInit;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.eventlogger.OTSEngine;
import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.luatojava.LuaManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lua feature "OTS": the network test library's host API (init, event logger, heartbeat,
 * test engine, uploads). Engine progress goes as ";"-separated strings to the callback
 * registered with "setListen".
 */
public class OTSObserver extends LuaContent {
	private final static String TAG = "OTSObserver";

	/** Actions called from Lua. **/
	private static final String ACTION_SetListen = "setListen";
	private static final String ACTION_Init = "init";
	private static final String ACTION_Close = "close";
	private static final String ACTION_StartEventLogger = "startEventLogger";
	private static final String ACTION_AddEventLogger = "addEventLogger";
	private static final String ACTION_StopEventLogger = "stopEventLogger";
	private static final String ACTION_StartHeartbeat = "startHeartbeat";
	private static final String ACTION_StopHeartbeat = "stopHeartbeat";
	private static final String ACTION_IsHeartbeat = "isHeartbeat";
	private static final String ACTION_StartTestEngine = "startTestEngine";
	private static final String ACTION_StopTestEngine = "stopTestEngine";
	private static final String ACTION_UploadReports = "uploadReports";

	/**
	 * The what value of every progress message; handleMessage does not check it.
	 */
	public static final int engineMessage_id = 0x0101;

	/**
	 * Callback id from the last setListen: null until then, and replaced by each later setListen,
	 * so only one Lua listener receives progress.
	 */
	private static String engine_callback = null;
	/**
	 * The manager from the last startTestEngine, kept so stopTestEngine can reach it; it stays
	 * null until the first start.
	 */
	private static AutoEngineManager engineManager = null;

	public static Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			// Wraps the message text in an OK LuaResult and hands it to Lua under the saved id;
			// progress that arrives while no listener is set is discarded.
			if (engine_callback != null)
				LuaManager.getInstance().nativeAsyncRet(engine_callback, new LuaResult(LuaResult.Status.OK, String.valueOf(msg.obj)).getJSONString());
		}
	};

	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		// The status never changes, so every action that returns normally reports OK and its value
		// travels in message.
		LuaResult.Status status = LuaResult.Status.OK;
		String message = "";
		Log.d(TAG, "action = " + action);
		try {
			// The id of this call is kept for later progress; this call itself returns OK with an
			// empty message.
			if (action.equals(ACTION_SetListen)) {
				engine_callback = callbackId;
			} else if (action.equals(ACTION_Init)) {
				// args: appId, channelId (both optional)
				boolean ok = args.length() >= 2
						? OTSEngine.initial(VenusActivity.appContext, args.getString(0), args.getString(1))
						: OTSEngine.initial(VenusActivity.appContext);
				// Init's result reaches Lua as the text "true" or "false".
				message = String.valueOf(ok);
			} else if (action.equals(ACTION_Close)) {
				OTSEngine.close();
			} else if (action.equals(ACTION_StartEventLogger)) {
				OTSEngine.startEventLogger();
			} else if (action.equals(ACTION_AddEventLogger)) {
				// args: a JSON object of the event's keys (EVENT_LOG_TYPE, EVENT_NAME, EVENT_TAG, PAGE_EVENT_TYPE)
				JSONObject event = new JSONObject(args.getString(0));
				// Every value is read through getString, so a numeric field such as 5 arrives in
				// the map as "5".
				Map<String, String> map = new HashMap<String, String>();
				for (Iterator<String> keys = event.keys(); keys.hasNext();) {
					String key = keys.next();
					map.put(key, event.getString(key));
				}
				OTSEngine.addEventLogger(map);
			} else if (action.equals(ACTION_StopEventLogger)) {
				OTSEngine.stopEventLogger();
			} else if (action.equals(ACTION_StartHeartbeat)) {
				OTSEngine.startHeartbeat();
			} else if (action.equals(ACTION_StopHeartbeat)) {
				OTSEngine.stopHeartbeat();
			} else if (action.equals(ACTION_IsHeartbeat)) {
				message = String.valueOf(OTSEngine.isHeartbeat());
			} else if (action.equals(ACTION_StartTestEngine)) {
				// args: title, case pack paths (a JSON array), floating button "1"/"0"
				ArrayList<String> casePaths = new ArrayList<String>();
				// A missing or non-array second argument throws here, before any manager is
				// created, and the call returns JSON_EXCEPTION.
				JSONArray paths = args.getJSONArray(1);
				for (int i = 0; i < paths.length(); i++) {
					casePaths.add(paths.getString(i));
				}
				// each getAutoEngineManager() builds a new manager: keep the one that runs the cases
				engineManager = OTSLibraryInit.getInstance().getAutoEngineManager();
				engineManager.registerObserver(new EngineObserver());
				// optString gives "" when the third argument is absent, so the floating button
				// stays off unless it is exactly "1".
				engineManager.startTestEngine(args.getString(0), casePaths, "1".equals(args.optString(2)));
			} else if (action.equals(ACTION_StopTestEngine)) {
				// Does nothing before the first startTestEngine.
				if (engineManager != null)
					engineManager.stopTestEngine();
			} else if (action.equals(ACTION_UploadReports)) {
				// Each argument becomes one report string; with no arguments an empty array is
				// passed on.
				String[] reports = new String[args.length()];
				for (int i = 0; i < reports.length; i++) {
					reports[i] = args.getString(i);
				}
				OTSEngine.uploadReports(reports);
			} else {
				// Unknown actions return INVALID_ACTION without touching the library.
				return new LuaResult(LuaResult.Status.INVALID_ACTION);
			}
		} catch (JSONException e) {
			// Only JSON errors are caught here; exceptions thrown by the library itself reach the
			// caller.
			return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
		return new LuaResult(status, message);
	}

	/**
	 * Posting to m_Handler means the string reaches Lua later, on the handler's looper thread,
	 * rather than inside the engine's callback.
	 */
	private static void sendMsg(String content) {
		Message msg = m_Handler.obtainMessage();
		msg.what = engineMessage_id;
		msg.obj = content;
		m_Handler.sendMessage(msg);
	}

	/** Passes the engine's progress on to Lua. */
	private static class EngineObserver implements AutoEngineExecutionObserver {

		public void onCaseStart(List<String> executeCaseItemList) {
			// The list is appended through its toString, e.g. items a and b give "onCaseStart;[a,
			// b]".
			sendMsg("onCaseStart;" + executeCaseItemList);
		}

		/**
		 * These callbacks are not passed on to Lua.
		 */
		public void onSingleCasePreStart(CaseExecuteStatusObject caseExecuteStatusObject) {
		}

		public void onSingleCaseProgress(CaseObject caseObject, ArrayList testItems) {
		}

		public void onSingleCaseFinish(String... infoStrings) {
			// Each info string follows a ";", e.g. "x" and "y" give "onSingleCaseFinish;x;y"; with
			// none, only the name is sent.
			StringBuilder sb = new StringBuilder("onSingleCaseFinish");
			for (String info : infoStrings) {
				sb.append(';').append(info);
			}
			sendMsg(sb.toString());
		}

		public void onCaseProgress() {
		}

		public void onCaseInterrupt() {
			sendMsg("onCaseInterrupt");
		}

		public void onCaseFinish() {
			sendMsg("onCaseFinish");
		}

		public void onTaskStart(int taskNum) {
		}

		public void onSingleTaskStart(TaskObject taskObject, int currentTaskIndex, int taskNum) {
		}

		public void onSingleTaskFinish(TaskObject taskObject) {
		}

		public void onTaskInterrupt() {
		}

		public void onTaskFinish() {
		}
	}
}
