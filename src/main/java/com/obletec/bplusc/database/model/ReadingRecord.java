/*
 * Carries one scrawlcount row between ReaderDatabaseHelper and its callers as plain text fields:
 * the user id, then seven flags and seven client versions, one pair per guide. Nothing here checks
 * their values.
 */
package com.obletec.bplusc.database.model;

/**
 * For one user, whether each reader's guide was shown ("1"), or how often ("0".."3"), and the
 * client version it was shown in: a row of table scrawlcount.
 */
public class ReadingRecord {

    public String userId;

    public String defaultClickedFlag;

    public String comicClickedFlag;

    public String magazineClickedFlag;

    public String spareClickedFlag;

    public String bookClickedFlag;

    public String paperClickedFlag;

    public String secondPaperClickedFlag;

    public String defaultClientVersion;

    public String magazineClientVersion;

    public String comicClientVersion;

    public String spareClientVersion;

    public String bookClientVersion;

    public String paperClientVersion;

    public String secondPaperClientVersion;
}
