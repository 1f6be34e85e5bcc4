/*
 * Exercises helpers that report to the engine from outside the plain call result: speech
 * recognition in VoiceInputManager, the outgoing-call broadcast, a storage permission request, and
 * SysPlayerObserver placing VenusActivity.mediaView. Each test triggers its source, settles the
 * host where needed and reads what VenusEngine recorded.
 */
package com.elmerex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.elmerex.video.ifly.VoiceInputManager;
import com.elmerex.video.sysplayer.SysPlayerObserver;
import com.iflytek.cloud.ui.RecognizerDialog;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class EngineHelpersTest extends VideoTestBase {

	@Test
	public void voiceInputReturnsRecognisedText() throws Exception {
		VoiceInputManager voice = VoiceInputManager.getInstance();
		voice.startRecognizer("search", "");
		// The recogniser hears the words with a space between them; getLastText returns them
		// joined without it inside a status/message object, and event 273 gets "1,0".
		RecognizerDialog.hear("播放 新闻");
		host.settle();
		assertEquals(Collections.singletonList("1,0"), VenusEngine.events(273));
		assertEquals("{\"status\":\"1\",\"message\":\"播放新闻\"}", voice.getLastText());
	}

	@Test
	public void outgoingCallSuspendsEngine() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		host.settle();
		assertEquals(Arrays.asList("1,0"), VenusEngine.events(280));
	}

	@Test
	public void grantedStoragePermissionIsReported() throws Exception {
		// Requests permission 6 with "onStorage" as the callback name; the test expects the
		// request to be granted.
		host.call("Util", "requsetAndroidPermission", "[6, \"onStorage\"]");
		// Permission records are keyed by the code shifted left eight bits with 1 in the low byte:
		// 6 << 8 | 1 is 1536 + 1 = 1537.
		assertEquals(Collections.singletonList("onStorage"), VenusEngine.records().stream()
				.filter(r -> r.kind.equals("permission") && r.key.equals(String.valueOf(6 << 8 | 1))).map(r -> r.value).collect(java.util.stream.Collectors.toList()));
	}

	@Test
	public void systemPlayerPlacesTheVideoSurface() throws Exception {
		SysPlayerObserver player = SysPlayerObserver.getInstance(host.engineActivity());
		// PROVIDER_SYS selects the system player, which sets the MediaView.MEDIA_PLAYER_TYPE
		// checked next.
		assertTrue(player.InitObserver(SysPlayerObserver.PROVIDER_SYS));
		assertEquals(MediaView.SYSTEM_MEDIA_PALYER, MediaView.MEDIA_PLAYER_TYPE);
		// x, y, width and height come through unchanged as the AbsoluteLayout parameters of
		// mediaView.
		player.Create(10, 20, 320, 180);
		AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) VenusActivity.mediaView.getLayoutParams();
		assertEquals(Arrays.asList(10, 20, 320, 180), Arrays.asList(at.x, at.y, at.width, at.height));
		assertEquals(View.VISIBLE, VenusActivity.mediaView.getVisibility());
		// Releases the observer once the placement checks are done.
		player.DeInitObserver();
	}
}
