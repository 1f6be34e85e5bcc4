/*
 * Checks the "AlarmNative" feature through the host's call bridge: setAlarm schedules with the
 * system AlarmManager, whose Robolectric shadow records it, and firing that alarm must deliver an
 * event to the engine. Alarms are identified by their first argument, so cancelAlarm with the same
 * id removes the scheduled one, even from a host restarted in between.
 */
package com.elmerex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.elmerex.video.run.VideoHost;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class AlarmFeatureTest extends VideoTestBase {

	@Test
	public void alarmFiresIntoSubActivityAndEngine() throws Exception {
		// The first three string arguments are the id that cancelAlarm reuses and the hour and
		// minute checked below.
		host.call("AlarmNative", "setAlarm", "[\"3\", \"7\", \"30\", \"\", \"0\"]");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		// The trigger time must lie ahead of now, not at an earlier 7:30.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

		alarms.fireAlarm(alarm);
		host.settle();
		// The engine gets the hour and minute joined by a semicolon on event 14.
		assertEquals(Collections.singletonList("7;30"), VenusEngine.events(14));
	}

	@Test
	public void cancelledAlarmIsGone() throws Exception {
		host.call("AlarmNative", "setAlarm", "[\"3\", \"7\", \"30\", \"\", \"0\"]");
		host.call("AlarmNative", "cancelAlarm", "[\"3\"]");
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}

	@Test
	public void alarmSetBeforeARestartCanBeCancelled() throws Exception {
		host.call("AlarmNative", "setAlarm", "[\"3\", \"7\", \"30\", \"\", \"0\"]");
		host.stop();
		// The fresh host keeps nothing in memory from the first one, so this passes only if
		// cancelling by id 3 needs nothing the earlier host held.
		host = new VideoHost().start();
		host.call("AlarmNative", "cancelAlarm", "[\"3\"]");
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}
}
