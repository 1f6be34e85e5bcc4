package com.obletec.bplusc.reader.recentlyread;

/**
 * How a content came into the reading history.
 */
public enum RecentlyReadType {
    /** Its download finished. */
    NOTIFICATION_DOWNLOAD,

    /** It was opened in a reader. */
    READ
}
