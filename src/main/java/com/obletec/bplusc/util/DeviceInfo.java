/*
 * A lazily created singleton together with a static display-metrics snapshot, which init replaces
 * each time a reader opens.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The device a reader runs on: its screen, taken when a reader opens (init).
 */
public final class DeviceInfo
{
    private static DeviceInfo instance;

    private static DisplayMetrics metrics;

    private DeviceInfo()
    {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized DeviceInfo getInstance()
    {
        if (instance == null)
        {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /** Reads the screen of the context's display. */
    public static void init(Context context)
    {
        // The metrics come from the context's resources, so they reflect that context's
        // configuration at the moment of the call.
        metrics = context.getResources().getDisplayMetrics();
    }
}
