/*
 * Holds one page of a content's chapter list, filled through its setters and addVolume. It can
 * also build numbered chapter groups from total and perGroup alone, without server data.
 * getChapterInfo turns the latest chapter into a ContentInfo for callers that expect one.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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

    /**
     * total and perGroup feed only getGroups; they are independent of totalCount and of the
     * volumes added.
     */
    private int total;

    private int perGroup;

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

    /** The content's latest chapter as ContentInfo (chapter id and name); null when the page has none. */
    public ContentInfo getChapterInfo()
    {
        // A new ContentInfo is built on each call, so changing it leaves latestChapter as it is.
        if (latestChapter == null)
        {
            return null;
        }
        ContentInfo info = new ContentInfo();
        info.setChapterId(latestChapter.chapterId);
        info.setChapterName(latestChapter.chapterName);
        return info;
    }

    public String getBigLogo()
    {
        return bigLogo;
    }

    public void setBigLogo(String bigLogo)
    {
        this.bigLogo = bigLogo;
    }

    /** How many chapters getGroups splits up. */
    public void setTotal(int total)
    {
        this.total = total;
    }

    /** How many chapters each group of getGroups holds. */
    public void setPerGroup(int perGroup)
    {
        this.perGroup = perGroup;
    }

    /**
     * The chapters 1 to total in groups of perGroup (the last one may hold fewer), each chapter
     * numbered by its place (chapter id and name); null when there is nothing to split.
     */
    public List<ChapterGroup> getGroups()
    {
        // Zero or negative values give null, not an empty list.
        if (total <= 0 || perGroup <= 0)
        {
            return null;
        }
        List<ChapterGroup> groups = new ArrayList<ChapterGroup>();
        // With total 45 and perGroup 20, the groups are 1-20, 21-40 and 41-45.
        for (int first = 1; first <= total; first += perGroup)
        {
            int last = Math.min(total, first + perGroup - 1);
            ChapterGroup group = new ChapterGroup();
            group.setVolumeName(first + "-" + last);
            for (int n = first; n <= last; n++)
            {
                ChapterItem item = new ChapterItem();
                // Chapter ids and names are just the running numbers, not server ids.
                item.setChapterId(String.valueOf(n));
                item.setChapterName(String.valueOf(n));
                group.addChapter(item);
            }
            groups.add(group);
        }
        return groups;
    }
}
