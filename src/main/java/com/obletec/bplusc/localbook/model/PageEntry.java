package com.obletec.bplusc.localbook.model;

/**
 * One stored part of a chapter: where its characters (or, for a picture chapter, its page) sit in
 * the chapter and the file it is read from.
 */
public class PageEntry {

    public int offset;

    public int length;

    /** The file, as "&lt;package path&gt;/&lt;entry name&gt;". */
    public String path;
}
