/*
 * Follows a link opened through SchemeActivity to the engine: with the engine running it arrives
 * at once as event 19; with the engine closed it is parked in webAppScheme.txt under
 * VenusApplication.appAbsPath, then delivered and the file deleted once settle brings the engine
 * back. An unknown action name answers with status INVALID_ACTION.
 */
package com.elmerex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.melderio.client.SchemeActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EngineStartTest extends VideoTestBase {

	private static Intent link(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	@Test
	public void linkReachesRunningEngine() throws Exception {
		Robolectric.buildActivity(SchemeActivity.class, link("melderio://play?id=1")).setup();
		host.settle();
		assertEquals(Collections.singletonList("melderio://play?id=1"), VenusEngine.events(19));
	}

	@Test
	public void linkWaitsInHandoffFileUntilEngineStarts() throws Exception {
		// Closing first means SchemeActivity finds no running engine and must fall back to the
		// file.
		host.closeEngine();
		Robolectric.buildActivity(SchemeActivity.class, link("melderio://play?id=2")).setup();
		File handoff = new File(VenusApplication.appAbsPath, "webAppScheme.txt");
		assertTrue(handoff.exists());
		assertTrue(VenusEngine.events(19).isEmpty());

		// Settling starts the engine activity, which reads the parked link and removes the file.
		host.settle();
		assertTrue(host.engineActivity() != null);
		assertEquals(Arrays.asList("melderio://play?id=2"), VenusEngine.events(19));
		assertFalse(handoff.exists());
	}

	@Test
	public void unknownActionIsInvalid() throws Exception {
		assertEquals("{\"status\":\"INVALID_ACTION\",\"message\":\"\"}", host.call("Util", "noSuchAction", "[]"));
	}
}
