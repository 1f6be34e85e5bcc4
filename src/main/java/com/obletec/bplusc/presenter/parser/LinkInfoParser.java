/*
 * Wraps the text of the first url child of the reply element in a LinkInfo; the reply element is
 * the root's first child, whatever its name.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.LinkInfo;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;

import java.util.ArrayList;

/**
 * Reads the page address (the url element of the reply) into a LinkInfo.
 */
public class LinkInfoParser
{
    private final ResponseTree tree;

    public LinkInfoParser(ResponseTree tree)
    {
        this.tree = tree;
    }

    /** The address of the reply, or null when the reply holds none. */
    public LinkInfo parse()
    {
        ResponseNode root = tree.getRoot();
        // A root with no children, or a reply element with no url, gives null, while an empty url
        // gives a LinkInfo holding "".
        if (root == null || root.getChildren().isEmpty())
        {
            return null;
        }
        ArrayList<ResponseNode> url = root.getChildren().get(0).getChildren("url");
        if (url.isEmpty())
        {
            return null;
        }
        return new LinkInfo(url.get(0).getValue());
    }
}
