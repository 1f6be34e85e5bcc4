package com.obletec.bplusc.localbook.model;

import java.util.Vector;

/**
 * A chapter read from a downloaded content: its place among the chapters, its text and the parts
 * it is stored in (PageEntry).
 */
public class ChapterData {

    public String chapterId;

    public String chapterName;

    /** 0-based place in the content. */
    public int chapterOrder;

    /** 1-based place as the chapter list shows it. */
    public int displayOrder;

    /** The chapter's text; null for a picture chapter. */
    public char[] content;

    public String prevChapterId;

    public String prevChapterName;

    public String nextChapterId;

    public String nextChapterName;

    public int pageCount;

    public Vector pages = new Vector();
}
