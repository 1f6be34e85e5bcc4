/*
 * Schedules and cancels wake-up alarms on request: execute takes an action name and a JSON array
 * of string arguments, parses them, and calls javaSetAlarm or javaCancelAlarm. javaSetAlarm works
 * out the next occurrence of a wall-clock time and registers a broadcast PendingIntent aimed at
 * AlarmNativeReceiver, using the caller's alarm id as the request code. javaCancelAlarm rebuilds a
 * PendingIntent with the same id and receiver so AlarmManager can match it and drop it. The
 * alarmManager field is shared by both methods: javaSetAlarm sets it, and javaCancelAlarm fills it
 * lazily.
 */
package com.elmerex.video.alarmnative;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.VenusActivity;

import java.util.Calendar;

import org.json.JSONArray;

public class AlarmNativeObserver extends LuaContent {
	private static AlarmNativeObserver instance = null;
	private static final String ACTION_SetAlarm = "setAlarm";
	private static final String ACTION_CancelAlarm = "cancelAlarm";

	public Context mContext = null;
    private Calendar calendar = null;
    private AlarmManager alarmManager = null;

	/**
	 * Construction also stores this object as the shared instance, so building one directly
	 * replaces what getInstance returns.
	 */
	public AlarmNativeObserver() {
		instance = this;
		mContext = VenusActivity.appContext;
	}

	public static AlarmNativeObserver getInstance() {
		if (instance == null) {
			instance = new AlarmNativeObserver();
		}
		return instance;
	}

	/**
	 * For setAlarm, args must hold strings at indexes 0 to 4: id, hour, minute, music path and
	 * repeat period in milliseconds. For cancelAlarm it needs only index 0. A missing index or
	 * non-numeric text throws, and the catch turns that into a JSON_EXCEPTION result. An unknown
	 * action yields an OK result with empty text.
	 */
	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		LuaResult.Status status = LuaResult.Status.OK;
		String result = "";
		LuaResult luaResult = null;

		Log.d("abc", "[AlarmNativeObserver]execute...action==" + action);


		try {

			if (action.equals(ACTION_SetAlarm)) {
				javaSetAlarm(Integer.parseInt(args.getString(0)),
						Integer.parseInt(args.getString(1)),
						Integer.parseInt(args.getString(2)),
						args.getString(3),
						Integer.parseInt(args.getString(4)));

			} else if (action.equals(ACTION_CancelAlarm)) {
				javaCancelAlarm(Integer.parseInt(args.getString(0)));
			}else {
				luaResult = new LuaResult(status, result);

			}
		} catch (Exception e) {
			luaResult = new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
		return luaResult;
	}

	@Override
	public boolean isSynch(String action) {
		return super.isSynch(action);
	}

    public int javaSetAlarm(int alarmId,int hourOfDay,int minute,String musicPath,int periods) {
    	Log.d("abc", "[AlarmNativeObserver]...javaSetAlarm...alarmId=="+alarmId
				+ "...hourOfDay=="+hourOfDay
				+ "...minute=="+minute
				+ "...periods=="+periods);
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// If that time today has already passed, the alarm moves to the next day: called at 08:30
		// with 07:00, today's 07:00 is earlier than now, so the alarm is set for 07:00 tomorrow.
		if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
			Log.d("abc", "[AlarmNativeObserver]...currentTimeMillis=more===getTimeInMillis===");
			calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
		}



		// 闹钟触发时广播给AlarmNativeReceiver，附带时间和铃声路径
		Intent intent = new Intent(VenusActivity.appActivity, AlarmNativeReceiver.class);
		intent.putExtra("action", "javaSetAlarm");
		intent.putExtra("hourOfDay", hourOfDay);
		intent.putExtra("minute", minute);
		intent.putExtra("musicPath", musicPath);

		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same id, so the new hour,
		// minute and music extras take effect.
		PendingIntent pi = PendingIntent.getBroadcast(VenusActivity.appActivity, alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// 根据闹钟时间，设置调用时刻闹钟
		alarmManager = ((AlarmManager) VenusActivity.appActivity.getSystemService("alarm"));
		alarmManager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), pi);


		// periods大于0时按该间隔（毫秒）重复
		if (periods > 0 ){
			// Registering the same PendingIntent again replaces the one-shot alarm above. With
			// periods 86400000, the alarm fires first at the computed time and then every 24
			// hours.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), periods, pi);
		}
		return 0;
	}

	public boolean javaCancelAlarm(int alarmId) {
		boolean bool = false;
		Log.d("abc", "[AlarmNativeObserver]===javaCancelAlarm...alarmId==" + alarmId);
		// alarmManager is set only after javaSetAlarm has run on this instance, so a cancel that
		// comes first fetches the system service here.
		if (alarmManager == null) {
			alarmManager = ((AlarmManager) VenusActivity.appActivity.getSystemService("alarm"));
		}
		if (alarmManager != null) {
			Intent intent = new Intent(VenusActivity.appActivity, AlarmNativeReceiver.class);
			intent.putExtra("action", "javaCancelAlarm");
			// 根据javaSetAlarm参数，找到相应的Alarm
			PendingIntent pi = PendingIntent.getBroadcast(VenusActivity.appActivity, alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			// Extras are not part of PendingIntent matching, so the request code alarmId and the
			// receiver class alone select the alarm that javaSetAlarm registered.
			alarmManager.cancel(pi);
			bool = true;
		}
		return bool;
	}

}
