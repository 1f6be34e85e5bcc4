/*
 * Gathers device facts for reporting: storage sizes through StatFs, RAM from ActivityManager and
 * /proc/meminfo, CPU and kernel details from files under /proc and /sys, build and radio
 * properties read by reflection, identifiers, battery level, MAC addresses and a root check. Every
 * method is static and keeps no state, so each call reads the system afresh and values can differ
 * between calls. Many failures are caught and turned into a fallback such as "N/A", an empty
 * string, 0 or false instead of being thrown. getOccupyRAMMemory is the one method built on
 * others, subtracting getAvailRAMMemory from getTotalRAMMemory.
 */
package com.chinamobile.ots.util.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 设备信息工具类
 */
public class DeviceInfoUtil {
	
	public static final String DEVICE_TYPE = "MOBILE_ANDROID";

	/**
	 * 获取指定路径所在磁盘的可用空间
	 */
	public static long getAvailMemory(Context context, String code) {
		StatFs statf = new StatFs(code);
		// The block size is cast to long before multiplying so large volumes do not overflow int,
		// e.g. 4096-byte blocks times 1,000,000 blocks is 4,096,000,000 bytes, past int range;
		// available blocks are those usable by ordinary apps.
		return ((long) statf.getBlockSize() * statf.getAvailableBlocks());
	}

	/**
	 * 获取磁盘总空间 <code>getTotalMemory(Context context, String code)</code>
	 */
	public static long getTotalMemory(Context context, String code) {
		StatFs statf = new StatFs(code);
		// Total capacity is block size times block count, with the same long cast as
		// getAvailMemory.
		return ((long) statf.getBlockSize() * statf.getBlockCount());
	}

	/**
	 * 获取磁盘剩余空间
	 */
	public static long getFreeMemory(Context context, String code) {
		StatFs statf = new StatFs(code);
		// Free blocks include blocks reserved for the system, so this can exceed getAvailMemory
		// for the same path.
		return ((long) statf.getBlockSize() * statf.getFreeBlocks());
	}

	/**
	 * 获取系统可用RAM
	 */
	public static long getAvailRAMMemory(Context context) {
		// availMem is in bytes, the same unit getTotalRAMMemory returns, which getOccupyRAMMemory
		// relies on when subtracting.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * 获取系统总RAM
	 */
	public static long getTotalRAMMemory() {
		long total = 0;
		String path = "/proc/meminfo";
		String content = null;
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(path);
			br = new BufferedReader(fr, 8192);
			String[] arrayOfString;
			// Only the first line is read; on /proc/meminfo it has the form "MemTotal:   2048000
			// kB", which the whitespace split turns into ["MemTotal:", "2048000", "kB"], so index
			// 1 holds the number.
			content = br.readLine();
			arrayOfString = content.split("\\s+");
			for (String num : arrayOfString) {
			}
			// 第一行的数值单位为kB，换算为字节
			total = Long.valueOf(arrayOfString[1]);
			// Shifting left by 10 multiplies by 1024, e.g. 2048000 becomes 2097152000.
			total = total << 10;
			br.close();
		} catch (IOException e) {
			// On a read failure total is still 0.
			return total;
		}
		return total;
	}

	/**
	 * 获取已占用的RAM
	 */
	public static long getOccupyRAMMemory(Context context) {
		long occupyMemory;
		long totalMemory = getTotalRAMMemory();
		long availMemory = getAvailRAMMemory(context);
		// If the meminfo read fails the total is 0 and this difference comes out negative.
		occupyMemory = totalMemory - availMemory;

		return occupyMemory;
	}

