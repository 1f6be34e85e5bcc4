package com.elmerex.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.elmerex.video.call.CallObserver;
import com.elmerex.video.luatojava.LuaManager;
import com.elmerex.video.monitor.MonitorBase;
import com.elmerex.video.monitor.MonitorPhoneCall;
import com.elmerex.video.share.QQConnect;
import com.elmerex.video.share.WeixinManager;
import com.elmerex.video.sysplayer.SysPlayerObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Java face of the native Venus engine (renderer and Lua runtime; no library and
 * no scripts are in the tree). It builds the screen the engine draws into (RootLayout, the engine
 * view and the MediaView video surface) and the helpers the engine drives, and its native methods
 * hand each event and payload to the engine side, VenusEngine, which records them. At start it
 * reads and deletes the handoff files that receivers write while the engine is not running.
 */
public class VenusActivity extends Activity implements RootLayout.OnResizeListener {

	public static Activity appActivity = null;
	public static Context appContext = null;
	public static VenusActivity sInstance = null;

	public static MediaView mediaView = null;
	public static int mKeyboardsize = 0;
	public static int fakeScreenHeight = 0;
	public static int fakeScreenStatusBarHeight = 0;
	public static boolean bActivityPaused = false;
	public static int PHONE_PLATFORM = Util.PHONE_PLATFORM_GENERAL;
	/** 1 while the engine runs as a system (floating) window. */
	public static int sys_window_state = 0;

	public final int EMachineInfo_IMSI = PermissionManager.TYPE_ACTION_INFO_IMSI;
	public final int EMachineInfo_IMEI = PermissionManager.TYPE_ACTION_INFO_IMEI;

	/** The view the engine renders into. */
	public View venusView = null;
	public boolean mRealityHaveStatusBar = true;
	public boolean mHaveStatusBar = true;
	public Surface mSurface = null;
	public AudioTrack mAudioTrack = null;
	public int audiotrack_buffersize = 0;
	public Handler venusEventHandler = null;
	public SharedPreferences mSharePrefs = null;

	public SysPlayerObserver sysPlayerObserver = null;
	public CallObserver callObserver = null;
	public CameraObserver cameraObserver = null;

	/** The SMS the engine asked to send, kept while the permission is asked for. */
	public String mAddress = "";
	public String mContent = "";
	public boolean isSilent = false;

	private RootLayout rootLayout = null;
	private WebView webView = null;
	private final MonitorBase[] monitors = { new MonitorPhoneCall() };
	private final BroadcastReceiver[] monitorReceivers = new BroadcastReceiver[monitors.length];

	/** The handoff files receivers write while the engine is not running, and the event each becomes. */
	private static final String[] HANDOFF_FILES = { "playnotification.txt", "getuipush.txt", "webAppScheme.txt", "alarmNative.txt", "SetNotificationById.txt" };
	private static final int[] HANDOFF_EVENTS = { 13, 12, 19, 14, 26 };

