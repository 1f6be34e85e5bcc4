/*
 * Carries the pay page address as an immutable value set once in the constructor.
 */
package com.obletec.bplusc.presenter.model;

/**
 * The address of the charge (pay) page.
 */
public class ChargeLinkInfo
{
    private final String url;

    public ChargeLinkInfo(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }
}
