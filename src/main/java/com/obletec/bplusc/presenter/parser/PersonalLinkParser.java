/*
 * Makes one PersonalLink per Link element of the personal link reply, in reply order; the paths
 * start at Response.GetPersonalLinkRsp.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.PersonalLink;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;

import java.util.ArrayList;

/**
 * Reads the personal page links (Response.GetPersonalLinkRsp.LinkList.Link: type, description,
 * url) in reply order.
 */
public class PersonalLinkParser
{
    /**
     * Each call walks the tree again and returns a new list.
     */
    public ArrayList parse(ResponseTree tree)
    {
        ArrayList links = new ArrayList();
        for (ResponseNode link : tree.getNodes("Response.GetPersonalLinkRsp.LinkList.Link"))
        {
            links.add(new PersonalLink(value(link, "type"), value(link, "description"), value(link, "url")));
        }
        return links;
    }

    /**
     * Gives "" instead of null for a missing child, so a PersonalLink never holds a null type,
     * description or url.
     */
    private static String value(ResponseNode node, String name)
    {
        ArrayList<ResponseNode> children = node.getChildren(name);
        return children.isEmpty() || children.get(0).getValue() == null ? "" : children.get(0).getValue();
    }
}
