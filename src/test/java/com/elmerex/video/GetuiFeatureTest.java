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

import org.junit.Test;

public class GetuiFeatureTest extends VideoTestBase {

	@Test
	public void clientIdAndTags() throws Exception {
		host.call("Guitui", "turnOnPush", "[]");
		String cid = MessageManager.getInstance().getClientid(app).getClientid();
		assertEquals(cid, GexinSdkMsgReceiver.clientId);
		host.call("Guitui", "getClientID", "[]", "cid");
		assertEquals(Collections.singletonList(ok(cid)), VenusEngine.asyncResults("cid"));

		host.call("Guitui", "setTags", "[\"sport,news\"]", "tags");
		host.call("Guitui", "turnOffPush", "[]");
		host.call("Guitui", "setTags", "[\"sport\"]", "tags");
		assertEquals(Arrays.asList(ok("settagSuccess"), ok("settagFail")), VenusEngine.asyncResults("tags"));
	}

	@Test
	public void pushBecomesNotificationWhoseClickReachesEngine() throws Exception {
		String payload = "{\"MsgId\":\"7\",\"Title\":\"New film\",\"Summary\":\"Tonight at 8\"}";
		Intent push = new Intent(MessageManager.ACTION).setPackage(app.getPackageName());
		push.putExtra("action", MessageManager.ACTION_PAYLOAD);
		push.putExtra("payload", payload.getBytes("UTF-8"));
		app.sendBroadcast(push);
		host.settle();

		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
		View shown = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("New film", ((TextView) shown.findViewById(R.id.notification_title)).getText().toString());
		assertEquals("Tonight at 8", ((TextView) shown.findViewById(R.id.notification_text)).getText().toString());

		n.contentIntent.send();
		host.settle();
		assertEquals(Collections.singletonList("0;" + payload), VenusEngine.events(12));
	}
}
