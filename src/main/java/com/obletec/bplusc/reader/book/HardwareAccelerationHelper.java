/*
 * Keeps the last activity given to the constructor in a static field so that apply can later
 * switch that activity's whole decor view to a software layer. apply does nothing before any
 * helper is built or when the activity has no window.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Draws a reader's window without hardware acceleration: the page curl clips with region
 * operations the hardware renderer does not support.
 */
class HardwareAccelerationHelper {

    private static Activity activity;

    HardwareAccelerationHelper(Activity activity, Context context) {
        HardwareAccelerationHelper.activity = activity;
    }

    /** Makes the window of the last activity given draw in software. */
    static void apply() {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
