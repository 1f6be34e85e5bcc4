package com.obletec.bplusc.httpservice.download;

/**
 * State of a download; stored by its ordinal.
 */
public enum DownloadState {
    DOWNLOAD_STARTING,
    DOWNLOAD_PAUSE,
    DOWNLOAD_FINISH
}
