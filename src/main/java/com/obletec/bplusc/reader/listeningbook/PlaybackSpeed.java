/*
 * A single mutable static value, 4.0 until some caller assigns another.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * Bytes of audio per millisecond at the current bit rate; streamed chapter lengths are estimated
 * from the file size with it.
 */
public class PlaybackSpeed {
	public static double bytesPerMs = 4.0;
}
