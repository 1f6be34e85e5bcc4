/*
 * Gives the flip code a bitmap, a canvas that draws into it, and the PageInfo stored with setPage.
 * PageBitmap is the implementation PageBitmapProvider uses.
 */
package com.neusoft.reader.ui.pageflip;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.obletec.bplusc.reader.content.PageInfo;

/**
 * A bitmap a page is drawn into for the flip animation, with the page it holds.
 */
public interface PageFlipContent {

    Bitmap getBitmap();

    /** A canvas drawing into the bitmap. */
    Canvas getCanvas();

    /** The page last drawn into the bitmap; null when none. */
    PageInfo getPage();

    void setPage(PageInfo page);
}
