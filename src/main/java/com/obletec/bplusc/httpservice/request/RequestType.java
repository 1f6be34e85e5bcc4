package com.obletec.bplusc.httpservice.request;

/**
 * How MainService carries out a request: a plain GET or POST, or one of the download kinds it
 * reports by broadcast.
 */
public enum RequestType {
    HTTP_GET,
    HTTP_POST,
    DOWNLOAD_UPDATE,
    DOWNLOAD_IMAGE_HTTP,
    DOWNLOAD_START_FASCICLE,
    DOWNLOAD_START_NEWSPAPER,
    DOWNLOAD_PLUGIN,
    DOWNLOAD_PLUGIN_PAUSE,
    DOWNLOAD_PLUGIN_ALL_PAUSE,
    DOWNLOAD_PLUGIN_DELETE
}
