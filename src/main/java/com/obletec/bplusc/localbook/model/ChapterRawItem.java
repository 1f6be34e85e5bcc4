package com.obletec.bplusc.localbook.model;

/**
 * One entry of a downloaded content's chapter list.
 */
public class ChapterRawItem {

    public String chapterId;

    public String chapterName;

    /** The volume the chapter belongs to (its fascicle, or the content in a one-volume file). */
    public String volumeId;

    public String volumeName;

    /** The chapters before and after it; null at either end. */
    public String prevChapterId;

    public String nextChapterId;
}
