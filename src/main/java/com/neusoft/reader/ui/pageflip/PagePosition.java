/*
 * Chooses which of the provider's two bitmaps getPage returns; NEXT_PAGE swaps them.
 */
package com.neusoft.reader.ui.pageflip;

/**
 * The two page bitmaps of a PageBitmapProvider: the page on screen, and the one a turn draws into.
 */
public enum PagePosition {
    CUR_PAGE, NEXT_PAGE
}
