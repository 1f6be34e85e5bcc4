/*
 * Creates AgentService and checks that it records exactly one session and the device info. The
 * session is recorded off the test thread, so the test polls UemConfigStore until the session id
 * is no longer empty.
 */
package com.zendarel.uem.comm;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zendarel.uem.core.UemConfigStore;
import com.zendarel.uem.core.UemSessionManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgentServiceTest {

	@Test
	public void startRecordsSessionAndDeviceInfo() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(AgentService.class).create();
		UemConfigStore store = UemConfigStore.getInstance(app);
		// Polls at most 100 times with 20 ms sleeps, about two seconds. It does not fail on
		// timeout; the assertions below do.
		for (int i = 0; i < 100 && store.getSessionId().length() == 0; i++) {
			Thread.sleep(20);
		}
		List<String> sessions = UemSessionManager.sessions();
		assertEquals(1, sessions.size());
		// A session entry starts with the session id followed by a space.
		assertEquals(store.getSessionId(), sessions.get(0).split(" ")[0]);
		assertEquals(app.getPackageName(), new JSONObject(store.getDeviceInfo()).getString("APN"));
	}
}
