/*
 * A serializable record of one pushed notice, passed between screens in intents; read is filled in
 * locally, not from the payload.
 */
package com.obletec.bplusc.gexin;

import java.io.Serializable;

/**
 * One pushed notice: its id, title, summary and the page it opens; read once it was opened.
 */
public class GexinItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String msgId;

    public String title;

    public String summary;

    public String url;

    /**
     * Loaded from and saved to GexinManager's preferences under msgId.
     */
    public boolean read;
}
