/*
 * Download states listed in their stored order; reordering these constants changes the meaning of
 * stored values.
 */
package com.obletec.bplusc.httpservice.download;

/**
 * State of a download; stored by its ordinal (3 = finished, as the readers and the shelf test it).
 */
public enum DownloadState {
    DOWNLOAD_WAITING,
    DOWNLOAD_STARTING,
    DOWNLOAD_PAUSE,
    DOWNLOAD_FINISH
}
