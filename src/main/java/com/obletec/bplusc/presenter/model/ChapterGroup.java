/*
 * Serializable volume of a chapter list page. addChapter appends in call order, and getChapters
 * returns that same raw list, whose ChapterItem entries callers cast back; volumeName is null
 * until set.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One volume of a chapter list page: its name and its chapters (ChapterItem) in order.
 */
public class ChapterGroup implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String volumeName;

    private final ArrayList chapters = new ArrayList();

    public String getVolumeName()
    {
        return volumeName;
    }

    public void setVolumeName(String volumeName)
    {
        this.volumeName = volumeName;
    }

    public void addChapter(ChapterItem item)
    {
        chapters.add(item);
    }

    public ArrayList getChapters()
    {
        return chapters;
    }
}
