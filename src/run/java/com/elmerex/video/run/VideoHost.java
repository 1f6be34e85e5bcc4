/*
 * Drives the video front end inside Robolectric as a device would. start() resets the app's static
 * state, supplies the microphone, disk, storage and permissions, starts the local IP-to-city, pay
 * and test-platform servers, and builds the engine activity. call() hands a feature request to
 * VenusEngine, and settle() then runs the main looper until the engine's record count stops
 * changing, bringing up any services and activities the app started along the way. newRecords()
 * reads what happened since its last call, and stop() closes the engine and the servers. start()
 * must run first, because payHostUrl() and leaveAndReturn() use what it builds.
 */
package com.elmerex.video.run;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.chinamobile.ots.engine.auto.view.button.AutoEngineButtonService;
import com.chinamobile.ots.eventlogger.OTSEngine;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.cmcc.migupaysdk.PayHostStandIn;
import com.cmcc.migusso.service.SsoService;

import com.elmerex.activity.AppActivity;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.VenusApplication;
import com.elmerex.video.VenusEngine;
import com.elmerex.video.luatojava.Utils;
import com.elmerex.video.servers.IpCityServer;

import ots.standin.CtpStandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device and engine host of the video front end under Robolectric: it starts the engine
 * stand-in (the engine activity comes up), lets Lua feature calls through VenusEngine, runs the
 * main thread until things settle, and brings up the app's activities that get started (the
 * engine, the trampolines). The machine's microphone is a 440 Hz tone, its disk the temp folder's
 * disk, the IP-to-city service, the pay host and the test platform stand-ins on 127.0.0.1; the
 * sign-in service is bound as a device binds it.
 */
public class VideoHost {

	/** Classes whose static state is one app process's; each host start restores it, as a new process would. */
	private static final String[] PROCESS_STATE = {
		"com.elmerex.video.VenusActivity", "com.elmerex.video.VenusApplication", "com.elmerex.video.VenusEngine",
		"com.elmerex.video.MediaView", "com.elmerex.video.PermissionManager", "com.elmerex.video.luatojava.LuaManager",
		"com.elmerex.video.luatojava.Utils", "com.elmerex.video.share.ShareObserver", "com.elmerex.video.share.WeixinManager",
		"com.elmerex.video.share.QQConnect", "com.elmerex.video.share.SinaWeiboManager", "com.elmerex.video.share.RenrenManager",
		"com.elmerex.video.share.YouDaoManager", "com.elmerex.video.share.FetionManager", "com.elmerex.video.share.EvernoteManager",
		"com.elmerex.video.talkingdata.TalkingdataObserver", "com.elmerex.video.getui.GuituiObserver",
		"com.elmerex.video.getui.GexinSdkMsgReceiver", "com.elmerex.video.backgroundplay.BackgroundPlayObserver",
		"com.elmerex.video.alarmnative.AlarmNativeObserver", "com.elmerex.video.record.RecordObserver",
		"com.elmerex.video.appupdate.AppUpdateObserver", "com.elmerex.video.appupdate.FileUtil",
		"com.elmerex.video.sysplayer.SysPlayerObserver", "com.elmerex.video.sysplayer.SysPlayer", "com.elmerex.video.call.CallObserver",
		"com.elmerex.video.ifly.VoiceInputManager", "com.elmerex.video.connection.SystemConnectionManager",
		"cn.sharesdk.framework.ShareSDK", "com.tendcloud.tenddata.TCAgent", "com.igexin.slavesdk.MessageManager",
		"com.baidu.location.LocationClient", "com.iflytek.cloud.ui.RecognizerDialog", "com.zendarel.uem.core.UemConfigStore",
		"com.zendarel.uem.core.UemSessionManager", "com.zendarel.uem.core.UemScreenMonitor", "com.zendarel.uem.device.DeviceInfoCollector",
		"com.elmerex.video.migubl.BLMiguObserver", "com.elmerex.video.migusdksunshine.MigusdkObserver", "com.elmerex.video.ots.OTSObserver",
		"com.cmcc.util.NetworkUtil", "com.zendarel.sdk.api.MiguSdk",
	};
	/**
	 * Values of the listed classes' non-final static fields as they stood at the first start() in
	 * this class loader; null until then, and later starts write these values back.
	 */
	private static Map<Field, Object> freshProcess = null;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controller of the engine activity: null before start() and after closeEngine(), and replaced
	 * when the app starts AppActivity again while no engine is up.
	 */
	private ActivityController<AppActivity> engine = null;
	private IpCityServer ipCity = null;
	private PayHostStandIn payHost = null;
	private CtpStandInServer testPlatform = null;
	/**
	 * Cursors for newRecords(): how many engine records and how many StandIn log lines were
	 * already returned, and the microphone byte count last reported.
	 */
	private int printed = 0;
	private int printedLogs = 0;
	private long printedMic = 0;
	/**
	 * Start id for each started service's startCommand, counting 1, 2, 3 across the whole host.
	 */
	private int serviceStarts = 0;
	/**
	 * Messages about started components that were not brought up; newRecords() returns and clears
	 * them.
	 */
	private final List<String> notes = new ArrayList<String>();
	private final List<Service> services = new ArrayList<Service>();
	private final List<Activity> activities = new ArrayList<Activity>();

