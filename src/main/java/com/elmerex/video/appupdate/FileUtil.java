/*
 * Builds the download target and keeps it in static fields; createFile must run before updateDir
 * or updateFile are read, since both start null.
 */
package com.elmerex.video.appupdate;

import com.elmerex.video.VenusApplication;

import java.io.File;

/**
 * Where UpdateService downloads the new version: update/<app name>.apk in the app folder.
 */
public class FileUtil {
	public static File updateDir = null;
	public static File updateFile = null;

	public static void createFile(String appName) {
		updateDir = new File(VenusApplication.appAbsPath, "update");
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}
		updateFile = new File(updateDir, appName + ".apk");
	}
}
