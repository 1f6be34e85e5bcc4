/*
 * Groups the chapters of one volume under the volume name, which is fixed at construction.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One volume of a paper book's table of contents with its chapters.
 */
public class VolumeInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String volumeName;

    private final ArrayList<ChapterEntry> chapters = new ArrayList<ChapterEntry>();

    public VolumeInfo(String volumeName)
    {
        this.volumeName = volumeName;
    }

    public String getVolumeName()
    {
        return volumeName;
    }

    /**
     * Returns the live list itself, so chapters are added by calling add on it; the reference
     * never changes.
     */
    public ArrayList<ChapterEntry> getChapters()
    {
        return chapters;
    }
}
