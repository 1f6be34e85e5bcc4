/*
 * Formats play times as clock text; negative input is clamped to 0.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * Play times as text: seconds become "mm:ss", or "h:mm:ss" from one hour on.
 */
public class TimeFormat {

	public static String format(long seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		long hours = seconds / 3600;
		// For example, 3725 s is 1 h, 2 min and 5 s, giving "1:02:05"; 125 s gives "02:05".
		long minutes = seconds / 60 % 60;
		long secs = seconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format("%02d:%02d", minutes, secs);
	}
}
