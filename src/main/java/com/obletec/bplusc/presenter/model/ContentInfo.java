/*
 * Records where reading of a content starts or stands, filled through setters only, since the
 * class offers no getters. It is Serializable, so it can be passed along whole.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * Where reading of a content starts or stands: chapter, offset in it, charge mode, author and
 * status.
 */
public class ContentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String chapterId;

    private String chapterName;

    /**
     * Position inside the chapter; 0 until setOffset is called.
     */
    private int offset;

    private String chargeMode;

    private String authorName;

    /**
     * Defaults to 0 until setStatus is called.
     */
    private int status;

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setChargeMode(String chargeMode) {
        this.chargeMode = chargeMode;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