	/** Starts the engine stand-in; returns once the engine activity is up. */
	public VideoHost start() throws Exception {
		// Runs before anything else touches the app's classes, so this start sees a new process's
		// static values and not those left by an earlier host.
		restoreProcessState();
		// Every AudioRecord the app opens reads from a new Tone, so recording gets real samples at
		// real-time pace.
		ShadowAudioRecord.setSourceProvider(record -> new Tone());
		File files = app.getFilesDir();
		// The disk the app sees is the files folder's real disk, given in ShadowStatFs blocks:
		// total, free and usable bytes each divided by BLOCK_SIZE.
		ShadowStatFs.registerStats(files, (int) (files.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
				(int) (files.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (files.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
		// The IP-to-city server answers for addresses that begin with 127.; its URL goes into
		// videoSettings next, so it is in place before the engine activity is built.
		ipCity = new IpCityServer().add("127.", "Zhejiang", "Hangzhou");
		app.getSharedPreferences("videoSettings", Context.MODE_PRIVATE).edit().putString(Utils.IP_CITY_URL_SETTING, ipCity.url()).commit();
		// Binders are registered before the engine is built, so they are in place if the app binds
		// while starting.
		wireBoundServices();
		payHost = new PayHostStandIn();
		testPlatform = new CtpStandInServer().start();
		// The test platform's address goes into SagaUrl's static setting; stop() clears it again.
		SagaUrl.SERVER_ADDRESS_SETTING = testPlatform.address();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, VenusActivity.class.getName());
		// The running-task list reports VenusActivity on top, so app code that asks
		// ActivityManager for the top task finds the app in front.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		// setup() takes AppActivity through create, start, resume and visible; settle() then lets
		// the work it posts finish.
		engine = Robolectric.buildActivity(AppActivity.class).setup();
		settle();
		return this;
	}

	/** The pay host (billing stand-in) on 127.0.0.1; Lua passes this address to goToPay. */
	public String payHostUrl() {
		return payHost.url();
	}

	/** A device binds the services the app asks for (sign-in, the test engine's floating button); Robolectric needs to be told which binder each is. */
	private void wireBoundServices() {
		// The sign-in service is created once here and its binder is taken from onBind, so every
		// bind gets this one instance's binder.
		IBinder binder = Robolectric.buildService(SsoService.class).create().get().onBind(new Intent());
		Intent intent = new Intent("com.cmcc.migusso.Action.SsoService");
		intent.setClassName(app.getPackageName(), SsoService.class.getName());
		// Maps the service's action with an explicit class to the component and binder, so
		// bindService with that intent connects to it.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app.getPackageName(), SsoService.class.getName()), binder);
		// Unbinding does not call onServiceDisconnected, as on a device, where that callback comes
		// only when the service's process is lost.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		AutoEngineButtonService button = Robolectric.setupService(AutoEngineButtonService.class);
		// The floating-button service is mapped by component alone, so a bind naming
		// AutoEngineButtonService gets this binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AutoEngineButtonService.class),
				button.onBind(null));
	}

	/** Lua calls feature.action(args) with a fresh callback id; returns the immediate answer (null: later). */
	public String call(String feature, String action, String argsJson) throws Exception {
		// Each call gets a new callback id from VenusEngine for that feature, so later answers can
		// be told apart.
		return call(feature, action, argsJson, VenusEngine.newCallbackId(feature));
	}

	public String call(String feature, String action, String argsJson, String callbackId) throws Exception {
		// The immediate answer is taken before settling, but the caller gets it only after the
		// posted work has run.
		String answer = VenusEngine.call(feature, action, argsJson, callbackId);
		settle();
		return answer;
	}

	/** Runs the main thread until background work has posted everything, bringing up started activities. */
	public void settle() throws InterruptedException {
		// quiet counts passes in a row with an unchanged record count, and seen starts at -1 so
		// the first pass never counts; with no new records the loop runs four passes, about 120
		// ms.
		int quiet = 0;
		int seen = -1;
		while (quiet < 3) {
			shadowOf(Looper.getMainLooper()).idle();
			// Components started during this pass are brought up now, so their own posted work
			// runs on the next pass.
			launchStartedActivities();
			int now = VenusEngine.records().size();
			quiet = now == seen ? quiet + 1 : 0;
			seen = now;
			// The sleep gives background threads time to post; only the record count is watched,
			// so work that adds no record does not keep the loop going.
			Thread.sleep(30);
		}
		// A last idle runs whatever the final pass's launches posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Time passes on the device (delayed work runs). */
	public void passTime(long millis) throws InterruptedException {
		// idleFor moves the looper clock forward and runs the tasks due within millis; settle()
		// then catches up on what they start.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		settle();
	}

	/** The user presses OK on the dialog a call opened, if one is showing. */
	public boolean pressOk() throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing AlertDialog counts; any other dialog, or none, gives false without a
		// click.
		if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
			return false;
		}
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		return true;
	}

	/** The engine activity goes to the background and comes back, as when the user visits another app. */
	public void leaveAndReturn() throws InterruptedException {
		// The engine goes through the whole background cycle on the same activity instance, not a
		// new one.
		engine.pause().stop().restart().start().resume();
		settle();
	}

	/** The engine activity is closed; the app process stays. */
	public void closeEngine() throws InterruptedException {
		// With a null engine a second call only settles, so stop() can follow closeEngine().
		if (engine != null) {
			engine.pause().stop().destroy();
			engine = null;
		}
		settle();
	}

	/** The services the app started, oldest first. */
	public List<Service> services() {
		// The host's own list, not a copy, so it keeps growing as settle() brings up more
		// services.
		return services;
	}

	/** The app's activities (other than the engine) that were started and brought up, oldest first. */
	public List<Activity> activities() {
		return activities;
	}

	public VenusActivity engineActivity() {
		return VenusActivity.getInstance();
	}

	/** What the stand-in SDKs did and the records the engine side got since the last call, one per line. */
	public List<String> newRecords() {
		// Records are read before the cursors move; the output holds notes, log lines, the
		// microphone line and records, in that order.
		List<VenusEngine.Record> all = VenusEngine.records();
		List<String> out = new ArrayList<String>(notes);
		notes.clear();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StandIn");
		for (int i = printedLogs; i < logs.size(); i++) {
			out.add("stand-in: " + logs.get(i).msg);
		}
		printedLogs = logs.size();
		// A microphone line is added only when the byte count moved since the last call, and it
		// gives the running total.
		if (VenusEngine.micBytes() != printedMic) {
			printedMic = VenusEngine.micBytes();
			out.add("microphone data: " + printedMic + " bytes so far");
		}
		for (int i = printed; i < all.size(); i++) {
			out.add(all.get(i).toString());
		}
		printed = all.size();
		return out;
	}

	public void stop() throws InterruptedException {
		closeEngine();
		// Each server is stopped only if start() got far enough to create it.
		if (ipCity != null) {
			ipCity.stop();
		}
		if (payHost != null) {
			payHost.stop();
		}
		if (testPlatform != null) {
			// The event logger is stopped and closed before its server goes down.
			OTSEngine.stopEventLogger();
			OTSEngine.close();
			testPlatform.stop();
			SagaUrl.SERVER_ADDRESS_SETTING = "";
		}
		// AudioRecords created after this no longer read the tone.
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Drains the started-service queue first and then the started-activity queue, each until it is
	 * empty.
	 */
	private void launchStartedActivities() {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			ComponentName cn = started.getComponent();
			try {
				// A service class is loaded by name whatever its package, then created and given
				// the intent through startCommand with the next start id.
				Class<? extends Service> cls = Class.forName(cn.getClassName()).asSubclass(Service.class);
				services.add(Robolectric.buildService(cls, started).create().startCommand(0, ++serviceStarts).get());
			} catch (Exception e) {
				// An intent with no component, a class that is missing or not a Service, or a
				// failure while creating it becomes a note rather than failing the pass.
				notes.add("service not started: " + started + " " + e);
			}
		}
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			ComponentName cn = started.getComponent();
			Class<? extends Activity> cls = null;
			// Only explicit intents into the app's own package are built; implicit ones and other
			// packages' activities are only noted.
			if (cn != null && cn.getPackageName().equals(app.getPackageName())) {
				try {
					cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
				} catch (ClassNotFoundException e) {
					cls = null;
				}
			}
			// A class that failed to load lands here too, so it is noted rather than built.
			if (cls == null) {
				notes.add("started " + started);
			} else if (AppActivity.class.equals(cls) && engine != null && VenusActivity.getInstance() != null) {
				// already running: brought to the front
			} else if (AppActivity.class.equals(cls)) {
				// AppActivity started while no engine is up replaces the controller, so
				// leaveAndReturn() and closeEngine() act on the new one.
				engine = Robolectric.buildActivity(AppActivity.class, started).setup();
			} else {
				// Other activities are fully set up with their starting intent and kept in start
				// order.
				activities.add(Robolectric.buildActivity(cls, started).setup().get());
			}
		}
	}

