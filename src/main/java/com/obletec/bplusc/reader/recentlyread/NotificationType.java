/*
 * Which kind of download a notification is for; it forms part of its id.
 */
package com.obletec.bplusc.reader.recentlyread;

/**
 * Kind of download a DownloadNotifier notification reports.
 */
public enum NotificationType {
    NOTIFICATION_DOWNLOAD_PLUGIN,
    NOTIFICATION_DOWNLOAD_CONTENT
}