	public static VenusActivity getInstance() {
		return sInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appActivity = this;
		appContext = getApplicationContext();
		sInstance = this;
		VenusApplication.getInstance();
		VenusApplication.bAppActivityIsRunning = true;
		venusEventHandler = new Handler(Looper.getMainLooper());
		mSharePrefs = getSharedPreferences("venus", Context.MODE_PRIVATE);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int barId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		fakeScreenStatusBarHeight = barId > 0 ? getResources().getDimensionPixelSize(barId) : 0;
		fakeScreenHeight = dm.heightPixels - fakeScreenStatusBarHeight;

		PermissionManager permissionManager = new PermissionManager(this, this);
		rootLayout = new RootLayout(this);
		rootLayout.setOnResizeListener(this);
		venusView = new View(this);
		rootLayout.addView(venusView, new AbsoluteLayout.LayoutParams(javaGetRenderWidth(), javaGetRenderHeight(), 0, 0));
		mediaView = new MediaView(this, this);
		rootLayout.addView(mediaView, new AbsoluteLayout.LayoutParams(1, 1, 0, 0));
		setContentView(rootLayout);

		sysPlayerObserver = SysPlayerObserver.getInstance(this);
		callObserver = CallObserver.getInstance(this, permissionManager);
		cameraObserver = new CameraObserver(this);

		for (int i = 0; i < monitors.length; i++) {
			final MonitorBase monitor = monitors[i];
			monitor.Init(this);
			monitorReceivers[i] = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					monitor.onReceive(context, intent);
				}
			};
			registerReceiver(monitorReceivers[i], monitor.getIntentFilter());
		}

		LuaManager.getInstance().init();
		readHandoffFiles();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bActivityPaused = false;
		// back from the other app of a share or sign-in that gave no answer
		WeixinManager.sendActiveMessage();
		QQConnect.sendActiveMessage();
	}

	@Override
	protected void onPause() {
		super.onPause();
		bActivityPaused = true;
	}

	@Override
	protected void onDestroy() {
		for (int i = 0; i < monitors.length; i++) {
			unregisterReceiver(monitorReceivers[i]);
			monitors[i].DeInit(this);
		}
		if (sInstance == this) {
			sInstance = null;
			VenusApplication.bAppActivityIsRunning = false;
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void OnResize(int maxHeight, int heightDiff) {
		// the root view is shorter than the render area while the soft keyboard is up
		mKeyboardsize = heightDiff > 0 ? heightDiff : 0;
		nativeKeyboardSize(mKeyboardsize);
	}

	private void readHandoffFiles() {
		for (int i = 0; i < HANDOFF_FILES.length; i++) {
			File f = new File(VenusApplication.appAbsPath, HANDOFF_FILES[i]);
			if (!f.exists()) {
				continue;
			}
			StringBuilder text = new StringBuilder();
			try {
				Reader in = new InputStreamReader(new FileInputStream(f), "UTF-8");
				char[] buf = new char[1024];
				int n;
				while ((n = in.read(buf)) > 0) {
					text.append(buf, 0, n);
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			f.delete();
			nativesendeventstring(HANDOFF_EVENTS[i], text.toString());
		}
	}

	// ---- render area ----

	public int javaGetRenderWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int javaGetRenderHeight() {
		return mRealityHaveStatusBar ? fakeScreenHeight : getResources().getDisplayMetrics().heightPixels;
	}

	public void setBarVisibility(boolean visible) {
		if (visible) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		mRealityHaveStatusBar = visible;
	}

	// ---- video surface ----

	public SurfaceView getSurfaceView() {
		return mediaView;
	}

	public void JavaCreateElement(int cmd, String msg, int para1, int para2, int para3, int para4) {
		mediaView.mediaControl(cmd, msg, para1, para2, para3, para4);
	}

	public void sendMoveWindowMessage(int left, int top, int width, int height) {
		mediaView.mediaControl(MediaView.Enum_CmdType_MP_MoveWindow, "", left, top, width, height);
	}

	public void javaSetMediaplayerType(int type) {
		MediaView.MEDIA_PLAYER_TYPE = type;
	}

	// ---- device helpers the engine calls ----

	public String javaGetMachineInfo(int type) {
		if (Util.GetSDK() >= 21 && !PermissionManager.isGranted(PermissionManager.READ_PHONE_STATE)) {
			PermissionManager.requestPermission(PermissionManager.READ_PHONE_STATE, type);
			return "";
		}
		String info = "";
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			info = type == EMachineInfo_IMSI ? tm.getSubscriberId() : tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		info = info == null ? "" : info;
		PermissionManager.nativeSendPermissionResult(Util.buildInt8((short) type, (short) 1), info);
		return info;
	}

	public void javaSendSMS(String address, String content, boolean silent) {
		if (Util.GetSDK() >= 21 && !PermissionManager.isGranted(PermissionManager.SMS)) {
			mAddress = address;
			mContent = content;
			isSilent = silent;
			PermissionManager.requestPermission(PermissionManager.SMS, PermissionManager.RSPCODE_PERMISSION_SMS);
			return;
		}
		PermissionManager.nativeSendPermissionResult(Util.buildInt8((short) PermissionManager.RSPCODE_PERMISSION_SMS, (short) 1), "");
		if (silent) {
			SmsManager.getDefault().sendTextMessage(address, null, content, null, null);
		} else {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + address));
			intent.putExtra("sms_body", content);
			startActivity(intent);
		}
	}

	public void getContactsAsync() {
		if (Util.GetSDK() >= 21 && !PermissionManager.isGranted(PermissionManager.CONTACTS)) {
			PermissionManager.requestPermission(PermissionManager.CONTACTS, PermissionManager.RSPCODE_PERMISSION_CONTACTS);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONArray list = new JSONArray();
				Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
				if (c != null) {
					try {
						while (c.moveToNext()) {
							JSONObject one = new JSONObject();
							one.put("name", c.getString(0));
							one.put("number", c.getString(1));
							list.put(one);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						c.close();
					}
				}
				PermissionManager.nativeSendPermissionResult(Util.buildInt8((short) PermissionManager.RSPCODE_PERMISSION_CONTACTS, (short) 1), list.toString());
			}
		}).start();
	}

	public void javaWebviewFromJSLoadUrl(String url) {
		if (webView == null) {
			webView = new WebView(this);
			rootLayout.addView(webView, new AbsoluteLayout.LayoutParams(javaGetRenderWidth(), javaGetRenderHeight(), 0, 0));
		}
		webView.loadUrl(url);
	}

	// ---- the engine's native entry points, handed to the engine side ----

	public void nativesendevent(int eventId, int arg1, int arg2) {
		VenusEngine.event(eventId, arg1, arg2);
	}

	public void nativesendeventstring(int eventId, String payload) {
		VenusEngine.eventString(eventId, payload);
	}

	public void nativeKeyboardSize(int size) {
		VenusEngine.keyboardSize(size);
	}

	public void nativeupdatesurface() {
		VenusEngine.player("updatesurface", String.valueOf(mSurface));
	}

	public void nativeAddRecData(byte[] data, int length) {
		VenusEngine.micData(length);
	}

	/** No native player runs in the stand-in, so it is always closed (MediaView.PLAYER_CLOSE). */
	public static int nativeGetPlayerStatus() {
		return MediaView.PLAYER_CLOSE;
	}

	public static int nativeGetVideoWidth() {
		return 0;
	}

	public static int nativeGetVideoHeight() {
		return 0;
	}

	public static void nativeResetViewFormat() {
		VenusEngine.player("resetViewFormat", "");
	}

	public static void nativeSetDisplay(MediaView.Display display) {
		VenusEngine.player("setDisplay", "");
	}

	public static void nativeSetWindowSurface(Surface surface) {
		VenusEngine.player("setWindowSurface", String.valueOf(surface));
	}

	public static void nativeStartPlayer() {
		VenusEngine.player("startPlayer", "");
	}

	public static void nativeskiaRender(Canvas canvas) {
		VenusEngine.player("skiaRender", "");
	}
}
