/*
 * Holds one bookmark as an immutable value: the constructor sets every field once and the getters
 * only read them, so an item can be passed around or serialized without being changed.
 */
package com.obletec.bplusc.presenter.parser;

import java.io.Serializable;

/**
 * One bookmark of the account, as a reply lists it (BookmarkList.Bookmark): its id, the content and
 * chapter it marks, and the place in the chapter (the page of a comic or magazine, the play offset
 * of an audio chapter).
 */
public class BookmarkItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String bookmarkId;
    private final String contentId;
    private final String chapterId;
    private final String chapterName;
    /**
     * The place inside the chapter, as an int; 0 is the fallback BookmarkParser passes when it
     * reads the reply's position.
     */
    private final int position;

    public BookmarkItem(String bookmarkId, String contentId, String chapterId, String chapterName, int position)
    {
        this.bookmarkId = bookmarkId;
        this.contentId = contentId;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.position = position;
    }

    public String getBookmarkId()
    {
        return bookmarkId;
    }

    public String getContentId()
    {
        return contentId;
    }

    public String getChapterId()
    {
        return chapterId;
    }

    public String getChapterName()
    {
        return chapterName;
    }

    public int getPosition()
    {
        return position;
    }
}
