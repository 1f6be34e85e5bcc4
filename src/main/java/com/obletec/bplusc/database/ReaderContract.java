/*
 * Holds the base content URI of ReaderProvider, to which callers append a table name and
 * optionally a row id. The private constructor keeps the class from being instantiated.
 */
package com.obletec.bplusc.database;

import android.net.Uri;

/**
 * The address of ReaderProvider (authority com.renvilia.reader); its tables are paths under it
 * (channel, catalog, bookmark, document, download, userclickcount, scrawlcount, channeltag, each
 * also with "/&lt;id&gt;").
 */
public final class ReaderContract {

    public static final Uri CONTENT_URI = Uri.parse("content://com.renvilia.reader");

    private ReaderContract() {
    }
}
