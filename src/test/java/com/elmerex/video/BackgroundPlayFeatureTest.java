/*
 * Drives the background-play plugin through the test host's call entry point and checks what lands
 * in the system notification with id 1, read back through Robolectric's notification manager
 * shadow. Each test sends song info as a JSON array of title, author and picture path. It then
 * inflates the notification's RemoteViews into a throwaway FrameLayout to read their texts or
 * click their buttons. Button clicks are handled asynchronously, so host.settle() runs before
 * their effects are checked.
 */
package com.elmerex.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmerex.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class BackgroundPlayFeatureTest extends VideoTestBase {

	@Test
	public void notificationShowsSongAndItsButtonReachesEngine() throws Exception {
		// A real 40x40 PNG is written to disk so that the picture path sent below points at an
		// image that can be decoded.
		File cover = new File(app.getFilesDir(), "cover.png");
		FileOutputStream out = new FileOutputStream(cover);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// Registers the listener under the "player" key before any music info is sent; the pause
		// click's result is later looked up under that same key.
		host.call("backgroundPlay", "setbgPlayListen", "[]", "player");
		host.call("backgroundPlay", "sendMusicInfo", "[\"Blue Moon|live\", \"Ann\", \"" + cover.getPath() + "\"]");
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		View small = n.contentView.apply(app, new FrameLayout(app));
		// The title sent was "Blue Moon|live", but only the text before the bar is expected in the
		// notification.
		assertEquals("Blue Moon", ((TextView) small.findViewById(R.id.music_name)).getText().toString());
		assertEquals("Ann", ((TextView) small.findViewById(R.id.author)).getText().toString());

		small.findViewById(R.id.paly_pause_music).performClick();
		host.settle();
		assertEquals(Collections.singletonList(ok("pause")), VenusEngine.asyncResults("player"));
	}

	@Test
	public void closedNotificationStaysClosedWhenPlayStops() throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		host.call("backgroundPlay", "sendMusicInfo", "[\"Blue Moon\", \"Ann\", \"none.png\"]");
		host.call("backgroundPlay", "setPlayStatusToEngine", "[\"1\"]");
		// Play status "1" was sent first so that the notification is up when its big view's close
		// button is clicked.
		shadowOf(manager).getNotification(1).bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.big_close).performClick();
		host.settle();

		// After the close button, a later stop status must not bring the notification back, so the
		// manager holds none.
		host.call("backgroundPlay", "setPlayStatusToEngine", "[\"0\"]");
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void songWithoutItsPictureStillGetsItsNotification() throws Exception {
		// The path names a file that was never written, yet notification 1 must still be posted
		// with its title.
		host.call("backgroundPlay", "sendMusicInfo", "[\"Blue Moon\", \"Ann\", \"" + new File(app.getFilesDir(), "none.png").getPath() + "\"]");
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		View small = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("Blue Moon", ((TextView) small.findViewById(R.id.music_name)).getText().toString());
	}
}
