/*
 * Describes one welcome page as the server sends it; imagePath is the only field that says where
 * the downloaded image sits on the device.
 */
package com.obletec.bplusc.view;

/**
 * One welcome page from the server: how it is shown, where its image is kept on the device once
 * downloaded (imagePath), and the pages it links to.
 */
public class WelcomeItem {

    public String showType;

    public String detailUrl;

    public String imageUrl;

    public String imagePath;

    public String shareText;

    public String onlineUrl;
}
