/*
 * Calls the event logger in order init, start, add and stop, each expected to answer at once, then
 * starts the test engine on a built-in case package and polls for up to fifteen seconds for
 * progress on the callback that setListen registered. The engine must have opened
 * AutoEngineViewContainer, and progress must begin with onCaseStart and end with onCaseFinish.
 */
package com.elmerex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.view.AutoEngineViewContainer;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

/** The "OTS" feature: the network test library driven from Lua. */
public class OtsFeatureTest extends VideoTestBase {

	@Test
	public void initEventLoggerAndTestEngine() throws Exception {
		assertEquals(ok("true"), host.call("OTS", "init", "[]"));
		assertEquals(ok(""), host.call("OTS", "startEventLogger", "[]"));
		assertEquals(ok(""), host.call("OTS", "addEventLogger", "[\"{\\\"EVENT_LOG_TYPE\\\":\\\"TYPE_CUSTOM\\\",\\\"EVENT_NAME\\\":\\\"play\\\"}\"]"));
		assertEquals(ok(""), host.call("OTS", "stopEventLogger", "[]"));

		host.call("OTS", "setListen", "[]", "ots");
		// The package is a zip inside the built-in case directory that OTSDirManager resolves.
		String pack = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN) + File.separator + "OSQ.V1.0-04002.9003.zip";
		// Arguments: the test name, an array of package paths, and "1".
		host.call("OTS", "startTestEngine", new JSONArray().put("Ping").put(new JSONArray().put(pack)).put("1").toString());
		long end = System.currentTimeMillis() + 15000;
		// Stops at the first result mentioning onCaseFinish or at the deadline; the asserts print
		// the whole list if either check fails.
		while (!VenusEngine.asyncResults("ots").toString().contains("onCaseFinish") && System.currentTimeMillis() < end) {
			host.settle();
		}
		assertTrue(host.activities().get(host.activities().size() - 1) instanceof AutoEngineViewContainer);
		List<String> progress = VenusEngine.asyncResults("ots");
		assertTrue(progress.toString(), progress.get(0).contains("onCaseStart"));
		assertTrue(progress.toString(), progress.get(progress.size() - 1).contains("onCaseFinish"));
	}
}
