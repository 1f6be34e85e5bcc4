package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a content's chapter list: its volumes (ChapterGroup), the content's total chapter
 * count, its latest chapter and cover.
 */
public class ChapterGroupBuilder implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final ArrayList volumes = new ArrayList();

    private int totalCount;

    private ChapterHead latestChapter;

    private String bigLogo;

    public void addVolume(ChapterGroup group)
    {
        volumes.add(group);
    }

    public ArrayList getVolumes()
    {
        return volumes;
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

    public ChapterHead getLatestChapter()
    {
        return latestChapter;
    }

    public void setLatestChapter(ChapterHead latestChapter)
    {
        this.latestChapter = latestChapter;
    }

    public String getBigLogo()
    {
        return bigLogo;
    }

    public void setBigLogo(String bigLogo)
    {
        this.bigLogo = bigLogo;
    }
}
