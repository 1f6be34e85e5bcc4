/*
 * Renders drawables into offscreen bitmaps for the flip widget.
 */
package com.neusoft.reader.ui.pageflip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers of the flip widget.
 */
final class BitmapUtil {

    private BitmapUtil() {
    }

    /** Draws a drawable into a new bitmap as wide as its bounds and height pixels high. */
    static Bitmap drawableToBitmap(Drawable drawable, int height, Bitmap.Config config) {
        // Both sides are clamped to at least 1 because createBitmap rejects a zero size; e.g.
        // empty bounds and height 0 give a 1 by 1 bitmap.
        int width = Math.max(1, drawable.getBounds().width());
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, height), config);
        Canvas canvas = new Canvas(bitmap);
        // The drawable keeps these new bounds after the call.
        drawable.setBounds(0, 0, width, Math.max(1, height));
        drawable.draw(canvas);
        return bitmap;
    }
}