	/** Puts the static state of the app's classes back to what a fresh process has. */
	private static void restoreProcessState() throws Exception {
		// The first call in this class loader records the fresh values; later calls restore them.
		boolean first = freshProcess == null;
		if (first) {
			freshProcess = new HashMap<Field, Object>();
		}
		for (String name : PROCESS_STATE) {
			Class<?> cls;
			try {
				// Class.forName also runs the class's static initialiser if it has not run, so the
				// first snapshot holds the initialiser's values.
				cls = Class.forName(name);
			} catch (ClassNotFoundException e) {
				// Classes absent from the classpath are skipped.
				continue;
			}
			for (Field f : cls.getDeclaredFields()) {
				int mod = f.getModifiers();
				// Instance fields and Handler-typed statics are left as they are on every start.
				if (!Modifier.isStatic(mod) || f.getType().getName().equals("android.os.Handler")) {
					continue;
				}
				f.setAccessible(true);
				// A final field cannot be set back, so a final collection or map is emptied in
				// place instead, on the first start as on later ones; other finals keep their
				// value.
				if (Modifier.isFinal(mod)) {
					Object v = f.get(null);
					if (v instanceof Collection) {
						((Collection<?>) v).clear();
					} else if (v instanceof Map) {
						((Map<?, ?>) v).clear();
					}
				} else if (first) {
					// The snapshot keeps references, so an object the app later changes is put
					// back as that same changed object.
					freshProcess.put(f, f.get(null));
				} else if (freshProcess.containsKey(f)) {
					// Only fields recorded in the snapshot are written back.
					f.set(null, freshProcess.get(f));
				}
			}
		}
		// Called only after every field is restored, so it runs on the restored statics.
		VenusApplication.getInstance();
	}

