/*
 * Covers the "Util" feature: screen width and free storage, a date picker answering on the
 * setDateOrTimeListen callback, a system timer event, city lookups from IP and from
 * LocationClient, and appUpdate. appUpdate starts a service that downloads from a local
 * UpdateServer, writes FileUtil.updateFile, posts a completion notification and stops itself, so
 * those tests settle the host until that service stops. Each test calls through the host, then
 * reads the engine's records or Robolectric shadows.
 */
package com.elmerex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.elmerex.video.appupdate.FileUtil;
import com.elmerex.video.servers.UpdateServer;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

public class UtilFeatureTest extends VideoTestBase {

	@Test
	public void screenAndStorageSizes() throws Exception {
		int width = app.getResources().getDisplayMetrics().widthPixels;
		assertEquals(ok(String.valueOf(width)), host.call("Util", "getRealScreenWidth", "[]"));
		// the disk as the host registered it at start (the real disk's free space moves meanwhile)
		long freeMb = (long) new android.os.StatFs(VenusApplication.appAbsPath).getAvailableBlocks() * ShadowStatFs.BLOCK_SIZE / 1024 / 1024;
		assertEquals(ok(String.valueOf(freeMb)), host.call("Util", "getStorageSize", "[\"" + VenusApplication.appAbsPath + "\", 0]"));
		// A path that does not exist reports 0 instead of an error.
		assertEquals(ok("0"), host.call("Util", "getStorageSize", "[\"/no/such/folder\", 0]"));
	}

	@Test
	public void pickedDateGoesToTheListenCallback() throws Exception {
		host.call("Util", "setDateOrTimeListen", "[]", "picker");
		host.call("Util", "getDate", "[]");
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picked year, month and day come back joined by hyphens in that order.
		dialog.updateDate(2025, 2, 9);
		// pressOk confirms the dialog that is showing, and the callback fires then.
		host.pressOk();
		assertEquals(Collections.singletonList(ok("2025-2-9")), VenusEngine.asyncResults("picker"));
	}

	@Test
	public void timerSendsItsEventWhenDue() throws Exception {
		// Timer 7 with 2 as its second argument fires at 2000 ms: 1900 ms falls short and another
		// 200 ms passes it, after which event 280 gets 8 followed by the timer id.
		host.call("Util", "startSystemTimer", "[\"7\", \"2\"]");
		host.passTime(1900);
		assertTrue(VenusEngine.events(280).isEmpty());
		host.passTime(200);
		assertEquals(Collections.singletonList("8,7"), VenusEngine.events(280));
	}

	@Test
	public void cityFromIpAndLocation() throws Exception {
		// The IP city comes back synchronously as the call result.
		assertEquals(ok("Hangzhou"), host.call("Util", "getIpAddressCity", "[]"));

		// The location comes back on event 11 with the two values in the reverse of their
		// BDLocation constructor order, separated by a semicolon.
		LocationClient.setDeviceLocation(new BDLocation("Guangdong", "Shenzhen"));
		host.call("Util", "getLocFromBaiduLocSDK", "[]");
		assertEquals(Collections.singletonList("Shenzhen;Guangdong"), VenusEngine.events(11));
	}

	@Test
	public void appUpdateDownloadsTheFileAndStops() throws Exception {
		UpdateServer server = new UpdateServer();
		// 20000 bytes all set to 7 give content that can be compared byte for byte with the
		// written file.
		byte[] apk = new byte[20000];
		Arrays.fill(apk, (byte) 7);
		String url = server.put("/app.apk", apk);
		try {
			host.call("Util", "appUpdate", "[\"" + url + "\"]");
			Service update = host.services().get(0);
			// At most 100 settle rounds, so a download that never ends fails the assert below
			// instead of hanging.
			for (int i = 0; i < 100 && !shadowOf(update).isStoppedBySelf(); i++) {
				host.settle();
			}
			assertTrue(shadowOf(update).isStoppedBySelf());
			assertTrue(Arrays.equals(apk, Files.readAllBytes(FileUtil.updateFile.toPath())));
			// Notification 0 carries the completion text once the download is done.
			Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
			assertEquals("下载成功，点击安装", String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));
		} finally {
			// Stopping in finally keeps the server from outliving a failed assert.
			server.stop();
		}
	}

	@Test
	public void appUpdateOfASmallFileOffersTheInstall() throws Exception {
		UpdateServer server = new UpdateServer();
		// 3000 zero bytes: a file this small must still end with the same completion notification.
		String url = server.put("/small.apk", new byte[3000]);
		try {
			host.call("Util", "appUpdate", "[\"" + url + "\"]");
			Service update = host.services().get(0);
			for (int i = 0; i < 100 && !shadowOf(update).isStoppedBySelf(); i++) {
				host.settle();
			}
			Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
			assertEquals("下载成功，点击安装", String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));
		} finally {
			server.stop();
		}
	}
}
