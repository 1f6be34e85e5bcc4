/*
 * Static helpers that ask the Android ActivityManager and PackageManager about running tasks,
 * running services, installed packages and this app's own version data, and derive app ids from
 * package names. Version, uid and meta-data lookups fall back to fixed values such as "N/A", -1 or
 * "" when a lookup fails. getAppid and isSelfAppID both use the MD5Builder hash of a package name,
 * and getAppid falls back to the fixed table in getAppidByFromList when hashing throws. restartApp
 * schedules an alarm and then ends the process, so it never returns to its caller.
 */
package com.chinamobile.ots.util.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import com.chinamobile.ots.OTSDirManager;

import java.security.NoSuchAlgorithmException;
import java.util.List;

public class ComponentUtil
{

	/**
	 * 判断当前顶层Activity是否是指定的Activity
	 */
	public static boolean isTopActivityByClassName(Context context,String shortClassName)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
		List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1000); 
		// The first entry of the task list is taken as the current top task, and its top
		// activity's full class name is compared exactly.
		ComponentName runningTopActivity = runningTaskInfos.get(0).topActivity;
		return shortClassName.equals(runningTopActivity.getClassName());
		
	}
	/**
	 * 判断当前顶层Activity的包名是否是指定的包名
	 */
	public static boolean isTopActivityByPackageName(Context context,String packageName)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
		List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1000); 
		ComponentName runningTopActivity = runningTaskInfos.get(0).topActivity;
		// Uses the same first-task lookup as isTopActivityByClassName, but compares the package
		// name instead of the class name.
		return packageName.equals(runningTopActivity.getPackageName());
	}
	
	
	public static String getTopActivityName(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
		List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1000); 
		ComponentName runningTopActivity = runningTaskInfos.get(0).topActivity;
		return runningTopActivity.getClassName();
	}
	
	
	/**
	 * 判断指定服务是否启动
	 */
	public static boolean isServiceRunning(Context context, String shortServiceName, String shortPackageName)
	{
		boolean runningFlag = false;
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(Integer.MAX_VALUE);
		// Every running service is checked without stopping early, and the result is true if any
		// service matches both the class name and the package name exactly.
		for (RunningServiceInfo runningService: mServiceList)
		{
			if (shortServiceName.equals(runningService.service.getClassName()) && shortPackageName.equals(runningService.service.getPackageName()))
			{
				runningFlag = true;
			}
		}

		return runningFlag;
	}
	
	/** 判断当前APP是否正在运行 */
	@SuppressWarnings("deprecation")
	public static boolean isAPPRunning(Context context, String packageName)
	{
		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> list = am.getRunningTasks(100);
		// Scans up to 100 returned tasks. A task counts if either its top or its base activity
		// belongs to the package, so an app that sits only at the bottom of a task still counts as
		// running.
		for (RunningTaskInfo info : list)
		{
			if (info.topActivity.getPackageName().equals(packageName)
					|| info.baseActivity.getPackageName().equals(packageName))
			{
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}

	/** 判断当前APP是否在前台运行 */
	@SuppressWarnings("deprecation")
	public static boolean isAPPRunningForeground(Context context,
			String packageName)
	{
		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> list = am.getRunningTasks(100);
		for (RunningTaskInfo info : list)
		{
			// Unlike isAPPRunning, only each task's top activity is checked, but every returned
			// task is examined, not just the first.
			if (info.topActivity.getPackageName().equals(packageName))
			{
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}

	/**
	 * 判断某个应用程序是否安装
	 */
	public static boolean isAppInstalled(Context context, String packageName)
	{
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			packageInfo = null;
		}
		return packageInfo != null;
	}
	
	public static String getAPPVersionName(Context context, String appPackageName)
	{
		String versionName = "N/A";
		List<PackageInfo> list = null;
		if (context != null)
		{
			try
			{
				list = context.getPackageManager().getInstalledPackages(0);
			} catch (RuntimeException e)
			{
				return versionName;
			}
			// The match ignores case and the loop does not break, so if several installed packages
			// match, the last one's version wins. With no match or a null context the result stays
			// "N/A".
			for (PackageInfo packageInfo : list)
			{
				// 判断系统安装包中是否有安装包名为输入参数的应用
				if (packageInfo.packageName.equalsIgnoreCase(appPackageName))
				{
					PackageInfo packageInfo2 = null;
					try
					{
						// The matched package is read again with GET_ACTIVITIES to get its
						// versionName. A NameNotFoundException here returns "N/A" at once.
						packageInfo2 = context.getPackageManager()
								.getPackageInfo(packageInfo.packageName, PackageManager.GET_ACTIVITIES);
					} catch (NameNotFoundException e)
					{
						return "N/A";
					}
					if (null != packageInfo2)
					{
						versionName = packageInfo2.versionName;
					}
				}
			}

		}
		return versionName;
	}
	
	/**
	 * 获取本APP版本名
	 * @param context
	 * @return
	 */
	public static String getSelfVersionName(Context context)
	{
		// The fixed OTSDirManager.OTS_VERSION_CODE is returned without a context and also when the
		// running package name differs from the hard-coded one. Only that package reads its real
		// versionName.
		if(context==null)
			return OTSDirManager.OTS_VERSION_CODE;
		String appPackageName = context.getPackageName();
		String versionName = "N/A";
		if(appPackageName.equalsIgnoreCase("com.chinamobile.ots")){
			try
			{
				versionName = context.getPackageManager().getPackageInfo(appPackageName,0).versionName;
			} catch (NameNotFoundException e)
			{
				versionName = "N/A";
			}
		}else{
			versionName = OTSDirManager.OTS_VERSION_CODE;
		}
		return versionName;
	}
	
	/**
	 * 获取本APP版本号
	 * @param context
	 * @return
	 */
	public static int getSelfVersionCode(Context context){
		String appPackageName = context.getPackageName();
		int versionCode = -1;
		try
		{
			versionCode = context.getPackageManager().getPackageInfo(appPackageName,0).versionCode;
		} catch (NameNotFoundException e)
		{
			versionCode = -1;
		}
		return versionCode;
	}
	
	/**
	 * 获取本APP的内部版本号（meta-data中的reVisionCode）
	 * @param context
	 * @return
	 */
	public static String getSelfRevision(Context context){
		String versionCode = "";
		ApplicationInfo appInfo = null;
        try {
        	// If this lookup fails, appInfo stays null and the exception in the second block is
        	// swallowed, so the result stays "". A missing "reVisionCode" key makes
        	// Bundle.getString return null.
        	appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try{
        	versionCode = appInfo.metaData.getString("reVisionCode");
        }catch (Exception e) {}
        return versionCode;
	}
	
	/**
	 * 判断是否是本app的id
	 * @param appid 生成的appid或包名
	 * @return
	 */
	public static boolean isSelfAppID(String appid){
		String selfappid = "";
		try
		{
			selfappid = MD5Builder.getMD5("com.chinamobile.ots");
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		// Empty or null ids, the own package name and its MD5 form all count as this app, each
		// compared ignoring case.
		if(TextUtils.isEmpty(appid)||appid.equalsIgnoreCase("com.chinamobile.ots")||appid.equalsIgnoreCase(selfappid)){
			return true;
		}
		
		return false;
	}
	
	/**
	 * 设定延时重启后杀进程
	 * 
	 * @param context
	 *            上下文
	 * @param activity
	 *            重启后的第一个activity
	 * @param delayTime
	 *            延迟的时长
	 */
	public static void restartApp(Context context,Class activity,long delayTime){
		Intent intent = new Intent(context.getApplicationContext(), activity);
		// The alarm is set before the process is killed, because nothing in this process can run
		// afterwards. It fires at wall-clock time now plus delayTime and launches the given
		// activity.
		PendingIntent restartIntent = PendingIntent.getActivity(context.getApplicationContext(), 123453456, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		//目标：重启应用程序
		AlarmManager mgr = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		//设定重启时的操作：过渡界面应该存在的时长
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delayTime, restartIntent);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	/**
	 * 通过包名获取uid
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static int getUidByPackageName(Context context, String packageName) {
		int uid = -1;
		try { 
			// Returns -1 when the package is not installed.
			uid = context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_ACTIVITIES).uid;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return uid;
	}
	
	/**
	 * 获取应用的appid
	 * @param filename
	 * @return
	 */
	public static String getAppid(String filename){
		String appid = "";
		if(TextUtils.isEmpty(filename)){
			return appid;
		}else if(filename.contains("com.")||filename.contains("net.")||filename.contains(".")){
			try {
				appid = MD5Builder.getMD5(filename);
			} catch (Exception e) {
				appid = getAppidByFromList(filename);
			}
		}else{
			appid = filename;
		}
		return appid;
	}

	public static String getAppidByFromList(String packageName){
		// Four known package names map to fixed ids, and any other name is returned unchanged.
		if(packageName.equals("com.melderio.client")){
			packageName = "49ab1f68e61819b3e458ecf5b778a82d";
		}else if(packageName.equals("net.zdsoft.szxy.android")){
			packageName = "f011f6296c989a39fb75919e33974c9b";
		}else if(packageName.equals("zz.dela.cmcc.traffic")){
			packageName = "92df699b25f813848633c9001b9718d7";
		}else if(packageName.equals("com.example.datiba.servey")){
			packageName = "e0bed2a1ef82797d3d12c7e4ca41076c";
		}
		
		return packageName;
	}
}
