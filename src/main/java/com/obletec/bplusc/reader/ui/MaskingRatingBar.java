/*
 * Draws the stars as usual and then, while night mode is on, covers the whole view with the same
 * 150-alpha black layer the other masking views use; the check runs on every draw.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * RatingBar that darkens itself in night mode.
 */
public class MaskingRatingBar extends RatingBar {

    public MaskingRatingBar(Context context) {
        super(context);
    }

    public MaskingRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ThemeResources.isNightMode()) {
            canvas.drawARGB(150, 0, 0, 0);
        }
    }
}
