/*
 * Posts one status-bar notification per download, kept apart by content, chapter and
 * NotificationType. The text depends on the download state, and only a running download shows a
 * progress bar. Every id posted is remembered in a shared set, so cancelAll can remove them all
 * later; the set is guarded by its own lock.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.melderio.client.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Status-bar notifications of downloads: one per download (by its content id), telling whether
 * it waits, runs (with its percent), is paused or finished.
 */
public final class DownloadNotifier {

    /**
     * Ids of every notification posted since the last cancelAll, shared by all callers and only
     * used while locked.
     */
    private static final Set<Integer> shown = new HashSet<Integer>();

    private DownloadNotifier() {
    }

    /** Shows or updates the notification of a download in a DownloadState (by ordinal). */
    public static void showNotification(Context context, DownloadData data, int state, NotificationType type) {
        if (data == null) {
            return;
        }
        int textId;
        // Finish, pause and starting each get their own text; every other state is reported as
        // waiting. data.progress is passed as the format argument of each text.
        if (state == DownloadState.DOWNLOAD_FINISH.ordinal()) {
            textId = R.string.reader_downloads_notify_finished;
        } else if (state == DownloadState.DOWNLOAD_PAUSE.ordinal()) {
            textId = R.string.reader_downloads_notify_paused;
        } else if (state == DownloadState.DOWNLOAD_STARTING.ordinal()) {
            textId = R.string.reader_downloads_notify_running;
        } else {
            textId = R.string.reader_downloads_notify_waiting;
        }
        String name = data.displayName != null ? data.displayName : data.contentName;
        // Only a starting download is ongoing, so the user cannot swipe it away; only a finished
        // one is removed when tapped. A paused download is neither.
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(name == null ? "" : name)
                .setContentText(context.getString(textId, data.progress))
                .setOngoing(state == DownloadState.DOWNLOAD_STARTING.ordinal())
                .setAutoCancel(state == DownloadState.DOWNLOAD_FINISH.ordinal());
        if (state == DownloadState.DOWNLOAD_STARTING.ordinal()) {
            // The bar runs from 0 to 100, so progress is shown as a percent.
            builder.setProgress(100, data.progress, false);
        }
        int id = notificationId(data, type);
        synchronized (shown) {
            shown.add(id);
        }
        // Reusing the id for the same download replaces its earlier notification instead of adding
        // another one.
        manager(context).notify(id, builder.getNotification());
    }

    /** Removes every download notification. */
    public static void cancelAll(Context context) {
        synchronized (shown) {
            for (Integer id : shown) {
                manager(context).cancel(id);
            }
            shown.clear();
        }
    }

    private static int notificationId(DownloadData data, NotificationType type) {
        // Hashes the text contentId/chapterId/type, for example
        // "12/3/NOTIFICATION_DOWNLOAD_CONTENT". A plugin download and a content download of the
        // same chapter therefore get separate notifications.
        return (String.valueOf(data.contentId) + "/" + data.chapterId + "/" + type).hashCode();
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
