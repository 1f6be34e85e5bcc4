/*
 * Keeps a process-wide list of installed apps that lack the system flag, built from PackageManager
 * into InstalledAppInfo records. Callers get the singleton, call init once with a Context, then
 * call checkInstalledPackage to fill the list before reading it through getAppInfoList or
 * getInstalledAppInfo. clear discards both the list and the singleton.
 */
package com.chinamobile.ots.util.installedpackage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**  
 * 类名: InstalledPackageUtil <br>  
 * 功能: 检查系统已安装非系统应用的应用信息<br>  
 */
public class InstalledPackageUtil {
	private Context context = null;
	private ArrayList appInfoList = null;
	private static InstalledPackageUtil sInstance;
	private boolean initialized = false;
	
	private InstalledPackageUtil()
	{
		
	}
	
	/**
	 * Only the first call stores the context; later calls return the singleton unchanged until
	 * clear resets the initialised flag.
	 */
	public InstalledPackageUtil init(Context context){
		if(initialized)
			return getInstance();
		
		this.context = context;
		appInfoList = new ArrayList();
	    initialized = true;
	    return getInstance();
	}
	
	public static InstalledPackageUtil getInstance()
	{
		if (sInstance == null) {
			synchronized (InstalledPackageUtil.class) {
				if (sInstance == null) {
					sInstance = new InstalledPackageUtil();
				}
			}
		}
		return sInstance;
	}
	/**
	 * 
	 * getAppInfoList:获取所有已安装的非系统应用的信息
	 */
	public ArrayList getAppInfoList(){
		return appInfoList;
	}
	
	/**
	 * 
	 * checkInstalledPackage:检查所有手机中非系统应用的信息
	 */
	public synchronized void checkInstalledPackage(){
		if(appInfoList == null){
			appInfoList = new ArrayList();
		}
		else{
			appInfoList.clear();
		}
		// The context set by init is required here; without init it is null.
		PackageManager pm = context.getPackageManager();
		List packageList = context.getPackageManager().getInstalledPackages(0);
		for(int i = 0; i < packageList.size(); i++){
			PackageInfo packageInfo = (PackageInfo) packageList.get(i);
			InstalledAppInfo appInfo = new InstalledAppInfo();
			appInfo.appName = packageInfo.applicationInfo.loadLabel(pm).toString();
			appInfo.packageName =packageInfo.packageName;
			appInfo.versionName = packageInfo.versionName;
			appInfo.versionCode = packageInfo.versionCode;
			appInfo.appIcon = packageInfo.applicationInfo.loadIcon(pm);
			// Label and icon are loaded for every package, but a record is kept only when the
			// FLAG_SYSTEM bit is clear.
			if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
			{
				if(appInfoList == null){
					appInfoList = new ArrayList();
				}
					appInfoList.add(appInfo);
			}
		}
	}
	
	/**
	 * 
	 * getInstalledAppInfo:根据包名检查指定包的信息
	 *
	 * @param packageName
	 * @return 匹配的应用信息，未找到时返回null
	 */
	public InstalledAppInfo getInstalledAppInfo(String packageName){
		// Linear scan by exact package name; returns null before any check, after clear, or when
		// no non-system app matches.
		if(appInfoList != null && !appInfoList.isEmpty()){
			Iterator iter = appInfoList.iterator();
			while(iter.hasNext())
			{
				InstalledAppInfo appInfo = (InstalledAppInfo) iter.next();
				if(appInfo.packageName.equals(packageName))
				{
					return appInfo;
				}
			}
		}
	   return null;
		
	}
	
	
	public void clear(){
		if(appInfoList != null){
			appInfoList.clear();
			appInfoList = null;
		}
		initialized = false;
		// The next getInstance builds a new object, which needs init again before
		// checkInstalledPackage.
		sInstance = null;
	}
	

}
