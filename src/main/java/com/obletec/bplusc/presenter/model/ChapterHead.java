/*
 * Serializable holder with public fields; ChapterGroupBuilder.getChapterInfo reads its id and
 * name, and downloaded stays false until set.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * The latest chapter of a content, shown above its chapter list.
 */
public class ChapterHead implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String chapterId;

    public String chapterName;

    public boolean downloaded;
}
