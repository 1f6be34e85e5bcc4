/*
 * Holds one chapter of a chapter-by-chapter download and how much of its file has been fetched;
 * DownloadData keeps these in a list and clones each one when it is cloned.
 */
package com.obletec.bplusc.database.model;

import java.io.Serializable;

/**
 * One chapter of a content downloaded chapter by chapter (audio books).
 */
public class DownloadChapter implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public String chapterId;

    public String chapterName;

    /** Address the chapter file is fetched from. */
    public String url;

    /** Bytes already fetched. */
    public int downloadedSize;

    /** Bytes of the chapter file, as text ("" while unknown). */
    public String fileSize;

    /**
     * A field-by-field copy is enough here, because every field is a String or an int.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
