/*
 * Starts a VideoHost, then drives it line by line from the calls file until the file ends, and
 * stops the host last. Each line is split into feature, action and JSON args, its placeholders are
 * filled from the running host, and it is passed to host.call. After each call the test accepts
 * any dialog, drains the main looper, lets the host settle and prints the records that are new
 * since the last print.
 */
package com.elmerex.video.run;

import com.elmerex.video.VenusApplication;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The video front end's start command: starts the engine stand-in under Robolectric, then feeds
 * it the feature calls of a file (-Dcalls=FILE, default src/run/video-calls.txt), one per line:
 * "feature action [json args]" (# starts a comment; ${appAbsPath} is the engine's files folder,
 * ${payHost} the pay host stand-in's address).
 * It prints each immediate answer and everything the engine side receives; a dialog a call opens
 * gets OK from the user, and delayed work runs before the next line.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoStart {

	@Test
	public void run() throws Exception {
		VideoHost host = new VideoHost().start();
		System.out.println("engine started: " + host.engineActivity());
		print(host);
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(System.getProperty("calls", "src/run/video-calls.txt")), "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			// Splitting into at most three pieces keeps spaces inside the JSON intact, e.g. "pay
			// order [1, 2]" gives "pay", "order" and "[1, 2]".
			String[] parts = line.split("\\s+", 3);
			// Placeholders are replaced only in the args. A line without args sends an empty JSON
			// array.
			String args = parts.length > 2 ? parts[2].replace("${appAbsPath}", VenusApplication.appAbsPath).replace("${payHost}", host.payHostUrl()) : "[]";
			System.out.println("> " + line);
			String answer;
			try {
				answer = host.call(parts[0], parts.length > 1 ? parts[1] : "", args);
			} catch (org.json.JSONException e) {
				System.out.println("  args are not a JSON array: " + e.getMessage());
				// A rejected line skips the OK press, the looper run and the print, so records
				// still pending show up after the next good line.
				continue;
			}
			System.out.println("= " + (answer == null ? "(answer comes later)" : answer));
			if (host.pressOk()) {
				System.out.println("  user presses OK");
			}
			// Due main-thread work runs before settle and print, so the next line starts from its
			// effects.
			ShadowLooper.shadowMainLooper().runToEndOfTasks();
			host.settle();
			print(host);
		}
		in.close();
		host.stop();
	}

	private static void print(VideoHost host) {
		for (String r : host.newRecords()) {
			System.out.println("< " + r);
		}
	}
}
