/*
 * Allocates two equal PageBitmaps once and swaps between them. A NEXT_PAGE request toggles the
 * index and returns the other bitmap, while CUR_PAGE returns the one last handed out. reset clears
 * both pages but keeps the index.
 */
package com.neusoft.reader.ui.pageflip;

/**
 * Two page bitmaps of the screen's size. CUR_PAGE is the one showing the page on screen;
 * asking for NEXT_PAGE hands out the other one, which then becomes the current one, so a turn
 * draws the new page into it while the old page's bitmap is kept for the flip.
 */
public class PageBitmapProvider {

    private final PageBitmap[] pages = new PageBitmap[2];

    private int current = 0;

    public PageBitmapProvider(int width, int height) {
        pages[0] = new PageBitmap(width, height);
        pages[1] = new PageBitmap(width, height);
    }

    public PageBitmap getPage(PagePosition position) {
        if (position == PagePosition.NEXT_PAGE) {
            // 0 becomes 1 and 1 becomes 0, so two NEXT_PAGE calls in a row come back to the first
            // bitmap.
            current = 1 - current;
        }
        return pages[current];
    }

    /** Forgets the pages drawn, so each is drawn again when next shown. */
    public void reset() {
        pages[0].setPage(null);
        pages[1].setPage(null);
    }

    public void release() {
        pages[0].release();
        pages[1].release();
    }
}
