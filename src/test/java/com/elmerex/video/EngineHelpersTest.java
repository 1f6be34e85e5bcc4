package com.elmerex.video;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.elmerex.video.ifly.VoiceInputManager;
import com.iflytek.cloud.ui.RecognizerDialog;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class EngineHelpersTest extends VideoTestBase {

	@Test
	public void voiceInputReturnsRecognisedText() throws Exception {
		VoiceInputManager voice = VoiceInputManager.getInstance();
		voice.startRecognizer("search", "");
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
		host.call("Util", "requsetAndroidPermission", "[6, \"onStorage\"]");
		assertEquals(Collections.singletonList("onStorage"), VenusEngine.records().stream()
				.filter(r -> r.kind.equals("permission") && r.key.equals(String.valueOf(6 << 8 | 1))).map(r -> r.value).collect(java.util.stream.Collectors.toList()));
	}
}
