/*
 * Bridges named actions from the Lua layer to Android services for the running activity. execute
 * matches the action string and unpacks its JSON arguments, then either returns a string result at
 * once or starts work whose answer arrives later. Date and time pickers answer through the static
 * m_Handler to the callback id saved by setDateOrTimeListen, so that action has to come first. The
 * system timer and the location lookup answer as events sent into the engine through
 * VenusActivity, not as call results. Shared state sits in statics (the singleton, the saved
 * callback id, the permission method name) and in instance fields for the timer message and the
 * location client.
 */
package com.elmerex.video.luatojava;

import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.PermissionManager;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.appupdate.AppUpdateObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils extends LuaContent {
	
	
	private static final String ACTION_GETLOCFROMBAIDULOCSDK = "getLocFromBaiduLocSDK";

	/**
	 * Captured once in the constructor from VenusActivity.appActivity, so it holds whatever that
	 * field held when the singleton was first built.
	 */
	public Context mContext = null;

	private static Utils instance = null;
	/**
	 * Ordering codes for getLocFromBaiduLocSDK, which maps each one to GPS on/off and a priority
	 * on the location options.
	 */
	private static final int UNUSE_GPS = 0;	
	private static final int NETWORK_FIRSRT = 1;
	private static final int GPS_FIRST = 2;

	/**
	 * Lazily builds the single instance on first call; every later call returns that same object
	 * and context.
	 */
	public static Utils getInstance() {
        if (instance == null)
        	instance = new Utils();
        return instance;
    }
	

	// Public events
    private static final String ACTION_SetDateOrTimeListen = "setDateOrTimeListen";
	private static final String ACTION_GetDate = "getDate";
	private static final String ACTION_GetTime = "getTime";
	private static final String ACTION_GetStorageSize = "getStorageSize";
	private static final String ACTION_AppRecommend = "appRecommend";
	private static final String ACTION_EXISTS = "exists";
	private static final String ACTION_AddStatusBar = "addStatusBar";
	private static final String ACTION_ClearStatusBar = "clearStatusBar";
	private static final String ACTION_GetRealScreenWidth = "getRealScreenWidth";
	private static final String ACTION_GetRealScreenHeight = "getRealScreenHeight";
	private static final String ACTION_AppUpdate = "appUpdate";
	private static final String ACTION_GetIpAddressCity = "getIpAddressCity";
	private static final String ACTION_ClearNotificationById = "clearNotificationById";
	private static final String ACTION_ClearAllNotification = "clearAllNotification";
	private static final String ACTION_GetRealUserAgent = "getRealUserAgent";
	private static final String ACTION_SetNightModeToEngine = "setNightModeToEngine";
	private static final String ACTION_StartSystemTimer = "startSystemTimer";
	private static final String ACTION_wrpWebviewFromJs = "wrpWebviewFromJs";
	private static final String ACTION_REQUESTANDROIDPERMISSION = "requsetAndroidPermission";
	
	/**
	 * Holds the method name sent with the latest permission request and is passed back with the
	 * result; each new request overwrites it.
	 */
	public static String mRequsetAndroidPermissionMethod = "";

	/**
	 * The only callback slot for picker results: null means date and time picks are dropped, and
	 * each new setDateOrTimeListen call replaces the previous id.
	 */
	public static String Utils_Loading = null;

	
	// Message types handled by m_Handler
    public static final int Imessage_id = 257;
    public static final int Imessage_BDLoc = 258;
    public static final int Imessage_SystemTimer = 259;
	
    /**
     * Read when the runnable fires, not when it is scheduled, so the last startSystemTimer call
     * decides which value is sent.
     */
    private int mSystemTimerMsg;

    
    private TimerTask task;
    private final Timer timer = new Timer();
    
    /**
     * A no-argument Handler binds to the looper of the thread that builds Utils, so the timer
     * runnable runs on that thread.
     */
    Handler handler = new Handler(); 

	public Utils() 
	{
		// Assign the activity
		mContext = VenusActivity.appActivity;
	}
	
	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		LuaResult.Status status = LuaResult.Status.OK;
		String result = "";
		LuaResult ret = null;

		Log.d("abc", "[Utils]...action ="+action+"...callbackId=="+callbackId);

		try
		{

			if ( action.equals(ACTION_SetDateOrTimeListen) )
			{
				// Registering the listener only stores the id; this call itself answers OK with an
				// empty string, and picker results arrive later through m_Handler.
				Utils_Loading = callbackId;
			}
			else if ( action.equals(ACTION_GetDate) )
			{
				getDate();
			}
			else if ( action.equals(ACTION_GetTime) )
			{
				getTime();
			}
			else if ( action.equals(ACTION_GetStorageSize) )
			{
				// Argument 0 is the path and argument 1 the type (0 for free space, anything else
				// for total); the size in MiB is returned as text, for example "1024".
				result = String.valueOf(getStorageSize(args.getString(0),args.getInt(1)));				
			}
			else if ( action.equals(ACTION_AppRecommend) )
			{
				appRecommend(args.getString(0));
			}
			else if ( action.equals(ACTION_EXISTS) )
			{
				result = isWXAppInstalledAndSupported();
				
				Log.d("abc", "result ==ACTION_EXISTS="+result);
			}
			else if ( action.equals(ACTION_AddStatusBar) )
			{
				Log.d("abc", "action ==ACTION_AddStatusBar=");
				addStatusBar();
				// ret is still null here, so these early returns hand the caller null rather than
				// an OK result.
				return ret;
			}
			else if ( action.equals(ACTION_ClearStatusBar) )
			{
				Log.d("abc", "action ==ACTION_ClearStatusBar=");
				clearStatusBar();
				return ret;
			}
			else if ( action.equals(ACTION_GetRealScreenWidth) )
			{
				Log.d("abc", "action ==ACTION_GetRealScreenWidth=");
				result = String.valueOf(getRealScreenWidth());
				Log.d("abc", "action ==ACTION_GetRealScreenWidth="+"result="+result);
			}
			else if ( action.equals(ACTION_GetRealScreenHeight) )
			{
				Log.d("abc", "action ==ACTION_GetRealScreenHeight=");
				result = String.valueOf(getRealScreenHeight());
				Log.d("abc", "action ==ACTION_GetRealScreenHeight="+"result="+result);
			}
			else if ( action.equals(ACTION_AppUpdate) )
			{
				Log.d("abc", "action ==ACTION_AppUpdate=");
				appUpdate(args.getString(0));
				return ret;
			}
			else if ( action.equals(ACTION_GetIpAddressCity) )
			{
				Log.d("abc", "action ==ACTION_GetIpAddressCity=");
				result = getIpAddressCity();
				Log.d("abc", "action ==ACTION_GetIpAddressCity="+"result="+result);
			}
			else if ( action.equals(ACTION_GETLOCFROMBAIDULOCSDK) )
			{
				// Always asks with the no-GPS ordering; the answer is sent later as an engine
				// event, and this call returns OK with an empty string.
				getLocFromBaiduLocSDK(UNUSE_GPS);
			}
			else if ( action.equals(ACTION_ClearNotificationById) )
			{
				Log.d("abc", "action ==ACTION_ClearNotificationById=");

				// The id arrives as a string; a non-numeric value throws NumberFormatException,
				// which the JSONException handler does not catch.
				int notifyId = Integer.parseInt(args.getString(0));
				clearNotificationById(notifyId);
			}
			else if ( action.equals(ACTION_ClearAllNotification) )
			{
				Log.d("abc", "action ==ACTION_ClearAllNotification=");

				clearAllNotification();
			}
			else if ( action.equals(ACTION_GetRealUserAgent) )
			{
				Log.d("abc", "action ==ACTION_GetRealUserAgent=");

				result = getRealUserAgent();
				Log.d("abc", "action ==ACTION_GetRealUserAgent="+"=ua="+"result="+result);

			}
			else if ( action.equals(ACTION_SetNightModeToEngine) )
			{
				Log.d("abc", "action ==ACTION_SetNightModeToEngine=");
				
				int inightmode = args.getInt(0);
				setNightModeToEngine(inightmode);
				return ret;
			}
			else if ( action.equals(ACTION_StartSystemTimer) )
			{
				Log.d("abc", "action ==ACTION_StartSystemTimer=");
				
				// Both values arrive as strings: argument 0 is the value later sent to the engine
				// and argument 1 the delay in seconds.
				int msg = Integer.parseInt(args.getString(0));

				int time = Integer.parseInt(args.getString(1));

				startSystemTimer(msg,time);
				return ret;
			}
			else if ( action.equals(ACTION_wrpWebviewFromJs) )
			{
				Log.d("abc", "action ==ACTION_wrpWebviewFromJs="+args.getString(0));
				VenusActivity.getInstance().javaWebviewFromJSLoadUrl(args.getString(0));
				return ret;
			}
			
			else if ( action.equals(ACTION_REQUESTANDROIDPERMISSION) )
			{
				
				int mPermission=args.getInt(0);
				mRequsetAndroidPermissionMethod = args.getString(1);
				// Only code 6 is handled; any other code does nothing, yet the call still returns
				// OK with an empty result.
				switch (mPermission) {
				case 6:
				{
					// On SDK 21 or higher without the permission, a marker is saved in the
					// activity's preferences and then a request is made, so the result comes back
					// later; otherwise the result is reported straight away with the saved method
					// name.
					if ( (Util.GetSDK() >= 21) && (!PermissionManager.isGranted(PermissionManager.STORAGE)) )
					{
						SharedPreferences.Editor editor = VenusActivity.getInstance().mSharePrefs.edit();
						editor.putInt("paperExternStoragePermission", PermissionManager.RSPCODE_PERMISSION_FILECOPY_STORAGE);
				        editor.commit();
						
						PermissionManager.requestPermission(PermissionManager.STORAGE, PermissionManager.RSPCODE_PERMISSION_STORAGE);
					}
					else
					{
						PermissionManager.nativeSendPermissionResult(Util.buildInt8((short) PermissionManager.RSPCODE_PERMISSION_STORAGE, (short) 1), mRequsetAndroidPermissionMethod);	
					}
				}
					break;
				default:
					break;
				}
			}

			else
			{
				// The action is not what we want to use, so return the correct status
				return new LuaResult(LuaResult.Status.INVALID_ACTION);
			}
			
			// Reached by every handled action that did not return early; result stays empty for
			// actions with nothing to report.
			ret = new LuaResult(status, result);
		}
		catch(JSONException e)
		{
			ret = new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
                
		return ret;
	}
	
	// Sends the timer event to the engine after the given number of seconds
	private void startSystemTimer(int msg,int time) {
		
		Log.d("abc", "msg==startSystemTimer="+msg);
		Log.d("abc", "time==startSystemTimer="+time);
		
		mSystemTimerMsg = msg;

		mSystemTimerMsg = msg;
		
        // Removing the pending runnable first leaves at most one timer waiting, so a second call
        // restarts the countdown; time is in seconds, so 3 becomes a 3000 ms delay.
        handler.removeCallbacks(runnable); 
        handler.postDelayed(runnable, time*1000);

	}
	
	/**
	 * Fires once per scheduling and sends the current mSystemTimerMsg to the engine only when the
	 * activity instance exists.
	 */
	Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // handler自带方法实现定时器
            Log.d("abc", "[Utils]...Imessage_SystemTimer =="+Imessage_SystemTimer);	
            if(VenusActivity.getInstance() != null)
            {
            	Log.d("abc", "[Utils]...Imessage_SystemTimer ="+"VenusActivity.getInstance() != null=");	                	
            	VenusActivity.getInstance().nativesendevent(280, 8, mSystemTimerMsg);
            }
        }
    };		


	
	private void setNightModeToEngine(int inightmode) {
		// commit writes the value before returning, so a reader that runs right after this call
		// sees the new mode.
		SharedPreferences preferences1 = VenusActivity.appActivity.getSharedPreferences("henewsMode", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = preferences1.edit();
        editor1.putInt("henesNightMode",inightmode);
        editor1.commit();  
	}

	private String getRealUserAgent()
	{
        // A throwaway WebView is built only to read the platform's default user agent string from
        // its settings.
        WebView web = new WebView(VenusActivity.appActivity);
        web.layout(0, 0, 0, 0);// 新建view的大小，这里无论怎么设置都是0，因为在后台显示
        WebSettings ws = web.getSettings(); // 获得默认的WebSettings对象
        String ua = ws.getUserAgentString();
        Log.d("abc", "userAgent==@@@="+ua);
        return ua;
	}
	
	// Shows a date picker and reports the chosen date
	private void getDate() {

		Log.d("abc", "[Utils]...getDate");
		
		final Calendar dateAndTime;
		dateAndTime = Calendar.getInstance(Locale.CHINA);

		DateFormat dataFormat = DateFormat.getDateTimeInstance();

		// The picked date is also written into dateAndTime, but only the built string is posted to
		// m_Handler, which sends it to the saved callback.
		DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener()
		{

			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				dateAndTime.set(Calendar.YEAR, year);
				dateAndTime.set(Calendar.MONTH, monthOfYear);
				dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// monthOfYear is zero-based as the picker gives it and is used unchanged, so the
				// first month appears as 0 in the string.
				String strDate = year+"-"+monthOfYear+"-"+dayOfMonth;

            	Message msg = m_Handler.obtainMessage();
            	msg.what = Imessage_id;
            	msg.obj = strDate;
             	m_Handler.sendMessage(msg);
			}
		};
		// The dialog opens on today's date in the China locale calendar and needs mContext to be
		// an activity for show to work.
		new DatePickerDialog(mContext, d,
				dateAndTime.get(Calendar.YEAR), dateAndTime
						.get(Calendar.MONTH), dateAndTime
						.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	private void getTime() {

		Log.d("abc", "[Utils]...getTime");

		final Calendar dateAndTime;
		dateAndTime = Calendar.getInstance(Locale.CHINA);
		
		DateFormat dataFormat = DateFormat.getDateTimeInstance();

		TimePickerDialog.OnTimeSetListener t = new TimePickerDialog.OnTimeSetListener()
		{

			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				dateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
				dateAndTime.set(Calendar.MINUTE, minute);
				// Fields are not zero-padded, so 9 hours 5 minutes becomes "9:5"; the value goes
				// through the same handler path as the date.
				String strDate = hourOfDay+":"+minute;
				
            	Message msg = m_Handler.obtainMessage();
            	msg.what = Imessage_id;
            	msg.obj = strDate;
             	m_Handler.sendMessage(msg);
			}
		};
		// The final true selects 24-hour mode, so hourOfDay ranges from 0 to 23.
		new TimePickerDialog(mContext, t,
				dateAndTime.get(Calendar.HOUR_OF_DAY), dateAndTime.get(Calendar.MINUTE), true).show();
		
		

	}
	

	public static int getStorageSize(String path,int needType){
	    long blockSize = 0;
	    long availableBlock = 0;
	    long totalBlock =0;
	    int availablesize = 0;
	    int allsize = 0;
	    
	    File pPath = new File(path);
	    // A path that does not exist gives 0, which the caller cannot tell apart from a full
	    // volume.
	    if(!pPath.exists())
	        return 0;
	    
	    StatFs statFs = new StatFs(pPath.getPath());

        blockSize = statFs.getBlockSize();
        
        if (needType == 0) {
        	availableBlock = statFs.getAvailableBlocks();
        	// Free blocks times block size, turned into MiB and cast to int; for example 262144
        	// blocks of 4096 bytes give 1073741824 bytes, or 1024.
        	availablesize = (int)(availableBlock * blockSize / 1024 / 1024);
        	
        	Log.d("abc","getStorageSize path: "+path+", availablesize: "+availablesize);
        	
        	return availablesize;
		} else {
			// Any needType other than 0 gives the total capacity in MiB, worked out in the same
			// way.
			totalBlock = statFs.getBlockCount();
			allsize = (int)(totalBlock * blockSize / 1024 / 1024);
			
        	Log.d("abc","getStorageSize path: "+path+", allsize: "+allsize);
        	
        	return allsize;
		}
	}


	
	private void addStatusBar() {
		Log.d("abc", "[Utils]......addStatusBar==");
		
		// Leaving fullscreen brings the status bar back; the view is then resized to the current
		// render width and height at the origin so it matches the new window.
		VenusActivity.appActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		VenusActivity.getInstance().mRealityHaveStatusBar = true;
		VenusActivity.getInstance().venusView.setLayoutParams(new AbsoluteLayout.LayoutParams(VenusActivity.getInstance().javaGetRenderWidth(), VenusActivity.getInstance().javaGetRenderHeight(), 0, 0));

	}
	
	private void clearStatusBar() {
		Log.d("abc", "[Utils]......clearStatusBar==");

		// Mirror of addStatusBar: it goes fullscreen, clears the flag and gives the view the
		// render size again.
		VenusActivity.appActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);         
		VenusActivity.getInstance().mRealityHaveStatusBar = false;
		VenusActivity.getInstance().venusView.setLayoutParams(new AbsoluteLayout.LayoutParams(VenusActivity.getInstance().javaGetRenderWidth(), VenusActivity.getInstance().javaGetRenderHeight(), 0, 0));
	}
	
	private int getRealScreenWidth() {
		// Reports the activity's render width, not a value read from the display.
		int width = VenusActivity.getInstance().javaGetRenderWidth();
		Log.d("abc", "[Utils]......getRealScreenWidth="+"width="+width);

		return width;
	}
	
	private int getRealScreenHeight() {
		int height = VenusActivity.getInstance().javaGetRenderHeight();
		Log.d("abc", "[Utils]......getRealScreenHeight="+"height="+height);

		return height;
	}
	
    private String isWXAppInstalledAndSupported() {
        
    	Log.d("abc", "isWXAppInstalledAndSupported===");

        String id = "com.tencent.mm";
    	
        String appInfo = "";
        
        List<PackageInfo> packages = VenusActivity.appActivity.getPackageManager().getInstalledPackages(0);
    	
        Log.d("abc", "[getInstalledAppInfoById] id ="+ id);
        
        int size = packages.size();
        // Scans every installed package for an exact match with id; the answer is the string
        // "true" or "false", not a boolean.
        for(int i = 0;i < size;++i)
        {
        	PackageInfo bundleInfo = packages.get(i);
        	
        	if(bundleInfo.packageName.equals(id))
        	{
        		appInfo = bundleInfo.packageName;
        	}
        }   	
        
        Log.d("abc", "[getInstalledAppInfoById] appInfo"+appInfo);

        if(!appInfo.equals("")) 
        {
        	Log.d("abc", "appInfo==not=equals=kong==");
            return "true";
        }
        else 
        {
            return "false";
        }
    }
    
	private void appRecommend(String url) {
		Log.d("abc", "[Utils]...appRecommend..."+"url=="+url);

		// Hands the URL to whatever activity handles VIEW for it; if none does, startActivity
		// throws ActivityNotFoundException, which leaves execute.
		Uri content_url = Uri.parse(url);   
		Intent intent = new Intent();   
		intent.setAction("android.intent.action.VIEW");    
		intent.setData(content_url);  
		VenusActivity.appActivity.startActivity(intent);
	}
	
	private void appUpdate(String url) {
		Log.d("abc", "[Utils]......appUpdate="+"url="+url);		
		// Only passes the URL on; download and install are left to AppUpdateObserver.
		AppUpdateObserver.getInstance().startAppUpdate(url);
	}
	
	
	// the address of the IP-to-city service is a setting: "ipCityUrl" in the "videoSettings" preferences
	public static final String IP_CITY_URL_SETTING = "ipCityUrl";

	// the lookup is network I/O, so it runs on its own thread; the answer is still the call's result
	private String getIpAddressCity()
	{
		// A one-element array lets the worker thread hand its result back, since the anonymous
		// class can only capture final locals.
		final String[] city = { "" };
		Thread lookup = new Thread(new Runnable() {
			public void run() {
				city[0] = lookUpIpAddressCity();
			}
		});
		lookup.start();
		try {
			// join blocks the caller until the lookup ends; if interrupted, whatever city[0] holds
			// then is returned, usually the empty string.
			lookup.join();
		} catch (InterruptedException e) {
			Log.d("abc", "getIpAddress interrupted");
		}
		return city[0];
	}

	private String lookUpIpAddressCity()
	{
		String returnvalue = "";
        
        // The saved setting wins; the built-in default is used only when no value is stored under
        // that key.
        String urlString = mContext.getSharedPreferences("videoSettings", Context.MODE_PRIVATE)
        		.getString(IP_CITY_URL_SETTING, "http://api.map.baidu.com/location/ip?ak=YOUR_BAIDU_AK");

        // Log the URL without the access key
        Log.d("abc", "urlString=getIpAddress=="+(urlString.indexOf('?') < 0 ? urlString : urlString.substring(0, urlString.indexOf('?'))));
        
        HttpClient client = new DefaultHttpClient();
        
        HttpGet get = new HttpGet(urlString);
        
        String resultString;
        try 
        {
        	// Execute HTTP Get Request
        	HttpResponse response = client.execute(get);
        	HttpEntity entity = response.getEntity();
        	
        	// 阅读内容
        	BufferedReader buffReader = new BufferedReader(new InputStreamReader(entity.getContent()));
        	StringBuffer strBuff = new StringBuffer();
        	String result = null;
        	
        	// Lines are joined without separators, which is fine for JSON since newlines between
        	// tokens are not needed.
        	while ((result = buffReader.readLine()) != null) 
        	{
        		strBuff.append(result);
        	}
        	
        	resultString = strBuff.toString();
        	Log.d("abc", "resultString==getIpAddress="+resultString);

        	if( (resultString != null) && (resultString.length() > 0) )
            {
            	JSONObject jsonobject = new JSONObject(resultString);

            	// status 0 means success
            	int result_status = jsonobject.optInt("status");

            	if(result_status == 0)
            	{
            		// The city is read from content.address_detail.city
            		String address = jsonobject.optString("content");
            		
            		// content is read as text and parsed again; if it is missing, optString gives
            		// "", the parse throws and the catch below leaves the result empty.
            		JSONObject js = new JSONObject(address);
            		String add = js.optString("address_detail");
                    
                    Log.d("abc", "add==getIpAddress="+add);

            		// A missing address_detail leaves the result empty; when it is present, the
            		// city field becomes the result, or "" if that field is absent.
            		if( (add != null) && (add.length() > 0) )
            		{
            			JSONObject jsonobject_add = new JSONObject(add);
            			String address_add = jsonobject_add.optString("city");
            			returnvalue = address_add;
            			Log.d("abc", "returnvalue=222=getIpAddress="+returnvalue);
            		}
            	}
            	
        		Log.d("abc", "returnvalue==getIpAddress="+returnvalue);
            }
        } 
        catch (Exception ex) 
        {
        	// Network, stream and JSON failures all end up here, so the lookup answers with an
        	// empty string instead of throwing.
        	Log.d("abc", "error:"+ex.getMessage());
        }
        return returnvalue;
	}
	

    private BDLocationListener listener = null;
    private LocationClient mLocClient = null;

	private void getLocFromBaiduLocSDK(int iOrder) {
		
		// A new client is built only when none exists or the last one has stopped, so a call made
		// while a lookup is running is ignored.
		if(mLocClient == null || !mLocClient.isStarted()){
		    
			LocationClientOption option = new LocationClientOption();
			option.setCoorType("bd09ll");
		    option.disableCache(true);
		    option.setAddrType("all");

		    // An unknown order code skips the switch and leaves GPS and priority at the option
		    // object's defaults.
		    switch (iOrder) {
			case NETWORK_FIRSRT:
				option.setOpenGps(true);
				option.setPriority(2);
				break;
			case GPS_FIRST:
				option.setOpenGps(true);
				option.setPriority(1);
				break;
			case UNUSE_GPS:
				option.setOpenGps(false);
				option.setPriority(2);
				break;
			default:
				break;
			}
	        
	        listener = new BDLocationListener() {
				
				public void onReceivePoi(BDLocation location) {
					
				}
				
				// One-shot listener: the first non-null fix is sent as "city;province", for
				// example "A;B", after which it unregisters and stops the client; a null city or
				// province shows up as "null".
				public void onReceiveLocation(BDLocation location) {
                    Log.d("abc", "BaiduLoc==onReceiveLocation");		

					if (location != null) 
					{
	                    StringBuffer data = new StringBuffer();
	                    data.append(location.getCity()).append(";").append(location.getProvince());					
	                    
	                    Log.d("abc", "BaiduLoc=data=toString()="+data.toString());
	                    
	                    VenusActivity.getInstance().nativesendeventstring(11, data.toString());
	                    
                    	mLocClient.unRegisterLocationListener(listener);
                    	mLocClient.stop();
					}
				}
			};
	        
		    // The application context keeps the client from holding on to the activity; the
		    // listener is registered and the options set before start, and requestLocation then
		    // asks for a fix.
		    mLocClient = new LocationClient(mContext.getApplicationContext());
		    mLocClient.registerLocationListener(listener);
		    mLocClient.setLocOption(option);
		    mLocClient.start();		    
		    mLocClient.requestLocation();
		}
	}
	
	/**
	 * A static handler shared by every picker; it sends a result only while a callback id is
	 * registered.
	 */
	public static Handler m_Handler = new Handler() 
	{
        public void handleMessage(Message msg) 
        {
        	Log.d("abc", "[Utils]...msg.what =="+msg.what);
            switch (msg.what) 
            { 
                // msg.obj, the date or time string, is wrapped as an OK LuaResult and sent as JSON
                // to the saved callback.
                case Imessage_id: 
                    if (Utils_Loading != null) 
                    {
    					Log.d("abc", "[Utils]...Utils_Loading =="+Utils_Loading);
    					
                    	LuaManager.getInstance().nativeAsyncRet(Utils_Loading, 
                    											new LuaResult(LuaResult.Status.OK, String.valueOf(msg.obj)).getJSONString());  
                    }
                  break;
                // Sends msg.arg1 as the engine timer event, the same event the runnable sends.
                case Imessage_SystemTimer: 
                	Log.d("abc", "[Utils]...Imessage_SystemTimer =msg.arg1="+msg.arg1);	
                    if(VenusActivity.getInstance() != null)
                    {
                    	Log.d("abc", "[Utils]...Imessage_SystemTimer ="+"VenusActivity.getInstance() != null=");	                	
                    	//发送事件到引擎
                   	 	VenusActivity.getInstance().nativesendevent(280, 8, msg.arg1);
                    }
                  break;
            } 
        } 
    }; 
    
    private void clearNotificationById(int notifyId)
	{
    	Log.d("abc", "[Utils]......clearNotificationById="+"id="+notifyId);		
    	NotificationManager nm = (NotificationManager)(mContext.getSystemService(Context.NOTIFICATION_SERVICE));
		// cancel removes only the notification posted with this id and no tag; an unknown id has
		// no effect.
		nm.cancel(notifyId);
	}

    private void clearAllNotification()
	{
    	Log.d("abc", "[Utils]......clearAllNotification="+"id=");		
    	NotificationManager nm = (NotificationManager)(mContext.getSystemService(Context.NOTIFICATION_SERVICE));
		nm.cancelAll();
	}

	/**
	 * Every action is reported as asynchronous, whether it returns a result directly or not.
	 */
	@Override
	public boolean isSynch(String action) {
		return false;
	}
}