	/**
	 * 获取当前CPU频率
	 */
	public static String getCurCpuFreq() {
		String result = "N/A";
		try {
			// Reads only core cpu0's current frequency as the kernel reports it; its trimmed first
			// line is returned, and "N/A" is kept when the file cannot be opened or read.
			FileReader fr = new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			result = text.trim();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取CPU名称
	 */
	public static String getCpuName() {
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			// Only the first line of /proc/cpuinfo is used; splitting at the first colon plus
			// following whitespace with a limit of 2 keeps later colons in the value, e.g.
			// "Processor\t: ARMv7 rev 1" gives "ARMv7 rev 1".
			String text = br.readLine();
			String[] array = text.split(":\\s+", 2);
			for (int i = 0; i < array.length; i++) {
			}
			return array[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// null is returned when the file cannot be opened or read.
		return null;
	}

	/**
	 * 获取屏幕分辨率
	 */
	public static String getResolution(Context context) {
		DisplayMetrics dm = null;
		String scr = "";
		try {
			// Any exception while reaching the application resources leaves dm null, and the
			// method then returns the empty string.
			Context appContext = context.getApplicationContext();
			Resources rs = appContext.getResources();
			dm = rs.getDisplayMetrics();
		} catch (Exception e) {
		}
		if (dm != null) {
			int w = dm.widthPixels;
			int h = dm.heightPixels;
			// Width comes first, joined by "*", e.g. "1080*1920".
			scr = new StringBuilder().append(w).append("*").append(h)
					.toString();
		}
		return scr;
	}

	/**
	 * 
	 * 获得漫游数据信息
	 */
	public static String getRoamingInfo(Context context) {
		String roaming;
		TelephonyManager tManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Callers get one of two fixed display labels rather than a boolean.
		if (tManager.isNetworkRoaming()) {
			roaming = "正在漫游";
		} else {
			roaming = "无漫游";
		}
		return roaming;
	}

	/**
	 * 获取Android系统版本名称(如：2.3.3 或 4.1.2)
	 */
	public static String getOSVersionName() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 根据/proc/version文件读取Android操作系统版本信息
	 */
	public static String getOSSystemVersion() {
		String osVersionResult = "";
		String str = "";
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String cmd = "cat /proc/version";
		try {
			// The command's output lines are concatenated without separators; any exception leaves
			// str empty.
			process = runtime.exec(cmd);
			is = process.getInputStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr, 8 * 1024);
			while ((osVersionResult = br.readLine()) != null) {
				str += osVersionResult;
			}
		} catch (Exception e) {
		}
		if (str != "") {
			int start = str.indexOf("version ");
			// Keeps everything after the first "version ", e.g. "Linux version 3.4.0 #1 SMP"
			// becomes "3.4.0 #1 SMP".
			osVersionResult = str.substring(start + "version ".length());
			osVersionResult.indexOf(" ");
		}
		// The text is followed by two empty comma-separated fields, e.g. "3.4.0 #1 SMP,,".
		return osVersionResult + "," + "" + "," + "";
	}

	/**
	 * 获取与手机绑定的IMEI号
	 */
	public static String getIMEI(Context cont) {
		String result = "";
		// A null context gives the empty string, distinct from "N/A", which means the device ID is
		// null or reading it was refused with a SecurityException.
		if (cont == null) {
			return result;
		}
		TelephonyManager tm = (TelephonyManager) cont
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			result = tm.getDeviceId() == null ? "N/A" : tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
			result = "N/A";
		}
		return result;
	}

	/**
	 * 获取手机型号
	 */
	public static String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 获取手机制造商
	 */
	public static String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	/**
	 * 获取Linux内核版本号
	 */
	public static String getKernelVersion() {
		String result = "N/A";
		String info = "";
		InputStream is = null;
		try {
			is = new FileInputStream("/proc/version");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return result;
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(is), 8192);
		String line;
		try {
			while (null != (line = br.readLine())) {
				info += line;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Both reader and stream are closed in finally, so they are released even when a
				// read fails.
				br.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			if (info != "") {
				final String keyword = "version ";
				int index = info.indexOf(keyword);
				// As in getOSSystemVersion, everything after the first "version " is kept; an
				// IndexOutOfBoundsException from substring is caught and leaves "N/A".
				line = info.substring(index + keyword.length());
				result = line;
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取基带版本号，手机的Baseband版本,建议显示在 about phone --> status 里.
	 */
	public static String getBaseVersion() {
		String result = "";
		try {
			// SystemProperties is loaded by reflection; its get(key, default) is static, so invoke
			// receives a null instance.
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Object instance = null;
			result = (String) clazz.getMethod("get", String.class, String.class)
					.invoke(instance, "gsm.version.baseband", "no message");
		} catch (Exception e) {
		}
		// An unset gsm.version.baseband yields the default "no message", so "N/A" appears when
		// reflection throws and result keeps its initial empty string.
		if (result == "") {
			result = "N/A";
		}
		return result;
	}

	public static String getInternalVersion() {
		String result = "";
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Object instance = null;
			// Same reflective lookup as getBaseVersion, for ro.build.display.id, with the same "no
			// message" default and "N/A" fallback.
			result = (String) clazz.getMethod("get", String.class, String.class)
					.invoke(instance, "ro.build.display.id", "no message");
		} catch (Exception e) {
		}
		if (result == "") {
			result = "N/A";
		}
		return result;
	}

	/**
	 * 获取当前手机电量
	 */
	public static String getBatteryPower(Intent intent) {
		String result = "";
		// Only an ACTION_BATTERY_CHANGED intent is read; any other action gives "N/A".
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			int level = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", -1);
			int percent = -1;
			// Integer division truncates, so level 2 of scale 3 gives 66; missing extras (-1) or a
			// zero scale leave percent at -1, shown as "-1%".
			if (level >= 0 && scale > 0) {
				percent = 100 * level / scale;
			}
			result = new StringBuilder().append(percent).append("%").toString();
		} else {
			result = "N/A";
		}
		return result;
	}

	/**
	 * 获取当前手机电量
	 */
	public static String getBatteryPower() {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		return getBatteryPower(intent);
	}

	/**
	 * 获取Android ID
	 */
	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 获取Android系统SDK版本号
	 */
	public static int getSDKVersionNumber() {
		int sdkVersion = 0;
		try {
			// Build.VERSION.SDK is the API level as a string; a non-numeric value leaves 0.
			sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return sdkVersion;
	}

	public static String getMacAddress(Context context) {
		String result = "";
		// The empty string is returned for a null context, a missing WifiManager or null
		// connection info; otherwise the MAC that WifiInfo reports is returned as is.
		if (context == null) {
			return result;
		}
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return result;
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			result = wifiInfo.getMacAddress(); // WLAN的MAC地址
			return result;
		}

		return result;
	}


	 public static final String getMac() { 
	        byte[] mac = null; 
	        StringBuffer stringBuffer=new StringBuffer();
	        try 
	        { 
	            // Walks every interface and its addresses, keeping only IPv4 addresses that are
	            // neither wildcard nor loopback.
	            Enumeration em = NetworkInterface.getNetworkInterfaces();  
	            while(em.hasMoreElements()) 
	            {   
	                NetworkInterface ni=(NetworkInterface)em.nextElement();   
	                Enumeration ips = ni.getInetAddresses();   
	                while(ips.hasMoreElements()) 
	                { 
	                    InetAddress ip=(InetAddress)ips.nextElement(); 
	                    if(!ip.isAnyLocalAddress()&&(ip instanceof Inet4Address)&&!ip.isLoopbackAddress()) 
	                    { 
	                        // A site-local address records the hardware address and keeps
	                        // scanning; any other non-link-local address records it and breaks the
	                        // address loop only, so the outer loop still runs and a later matching
	                        // interface replaces mac.
	                        if(ip.isSiteLocalAddress()){ 
	                            mac=ni.getHardwareAddress(); 
	                        }else if(!ip.isLinkLocalAddress()) 
	                        { 
	                        	mac=ni.getHardwareAddress(); 
	                            break; 
	                        } 
	                    } 
	                } 
	            }
	        } 
	        
	        catch (SocketException e)
	        { 
	        	e.printStackTrace(); 
	        } 
	        
	        // null means no interface matched or getHardwareAddress gave null; the caller then
	        // gets "".
	        if (mac != null) {
	        	for(int i=0;i<mac.length;i++){  
	                stringBuffer.append(toHexByte(mac[i])); 
	            }  
	        	
                // Each byte adds "xx:" from toHexByte; dropping the last character removes the
                // trailing colon, e.g. bytes 0x0A 0xFF become "0a:ff".
                return stringBuffer.substring(0, stringBuffer.length()-1);
	        	 
	        }
	        else
	        {
	        	  return "";
	        } 
	       
	  }  
	    
	    private static String toHexByte(byte paramByte)
	    {  
	        // Masking with 0xFF stops sign extension, so byte -1 gives "ff" not "ffffffff"; the
	        // "00" prefix pads and the last three characters are kept, e.g. 0x0A gives "00a:" then
	        // "0a:".
	        String str ="00" + Integer.toHexString(paramByte & 0xFF) + ":";
	        StringBuffer stringBuffer=new StringBuffer(str);
	        return stringBuffer.substring(stringBuffer.length()-3);  
	    }
	    
	    /**
	     * 判断设备是否已ROOT
	     */
	    public static boolean checkRoot() { 
	          boolean result = false; 
	          Process process = null; 
	          DataOutputStream dos = null; 
	           try { 
	                 // 需要su权限，所以使用su
	                 process = Runtime.getRuntime().exec("su"); 
	                 dos = new DataOutputStream(process.getOutputStream()); 
	                 // 试图写到system/sd下 文件来获取是否获得了su权限
	                 dos.writeBytes("echo \"Do I have root?\" >/system/sd/temporary.txt\n"); 
	                 dos.writeBytes("exit\n"); 
	                 dos.flush();
	                 try
	                 {
	                	 // Waits for the shell to run the echo and exit; exit code 255 counts as
	                	 // no root, any other code as root, and an interruption leaves false.
	                	 process.waitFor();
		                 int value = process.exitValue(); 
		                 if (value == 255)  result = false; 
		                 else  result = true; 
	                 }
	                 catch (InterruptedException e)
	                 {
	                	 
	                 }
	           } catch (IOException e) { 
	                 result = false; 
	           } 
	          finally
	          { 
	        	  
	        	  if (process != null)
	        	  {
	        		  // The process is destroyed in finally whether it finished or threw.
	        		  process.destroy();
	        	  }
	        	  
	          }
	           
	           return result;
	    }

}
