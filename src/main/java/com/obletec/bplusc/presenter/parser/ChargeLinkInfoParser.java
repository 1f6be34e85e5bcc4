/*
 * Wraps the text of the first url child of the reply element in a ChargeLinkInfo, taking the
 * root's first child as the reply element whatever its name.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ChargeLinkInfo;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;

import java.util.ArrayList;

/**
 * Reads the page address (the url element of the reply) into a ChargeLinkInfo.
 */
public class ChargeLinkInfoParser
{
    private final ResponseTree tree;

    public ChargeLinkInfoParser(ResponseTree tree)
    {
        this.tree = tree;
    }

    /** The address of the reply, or null when the reply holds none. */
    public ChargeLinkInfo parse()
    {
        ResponseNode root = tree.getRoot();
        if (root == null || root.getChildren().isEmpty())
        {
            return null;
        }
        // Only the first url is used, and a url that is present but empty gives an info holding
        // "".
        ArrayList<ResponseNode> url = root.getChildren().get(0).getChildren("url");
        if (url.isEmpty())
        {
            return null;
        }
        return new ChargeLinkInfo(url.get(0).getValue());
    }
}
