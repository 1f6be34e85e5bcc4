/*
 * Holds the publishing details of a paper book as eleven strings fixed by the constructor, plus a
 * public charCount that the constructor does not set.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * The publishing details of a paper book.
 */
public class PublishInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The fields are package-private and have no setters, so only classes in this package can
     * change them after construction.
     */
    String isbn;

    String printDate;

    String publisher;

    String author;

    String edition;

    String printOrder;

    /**
     * Kept as text like the other details, not as a number.
     */
    String pageCount;

    String format;

    String paper;

    String packaging;

    String language;

    /**
     * The eleven arguments go to the fields in the same order. All are strings, so passing two in
     * the wrong order still compiles.
     */
    public PublishInfo(String isbn, String printDate, String publisher, String author, String edition, String printOrder, String pageCount, String format, String paper, String packaging, String language)
    {
        this.isbn = isbn;
        this.printDate = printDate;
        this.publisher = publisher;
        this.author = author;
        this.edition = edition;
        this.printOrder = printOrder;
        this.pageCount = pageCount;
        this.format = format;
        this.paper = paper;
        this.packaging = packaging;
        this.language = language;
    }

    /** Characters in thousands; -1 when unknown. */
    public int charCount = -1;

    public int getCharCount()
    {
        return charCount;
    }

    public String getIsbn()
    {
        return isbn;
    }

    public String getPrintDate()
    {
        return printDate;
    }

    public String getPublisher()
    {
        return publisher;
    }

    public String getAuthor()
    {
        return author;
    }

    public String getEdition()
    {
        return edition;
    }

    public String getPrintOrder()
    {
        return printOrder;
    }

    public String getPageCount()
    {
        return pageCount;
    }

    public String getFormat()
    {
        return format;
    }

    public String getPaper()
    {
        return paper;
    }

    public String getPackaging()
    {
        return packaging;
    }

    public String getLanguage()
    {
        return language;
    }
}
