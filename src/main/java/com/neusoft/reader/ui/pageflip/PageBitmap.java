/*
 * Keeps one ARGB_8888 bitmap, a Canvas bound to it and the PageInfo last drawn into it, for
 * PageBitmapProvider to hand out. The page stays null until setPage is called, and release frees
 * the bitmap and leaves every getter returning null.
 */
package com.neusoft.reader.ui.pageflip;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.obletec.bplusc.reader.content.PageInfo;

/**
 * One screen-sized bitmap of a PageBitmapProvider and the page drawn into it.
 */
public class PageBitmap implements PageFlipContent {

    private Bitmap bitmap;

    private Canvas canvas;

    private PageInfo page;

    PageBitmap(int width, int height) {
        // Each side is at least 1, because Bitmap.createBitmap throws on a zero size: 0 by 480
        // gives 1 by 480.
        bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public Canvas getCanvas() {
        return canvas;
    }

    @Override
    public PageInfo getPage() {
        return page;
    }

    @Override
    public void setPage(PageInfo page) {
        this.page = page;
    }

    final void release() {
        page = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        canvas = null;
    }
}
