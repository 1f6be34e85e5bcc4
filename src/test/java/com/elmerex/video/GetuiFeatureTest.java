/*
 * Covers the "Guitui" push feature and the push receiver. turnOnPush registers with
 * MessageManager, and the client id it gets is kept in GexinSdkMsgReceiver.clientId; getClientID
 * and setTags answer as async results on their callback ids. Pushes are simulated by push(), a
 * broadcast on the action the SDK uses for one registration, and the receiver turns the payload
 * into a notification whose tap sends the raw payload to the engine. A video push is keyed by its
 * MsgId, a non-numeric MsgId still yields a notification, and the reader registration takes an
 * array of notices.
 */
package com.elmerex.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmerex.activity.R;
import com.elmerex.video.getui.GexinSdkMsgReceiver;
import com.igexin.slavesdk.MessageManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class GetuiFeatureTest extends VideoTestBase {

	@Test
	public void clientIdAndTags() throws Exception {
		host.call("Guitui", "turnOnPush", "[]");
		String cid = MessageManager.getInstance().getClientid(app).getClientid();
		assertEquals(cid, GexinSdkMsgReceiver.clientId);
		host.call("Guitui", "getClientID", "[]", "cid");
		assertEquals(Collections.singletonList(ok(cid)), VenusEngine.asyncResults("cid"));

		// setTags succeeds while push is on; after turnOffPush the same call reports failure on
		// the same callback.
		host.call("Guitui", "setTags", "[\"sport,news\"]", "tags");
		host.call("Guitui", "turnOffPush", "[]");
		host.call("Guitui", "setTags", "[\"sport\"]", "tags");
		assertEquals(Arrays.asList(ok("settagSuccess"), ok("settagFail")), VenusEngine.asyncResults("tags"));
	}

	@Test
	public void pushBecomesNotificationWhoseClickReachesEngine() throws Exception {
		// MsgId 7 becomes the notification id that getNotification(7) reads below.
		String payload = "{\"MsgId\":\"7\",\"Title\":\"New film\",\"Summary\":\"Tonight at 8\"}";
		push("video", payload);

		assertEquals(1, notifications().size());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
		View shown = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("New film", ((TextView) shown.findViewById(R.id.notification_title)).getText().toString());
		assertEquals("Tonight at 8", ((TextView) shown.findViewById(R.id.notification_text)).getText().toString());

		// Sending the content intent acts as the tap; the engine receives 0 and the unchanged
		// payload, joined by a semicolon, on event 12.
		n.contentIntent.send();
		host.settle();
		assertEquals(Collections.singletonList("0;" + payload), VenusEngine.events(12));
	}

	@Test
	public void pushWithATextIdIsStillShown() throws Exception {
		// A MsgId that is not a number must not stop the notification; only the count is checked,
		// since the id it ends up with is not fixed here.
		push("video", "{\"MsgId\":\"m-20\",\"Title\":\"New film\",\"Summary\":\"Tonight at 8\"}");

		assertEquals(1, notifications().size());
	}

	/** The reader's registration: its notices (an array here) make the reader's one notification. */
	@Test
	public void aReaderPushReachesOnlyTheReader() throws Exception {
		// For the reader the title is read from the notification extras rather than from inflated
		// views.
		push("reader", "[{\"MsgId\":\"r1\",\"Title\":\"Today's paper\",\"Summary\":\"Front page\",\"Url\":\"http://wap.reader.example/p\"}]");

		assertEquals(1, notifications().size());
		assertEquals("Today's paper", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	/** A push as the SDK delivers it: on the action of the registration (app id) it is for. */
	private void push(String appId, String payload) throws Exception {
		// The action is MessageManager.ACTION plus the app id, and setPackage limits delivery to
		// this app; the "action" extra marks a payload, which travels as UTF-8 bytes.
		Intent push = new Intent(MessageManager.ACTION + appId).setPackage(app.getPackageName());
		push.putExtra("action", MessageManager.ACTION_PAYLOAD);
		push.putExtra("payload", payload.getBytes("UTF-8"));
		// sendBroadcast only queues delivery; settle runs the receiver before the test looks at
		// notifications.
		app.sendBroadcast(push);
		host.settle();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
