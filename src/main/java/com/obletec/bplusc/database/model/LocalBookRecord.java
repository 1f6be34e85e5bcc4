/*
 * Carries the three localbook columns that LocalBookDao.query reads for each matching row.
 */
package com.obletec.bplusc.database.model;

/**
 * A file on the local shelf as the readers look it up: where the last reading stopped, and the
 * download it came from.
 */
public class LocalBookRecord {

    public String path;

    public int readPosition;

    public String downloadPath;
}
