package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * One chapter of a chapter list page: id, name, type (100 for a chapter read from an offline
 * list) and whether it is downloaded.
 */
public class ChapterItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String chapterId;

    private String chapterName;

    /**
     * Defaults to 0 until setType is called.
     */
    private int type;

    private boolean downloaded;

    public String getChapterId()
    {
        return chapterId;
    }

    public void setChapterId(String chapterId)
    {
        this.chapterId = chapterId;
    }

    public String getChapterName()
    {
        return chapterName;
    }

    public void setChapterName(String chapterName)
    {
        this.chapterName = chapterName;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public boolean isDownloaded()
    {
        return downloaded;
    }

    /**
     * Takes no argument and only sets the flag to true; this class has no way to clear it again.
     */
    public void setDownloaded()
    {
        downloaded = true;
    }
}
