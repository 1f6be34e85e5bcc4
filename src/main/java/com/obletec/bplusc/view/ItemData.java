/*
 * Holds the fields of one welcome page read from the paperwelcome table; every field is public
 * text and may be null.
 */
package com.obletec.bplusc.view;

/**
 * One welcome page as stored in table paperwelcome: how it is shown, its local image and the
 * pages it links to.
 */
public class ItemData {

    public String showType;

    public String detailUrl;

    public String imageUrl;

    public String shareText;

    public String onlineUrl;
}
