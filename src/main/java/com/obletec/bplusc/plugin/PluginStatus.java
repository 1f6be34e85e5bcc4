/*
 * States a plugin can be shown in, from downloadable to in use.
 */
package com.obletec.bplusc.plugin;

/**
 * State of a plugin on this device, as the management screens show it.
 */
public enum PluginStatus {
    CAN_DOWNLOAD,
    DOWNLOADING,
    PAUSE,
    WAITING,
    CAN_INSTALL,
    INSTALLING,
    CAN_UPDATE,
    CAN_USE,
    USING
}