	/** The machine's microphone: a 440 Hz tone at 22050 Hz, 16-bit, delivered in real time. */
	private static final class Tone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Frame count since the tone began, which keeps the sine wave continuous from one read to
		 * the next.
		 */
		private long sample = 0;

		@Override
		public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
			// Each frame is two 16-bit channels, 4 bytes: a size of 4410 gives 1102 frames and
			// leaves 2 bytes unfilled.
			int frames = size / 4;
			for (int i = 0; i < frames; i++, sample++) {
				// Peak amplitude 8000 of the 32767 a 16-bit sample allows; the phase moves on by
				// 440/22050 of a cycle per frame.
				short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 22050.0));
				for (int ch = 0; ch < 2; ch++) {
					// Low byte first, then high byte, with the same value in both channels.
					buf[offset + i * 4 + ch * 2] = (byte) v;
					buf[offset + i * 4 + ch * 2 + 1] = (byte) (v >> 8);
				}
			}
			try {
				// Sleeping for the frames' play time keeps reads at real-time pace: 1102 frames
				// sleep 1102000 / 22050 = 49 ms, and a read of less than a frame still sleeps 1
				// ms.
				Thread.sleep(Math.max(1, frames * 1000L / 22050));
			} catch (InterruptedException e) {
				// An interrupted read reports no bytes, although the buffer was already filled.
				return 0;
			}
			// The count of bytes filled is a whole number of frames, so it can be less than size.
			return frames * 4;
		}
	}
}
