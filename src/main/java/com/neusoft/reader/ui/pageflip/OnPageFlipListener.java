package com.neusoft.reader.ui.pageflip;

import android.graphics.Bitmap;

/**
 * The reader behind a PageLayout: it turns the page a flip asks for and gives the bitmaps the
 * flip animates.
 */
public interface OnPageFlipListener {

    /**
     * Turns to the next (forward) or previous page. True when the new page is on screen now;
     * false when there is none or it is still being fetched.
     */
    boolean onPageFlip(boolean forward);

    /** The bitmap of the page at a position; null when it can't be shown. */
    Bitmap getPageBitmap(PagePosition position);

    /** A flip the user let go of too early: turn back to the page it started from. */
    void onFlipDropped(boolean forward);

    /** The flip animation ended. */
    void onFlipFinished();
}
