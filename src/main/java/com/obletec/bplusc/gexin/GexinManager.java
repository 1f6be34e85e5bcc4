/*
 * Turns a pushed JSON payload into GexinItems and posts one notification for the batch. A single
 * notice opens CommonWebPage on its Url; several open GexinMulNewsPaperActivity with the whole
 * list. Read flags live in a private SharedPreferences file keyed by MsgId: handlePayload reads
 * them into the items, and reportClick sets them.
 */
package com.obletec.bplusc.gexin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.web.CommonWebPage;
import com.melderio.client.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The reader's side of push: a pushed payload (a JSON notice {MsgId, Title, Summary, Url}, or an
 * array of them) becomes a notification that opens the notice's page, or the list of notices
 * when several came together. Opened notices are remembered as read.
 */
public class GexinManager {

    private static final String TAG = "GexinManager";

    private static final String PREFS = "gexin_notices";

    private static GexinManager instance;

    private final Context context;

    private GexinManager(Context context) {
        // The application context is kept, so this singleton never holds an activity; the context
        // passed to later getInstance calls is ignored.
        this.context = context.getApplicationContext();
    }

    public static synchronized GexinManager getInstance(Context context) {
        if (instance == null) {
            instance = new GexinManager(context);
        }
        return instance;
    }

    /** The notices of a payload; an empty list when it is not a notice. */
    static ArrayList<GexinItem> parse(String payload) {
        ArrayList<GexinItem> items = new ArrayList<GexinItem>();
        try {
            String text = payload.trim();
            // A leading '[' selects array parsing; a single object is wrapped in a one-element
            // array, so one loop handles both forms.
            JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
            for (int i = 0; i < array.length(); i++) {
                JSONObject notice = array.getJSONObject(i);
                GexinItem item = new GexinItem();
                // optString gives an empty string for missing keys, so the fields are never null.
                item.msgId = notice.optString("MsgId");
                item.title = notice.optString("Title");
                item.summary = notice.optString("Summary");
                item.url = notice.optString("Url");
                items.add(item);
            }
        } catch (JSONException e) {
            Logger.warn(TAG, "payload is not a notice: " + payload);
        }
        return items;
    }

    /** Shows the notification of a pushed payload. */
    public void handlePayload(String payload) {
        ArrayList<GexinItem> items = parse(payload);
        if (items.isEmpty()) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (GexinItem item : items) {
            // Notices without a stored flag count as unread.
            item.read = prefs.getBoolean(item.msgId, false);
        }
        // The first notice gives the notification its title and its id, even when several arrived
        // together.
        GexinItem first = items.get(0);
        Intent open;
        if (items.size() == 1) {
            open = new Intent(context, CommonWebPage.class);
            open.putExtra("URL", first.url);
            open.putExtra("isFromNotice", true);
            open.putExtra("GexinItemData", first);
        } else {
            open = new Intent(context, GexinMulNewsPaperActivity.class);
            open.putExtra("GexinItemData", items);
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The MsgId hash is both the notification id and the PendingIntent request code, so a
        // notice pushed again with the same MsgId replaces its notification, and
        // FLAG_UPDATE_CURRENT refreshes the intent's extras.
        int id = first.msgId.hashCode();
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(first.title)
                .setContentText(items.size() == 1 ? first.summary
                        : context.getString(R.string.gexin_notice_count, items.size()))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    /** A notice's page was opened: the notice is read from now on. */
    public void reportClick(GexinItem item) {
        if (item == null) {
            return;
        }
        item.read = true;
        // commit writes synchronously, so the flag is already stored when a later handlePayload
        // reads it.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(item.msgId, true).commit();
    }
}
