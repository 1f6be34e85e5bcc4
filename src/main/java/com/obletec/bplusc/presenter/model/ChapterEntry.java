/*
 * Immutable id and name of one chapter of a paper book, built by BookInfo.parse for each
 * ChapterList.Chapter node and added in reply order.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * One chapter of a paper book's table of contents.
 */
public class ChapterEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String id;

    private final String name;

    public ChapterEntry(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
