/*
 * Holds the update offer as a plain bean filled through setters. Unlike the other model classes
 * here it is not Serializable.
 */
package com.obletec.bplusc.presenter.model;

/**
 * A newer client the server offers: its version, download address, whether the update is forced,
 * and its notes.
 */
public class UpdateInfo
{
    private String version;

    private String url;

    /**
     * Defaults to false until setMustUpdate(true) is called.
     */
    private boolean mustUpdate;

    private String message;

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public boolean isMustUpdate()
    {
        return mustUpdate;
    }

    public void setMustUpdate(boolean mustUpdate)
    {
        this.mustUpdate = mustUpdate;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
