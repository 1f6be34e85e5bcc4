/*
 * The kinds of request the download machinery is asked to carry out: plain HTTP, image fetches,
 * and start, pause and delete acts on content, issue and plugin downloads.
 */
package com.obletec.bplusc.httpservice.download;

/**
 * What a request to the download machinery asks for: a plain HTTP exchange, an image, or an act on
 * a content, issue or plugin download.
 */
public enum DownloadAction {
    GENERALIZATION_HTTP,
    DOWNLOAD_IMAGE_HTTP,
    DOWNLOAD_START,
    DOWNLOAD_START_FASCICLE,
    DOWNLOAD_PAUSE,
    DOWNLOAD_ALL_PAUSE,
    DOWNLOAD_DELETE,
    DOWNLOAD_PLUGIN,
    DOWNLOAD_PLUGIN_PAUSE,
    DOWNLOAD_PLUGIN_DELETE
}
