/*
 * Abstract page model that reader views walk through using the next and previous links, the
 * position and the title, drawing whatever getProperties returns.
 */
package com.obletec.bplusc.reader.content;

/**
 * A page as the reader's views show it: its place among the pages around it, its title and what
 * the page renderer draws (getProperties).
 */
public abstract class PageInfo {

    /** The page after this one, or null when this is the last one laid out. */
    public abstract PageInfo getNextPage();

    /** The page before this one, or null when this is the first one. */
    public abstract PageInfo getPrevPage();

    /**
     * Number of pages this page belongs among; a standalone page reports 1, as ReaderImagePage
     * does.
     */
    public abstract int getPageCount();

    /** 0-based. */
    public abstract int getPageIndex();

    public abstract String getTitle();

    /**
     * What the page renderer draws: a List of the text lines, or a Bitmap for a picture page.
     */
    public abstract Object getProperties();
}
