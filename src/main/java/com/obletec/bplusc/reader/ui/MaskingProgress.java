/*
 * Uses the platform horizontal bar style for both constructors. After the bar draws itself, it
 * lays a translucent black layer over the whole view whenever ThemeResources reports night mode.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal ProgressBar that darkens itself in night mode.
 */
public class MaskingProgress extends ProgressBar {

    public MaskingProgress(Context context) {
        // Passing the style attribute as the third argument makes a bar built in code horizontal
        // too, instead of the default spinner.
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public MaskingProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ThemeResources.isNightMode()) {
            canvas.drawARGB(150, 0, 0, 0);
        }
    }
}
