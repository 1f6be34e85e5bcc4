/*
 * Draws the image as usual, then, on every draw while night mode is on, paints a translucent black
 * layer over the whole view, so the dimming follows a skin switch on the next redraw.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that darkens what it shows in night mode. Added empty over a page, it dims the page.
 */
public class MaskingImageView extends ImageView {

    public MaskingImageView(Context context) {
        super(context);
    }

    public MaskingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ThemeResources.isNightMode()) {
            // An alpha of 150 out of 255 lays about 59 percent black over what was drawn.
            canvas.drawARGB(150, 0, 0, 0);
        }
    }
}
