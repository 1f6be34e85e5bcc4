/*
 * Spins the loading icon once per duration around its centre; the owner sets the repeat count.
 */
package com.obletec.bplusc.view;

import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * One full turn of the loading icon around its own centre, at an even speed, in the given number
 * of milliseconds. The owner sets the repeat count and starts it on the icon.
 */
public class LoadingAnimation extends RotateAnimation {

    public LoadingAnimation(int duration) {
        super(0f, 360f, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 0.5f);
        setDuration(duration);
        // A linear interpolator replaces the default ease-in and ease-out, so repeated turns run
        // smoothly with no pause at each lap.
        setInterpolator(new LinearInterpolator());
    }
}
