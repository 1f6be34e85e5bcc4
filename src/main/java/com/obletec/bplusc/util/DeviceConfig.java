/*
 * Holds only a flag: load marks the configuration as loaded, and calling it again simply sets the
 * flag once more.
 */
package com.obletec.bplusc.util;

/**
 * The device's configuration, loaded once before the first web page is shown.
 */
public final class DeviceConfig
{
    /** Whether {@link #load()} has run. */
    public static boolean loaded;

    private DeviceConfig()
    {
    }

    public static synchronized void load()
    {
        loaded = true;
    }
}
