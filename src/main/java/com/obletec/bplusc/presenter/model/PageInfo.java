/*
 * Describes one page of a text chapter by its index, start offset and length, plus the folder for
 * its pictures and its text. The text stays null until setContent is called, so the page range can
 * be known before the text is loaded.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * One page of a text chapter: its index, where it starts in the chapter text and how many
 * characters it holds, and its text once loaded.
 */
public class PageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int index;

    /**
     * With length, gives the page range: a start of 1200 and a length of 600 cover characters 1200
     * to 1799.
     */
    private int startOffset;

    private int length;

    private String basePath;

    /**
     * Null until setContent stores the loaded text.
     */
    private String content;

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** Folder the page's pictures are found in (local books). */
    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
