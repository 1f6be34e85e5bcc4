/*
 * Holds one issue of a content and its fetch state, both as a row of table fascicle and as an
 * element of DownloadData.fascicles.
 */
package com.obletec.bplusc.database.model;

import java.io.Serializable;

/**
 * One issue (fascicle) of a content, as table fascicle keeps it. state is the DownloadState
 * ordinal (3 finished).
 */
public class DownloadFascicle implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public String contentId;

    public String contentType;

    public String fascicleId;

    public String fascicleName;

    /** Address the issue file is fetched from. */
    public String url;

    /** Size as the server shows it, e.g. "6.69M". */
    public String sizeText;

    /** Where the downloaded issue lies. */
    public String localPath;

    public int state;

    public boolean downloading;

    /**
     * A field-by-field copy is enough because every field is a String, an int or a boolean;
     * DownloadData.clone relies on this.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
