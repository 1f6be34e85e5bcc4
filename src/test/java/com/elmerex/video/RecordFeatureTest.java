/*
 * Starts recording into a file under the app path and checks that volume reports arrive on the
 * listen callback and microphone bytes reach the engine; after stopRecord both counts must stay
 * put while time passes. Real sleeps let the recording thread run, and passTime moves the host's
 * clock for scheduled reports.
 */
package com.elmerex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class RecordFeatureTest extends VideoTestBase {

	@Test
	public void recordingFeedsEngineUntilStopped() throws Exception {
		host.call("Record", "setListen", "[]", "rec");
		host.call("Record", "startRecord", "[\"" + VenusApplication.appAbsPath + "\", \"a.pcm\"]");
		Thread.sleep(300);
		host.passTime(300);
		List<String> volumes = VenusEngine.asyncResults("rec");
		assertFalse(volumes.isEmpty());
		// a 440 Hz tone at amplitude 8000: mean square 32e6 over two bytes a sample, 72 dB
		assertTrue(volumes.get(0), volumes.get(0).contains("VolumeDb:72.0,time:"));
		assertTrue(VenusEngine.micBytes() > 0);

		host.call("Record", "stopRecord", "[]");
		Thread.sleep(100);
		// The snapshot is taken after a short wait, so data already in flight at the stop is
		// counted before the comparison.
		long bytes = VenusEngine.micBytes();
		int count = VenusEngine.asyncResults("rec").size();
		Thread.sleep(200);
		host.passTime(500);
		assertEquals(bytes, VenusEngine.micBytes());
		assertEquals(count, VenusEngine.asyncResults("rec").size());
		host.call("Record", "FinishRecord", "[]");
	}
}
