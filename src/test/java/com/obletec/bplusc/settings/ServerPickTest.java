/*
 * Picks the second server version in OptionVersionType, edits that version's address in
 * SettingVersionContent to point at a second ContentServer, and backs out of both screens. It then
 * checks that AppSettings now reports version type 1. The base server is stopped before an
 * UpdatePresenter request is sent, so a status "0" reply proves the request went to the edited
 * address. Replies come back on a main-looper Handler and are polled with await.
 */
package com.obletec.bplusc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ListView;

import com.melderio.client.R;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.presenter.UpdatePresenter;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerPickTest extends ServerTestBase {

    /**
     * Builds the row through the adapter and clicks it, passing the position as both position and
     * id, so a listener that reads the id sees the position.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void pickedVersionAndItsEditedAddressTakeTheNextRequest() throws Exception {
        ContentServer picked = ContentServer.start();
        try {
            OptionVersionType versions = Robolectric.buildActivity(OptionVersionType.class).setup().get();
            // Index 1 is the second version; the intent it starts must carry that same index as
            // "position".
            click((ListView) versions.findViewById(R.id.version_list), 1);
            Intent edit = shadowOf(versions).getNextStartedActivity();
            assertEquals(1, edit.getIntExtra("position", -1));

            SettingVersionContent fields = Robolectric.buildActivity(SettingVersionContent.class, edit).setup().get();
            click((ListView) fields.findViewById(R.id.version_list), 1);
            // Only the field picked just above is edited; it takes the second server's address.
            fields.editText.setText(picked.getAddress());
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
            // Back is pressed on the inner screen first, then on the outer one; AppSettings is
            // re-read only after both.
            fields.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            versions.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Re-reads the stored settings, so the version type below reflects what the screens
            // saved and not a cached value.
            AppSettings.refresh();
            assertEquals(1, AppSettings.getVersionType());

            // the first version's server is gone: only the picked address can answer
            server.stop();
            final List<Message> replies = new ArrayList<Message>();
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // The message is copied because the looper recycles the original once
                    // handleMessage returns.
                    replies.add(Message.obtain(msg));
                }
            };
            new UpdatePresenter(app, handler).sendRequest(new Bundle());
            // await gives up after about five seconds and returns false; the assertTrue turns that
            // into a failure.
            assertTrue(await(() -> !replies.isEmpty()));
            assertEquals("0", replies.get(0).getData().getString("status"));
        } finally {
            // The second server is stopped even when an assertion fails; the base server is
            // handled in the base class's @After method.
            picked.stop();
        }
    }
}
