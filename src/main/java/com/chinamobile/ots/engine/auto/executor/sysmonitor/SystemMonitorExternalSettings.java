/*
 * Process-wide mutable monitoring and capture settings held in static fields with no
 * synchronization. The stop flag is private and is read and written only through GetisFinsh and
 * setFinsh.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemMonitorExternalSettings {

	/**
	 * 静默监控
	 */
	public static List monitor_parkage; // 用户选择想监控的进程名
	public static int time=30;
	public static int monitor_interval=1;
	public static int monitor_frequencytv=3;//数据存储频率（3表示3s）
	public static int monitor_consumenum=5;
	public static Map monitor_parkage_map=new  HashMap();//存储进程名和包名的map
	public static boolean isvillage=true;//是否是卡顿次数
	public static boolean isdischarge=true;// 时间单点消耗
	public static boolean isconsum=true;//系统消耗
	public static boolean isitemconsum=true;// 时间单点消耗
	
	public static boolean isZhuaBao=false;// 抓包开关
	
	public static boolean isboot=false;// 开启开机静默监控
	
	public static String externalIP="";//配置本机的公网IP


	/**
	 * Starts true; only setFinsh changes it.
	 */
	private static boolean isFinsh=true;//监控停止标识位
	
	public static boolean GetisFinsh()
	{
		return isFinsh;
	}
	
	public static void setFinsh(boolean stu)
	{
		isFinsh=stu;
	}

    
}
