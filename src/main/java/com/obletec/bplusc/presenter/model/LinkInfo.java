/*
 * Carries a store page address as an immutable value, fixed at construction.
 */
package com.obletec.bplusc.presenter.model;

/**
 * The address of a web store page.
 */
public class LinkInfo
{
    private final String url;

    public LinkInfo(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }
}
