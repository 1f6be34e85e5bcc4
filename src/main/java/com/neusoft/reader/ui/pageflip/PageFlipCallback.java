package com.neusoft.reader.ui.pageflip;

/**
 * What the flip widget reports about a flip: the user let go before it went far enough, or the
 * flip animation ended.
 */
public interface PageFlipCallback {

    /** The flip is dropped; the page goes back to where it started. */
    void dropFlip();

    /** The flip animation ended and its bitmaps were released. */
    void onFlipFinished();
}
