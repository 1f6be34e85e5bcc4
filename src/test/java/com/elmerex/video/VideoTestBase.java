/*
 * Base for Robolectric tests. Before each test it starts a new VideoHost and keeps it in host, and
 * after each test it stops that same instance. ok builds the expected status-OK JSON reply.
 */
package com.elmerex.video;

import android.app.Application;

import com.elmerex.video.run.VideoHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each test starts the engine stand-in the way the start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class VideoTestBase {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected VideoHost host;

	@Before
	public void startEngine() throws Exception {
		host = new VideoHost().start();
	}

	@After
	public void stopEngine() throws Exception {
		host.stop();
	}

	protected static String ok(String message) {
		return "{\"status\":\"OK\",\"message\":\"" + message + "\"}";
	}
}
