/*
 * Finds usable storage mount points in two independent ways. getStorageList scans the mounts table
 * and returns StorageInfo entries with the default storage at the front. getStoragePathByType asks
 * the storage service for its volume paths by reflection, picks a primary and a secondary one, and
 * swaps them when external storage is removable. It then blanks any path that is not a readable,
 * writable directory and returns the requested one with a trailing slash. The chosen paths live in
 * static fields shared by all instances and are recomputed on every getStoragePathByType call.
 */
package com.elmerex.video.luatojava;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class StorageUtils {
	/**
	 * Values of nType for getStoragePathByType.
	 */
	public static final int SD_Internal = 0;
	public static final int SD_External = 1;

	private static String m_InSDPath = "";
	private static String m_ExSDPath = "";
	private Context m_context = null;
	private int m_nSDK = 0;
	private static List<StorageInfo> m_Info = null;
	/**
	 * Replaced by getStoragePaths. Until that succeeds it holds two empty strings, and after a
	 * failed call it keeps its previous contents.
	 */
	private static String[] m_Paths = {"", ""};

	public StorageUtils() {
		m_context = VenusActivity.appActivity;
		m_nSDK = Util.GetSDK();
	}

	/**
	 * Calls Environment.isExternalStorageRemovable through reflection. Any failure counts as
	 * removable, which makes getStoragePathByType swap the internal and external paths.
	 */
	private static boolean isExternalStorageRemovable() {
		boolean ret = true;

		try {
			Class<?> _class = Class.forName("android.os.Environment");
			Method method = _class.getDeclaredMethod("isExternalStorageRemovable");
			ret = (Boolean) method.invoke(_class);
		} catch (Exception e) {
			Log.d("abc", "excepton: " + e);
			ret = true;
		}

		return ret;
	}

	/**
	 * Each mounts line has the form "device mountpoint fstype flags ...". Entries marked internal
	 * always go to index 0, and secondary entries are appended with display numbers 1, 2, 3 and so
	 * on.
	 */
	public static List<StorageInfo> getStorageList() {

		List<StorageInfo> list = new ArrayList<StorageInfo>();
		String def_path = Environment.getExternalStorageDirectory().getPath();

		// Treat non-replaceable storage as primary/default storage.
		boolean def_path_internal = Util.GetSDK() >= 5 ? !isExternalStorageRemovable() : false;
		Log.d("abc", "def_path_internal: " + def_path_internal + " defpath: " + def_path);
		String def_path_state = Environment.getExternalStorageState();
		boolean def_path_available = def_path_state.equals(Environment.MEDIA_MOUNTED)
				|| def_path_state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);

		boolean def_path_readonly = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
		BufferedReader buf_reader = null;
		int cur_display_number = 1;

		try {
			HashSet<String> paths = new HashSet<String>();
			buf_reader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while((line = buf_reader.readLine()) != null) {
				if (line.contains("vfat") || line.contains("/mnt") || line.contains("/storage")) {
					StringTokenizer tokens = new StringTokenizer(line, " ");
					tokens.nextToken(); // device
					String mount_point = tokens.nextToken(); // mount point
					File file = new File(mount_point);
					boolean readable = file.isDirectory() && file.canRead();
					boolean writable = file.isDirectory() && file.canWrite() && file.exists();
					if (!readable || !writable) {
						continue;
					}

					// paths only holds mount points added by the default-path branch and the
					// secondary vold branch.
					if (paths.contains(mount_point)) {
						continue;
					}

					tokens.nextToken(); // file system
					// For flags "ro,nosuid,relatime", readonly is true. For "rw,relatime" it is
					// false.
					List<String> flags = Arrays.asList(tokens.nextToken().split(",")); // flags
					boolean readonly = flags.contains("ro");

					if (mount_point.equals(def_path)) {
						paths.add(def_path);
						list.add(0, new StorageInfo(def_path, def_path_internal, readonly, -1));
					} else if (line.contains("/dev/block/vold")) {
						if (!line.contains("/mnt/secure") && !line.contains("/mnt/asec") && !line.contains("/mnt/obb") && !line.contains("/dev/mapper")
								&& !line.contains("tmpfs")) {
							// When the default storage is removable, a vold block mount is taken
							// as the internal storage and moved to the front.
							if (!def_path_internal) {
								list.add(0, new StorageInfo(mount_point, true, readonly, -1));
							} else {
								paths.add(mount_point);
								list.add(new StorageInfo(mount_point, false, readonly, cur_display_number++));
							}
						}
					} else if (!def_path_internal && Build.VERSION.SDK_INT > 10) {
						list.add(0, new StorageInfo(mount_point, true, def_path_readonly, -1));
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						if (mount_point.toLowerCase().contains("sd")) {
							list.add(new StorageInfo(mount_point, false, readonly, cur_display_number++));
						}
					}
				}
			}
			// The default path is still listed first when it never appeared in the mounts table
			// but is mounted.
			if (!paths.contains(def_path) && def_path_available) {
				list.add(0, new StorageInfo(def_path, def_path_internal, def_path_readonly, -1));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (buf_reader != null) {
				try {
					buf_reader.close();
				} catch (IOException ex) {
				}
			}
		}
		return list;
	}

	private void getStoragePaths() {
		try {
			Object sm = m_context.getSystemService(Context.STORAGE_SERVICE);

			m_Paths = (String[]) (Class.forName("android.os.storage.StorageManager")).getMethod("getVolumePaths").invoke(sm);
			if (m_Paths.length >= 2) {
				Util.Trace("Path1: " + m_Paths[1]);
			}
			for (int i = 0; i < m_Paths.length; i++) {
				Util.Trace("Path: " + i + m_Paths[i]);
			}
		} catch (Exception e) {
			Util.Trace("getStoragePaths() failed" + e);
		}
	}

	/**
	 * Throws if getVolumePaths returned an empty array.
	 */
	private String getPrimaryStoragePath() {
		return m_Paths[0];
	}

	@SuppressLint("NewApi")
	private String getSecondaryStoragePath() {
		int i;
		
		for (i = 0; i < m_Paths.length; i++) {
			if (m_Paths[i].toLowerCase().contains("usb")) {
				return m_Paths[i];
			}
		}
		
		for (i = 0; i < m_Paths.length; i++) {
			if (m_Paths[i].toLowerCase().contains("bt")) {
				return m_Paths[i];
			}
		}
		
		
		for (i = 0; i < m_Paths.length; i++) {
			Util.Trace("Path2: " + m_Paths[i]);
			File file = new File(m_Paths[i]);

			Util.Trace("Path2: " + m_Paths[i] + "   " + file.isDirectory());
			Util.Trace("Path2: " + m_Paths[i] + "   " + file.canRead());
			Util.Trace("Path2: " + m_Paths[i] + "   " + file.canWrite());

			if ((file.isDirectory()) && (file.canRead())) {
				if (!file.canWrite()) {
					// The result of setWritable is not checked; a readable directory stays a
					// candidate either way.
					file.setWritable(true);

				}
				Util.Trace("Path4: " + m_Paths[i]);

				String SDpath = Environment.getExternalStorageDirectory().getPath();
				// always compare with this one.
				Util.Trace("SDpath: " + SDpath);
				if (i != 0 && !m_Paths[i].equals(SDpath)) {
					Util.Trace("m_Paths[i]: " + m_Paths[i]);
					return m_Paths[i];
				}
			}
		}

		return "";
	}

	/**
	 * Takes the second field of each mounts line and keeps it if it is a readable, writable
	 * directory. On any exception the list is just the external storage directory.
	 */
	public List<String> getMountPathList() {
		List<String> pathList = new ArrayList<String>();
		String cmd = "cat /proc/mounts";
		Runtime run = Runtime.getRuntime();
		try {
			Process p = run.exec(cmd);
			BufferedInputStream bis = new BufferedInputStream(p.getInputStream());
			BufferedReader br = new BufferedReader(new InputStreamReader(bis));
			String lineStr;
			while((lineStr = br.readLine()) != null) {
				Util.Trace("line: " + lineStr);
				String[] fields = TextUtils.split(lineStr, " ");
				String path = fields[1];
				File file = new File(path);

				if (file.isDirectory() && file.canRead() && file.canWrite()) {
					pathList.add(path);
				}

				if (p.waitFor() != 0 && p.exitValue() == 1) {
				}
			}
			br.close();
			bis.close();

		} catch (Exception e) {
			pathList.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		return pathList;
	}

	/**
	 * The SDK 5 threshold matches the one in getStorageList.
	 */
	public String getStoragePathByType(int nType) {
		if (m_nSDK >= 5) {
			getStoragePaths();
			m_InSDPath = getPrimaryStoragePath();
			m_ExSDPath = getSecondaryStoragePath();
			Util.Trace("m_ExSDPath: " + m_ExSDPath);
		} else { // SDK < 5
			m_InSDPath = "";
			m_ExSDPath = Environment.getExternalStorageDirectory().getPath();
		}

		if (!m_InSDPath.equals("")) {
			if (!m_InSDPath.endsWith("/"))
				m_InSDPath = m_InSDPath.concat("/");
		}
		Util.Trace("Removeable: " + isExternalStorageRemovable());

		// When the primary volume is removable, it is reported as external and the secondary as
		// internal. For example, the pair "/a/", "/b" becomes internal "/b" and external "/a/".
		if (isExternalStorageRemovable() == true) {
			String temp = m_InSDPath;
			m_InSDPath = m_ExSDPath;
			m_ExSDPath = temp;
		}

		String testPath = m_InSDPath.trim();
		Util.Trace("testPath===111=====: " + testPath);
		File file = new File(testPath);
		Util.Trace("testPath:    " + file.canWrite());

		// trim and File are applied to the slash-terminated path. An empty path is never a
		// readable directory, so it stays "".
		if ((!file.isDirectory()) || (!file.canRead()) || (!file.canWrite())) {
			Util.Trace("file===isDirectory====111=====: ");
			m_InSDPath = "";
		}

		if (!m_ExSDPath.equals("")) {
			if (!m_ExSDPath.endsWith("/")) {
				m_ExSDPath = m_ExSDPath.concat("/");
			}
		}

		Util.Trace("m_ExSDPath===111=====: " + m_ExSDPath);
		testPath = m_ExSDPath.trim();
		Util.Trace("testPath===222=====: " + testPath);
		Util.Trace("testPath===333=====: " + testPath);

		file = new File(testPath);
		Util.Trace("testPath:    " + file.canWrite());

		if ((!file.isDirectory()) || (!file.canRead()) || (!file.canWrite())) {
			Util.Trace("file===isDirectory====222=====: ");
			m_ExSDPath = "";
		}

		// no usable internal path: fall back to the external one
		if (m_nSDK >= 5 && m_InSDPath.equals(""))
		{
			Util.Trace("m_InSDPath===equals====kong=====: ");
			// Clearing the external path stops the same directory from being returned for both
			// types.
			m_InSDPath = m_ExSDPath;
			m_ExSDPath = "";
		}

		String ret = "";

		// Any nType other than SD_Internal or SD_External returns "". Both branches add a trailing
		// slash if one is missing and store it back into the static field.
		switch (nType) {
		case SD_Internal: {
			if (m_InSDPath == null)
				ret = "";
			else {
				if (m_InSDPath.endsWith("/"))
					ret = m_InSDPath;
				else {
					ret = m_InSDPath.concat("/");
					m_InSDPath = ret;
				}
			}
		}

		break;

		case SD_External: {
			if (m_ExSDPath == null)
				ret = "";
			else {
				if (m_ExSDPath.endsWith("/"))
					ret = m_ExSDPath;
				else {
					ret = m_ExSDPath.concat("/");
					m_ExSDPath = ret;
				}
			}
		}
		break;
		}

		return ret;
	}
}
