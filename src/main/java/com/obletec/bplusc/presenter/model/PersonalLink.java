/*
 * Holds one personal page entry as an immutable value whose three fields are all final and set
 * only in the constructor.
 */
package com.obletec.bplusc.presenter.model;

/**
 * One personal page: its type, a description and its address.
 */
public class PersonalLink
{
    private final String type;

    private final String description;

    private final String url;

    public PersonalLink(String type, String description, String url)
    {
        this.type = type;
        this.description = description;
        this.url = url;
    }

    public String getType()
    {
        return type;
    }

    public String getDescription()
    {
        return description;
    }

    public String getUrl()
    {
        return url;
    }
}
