/*
 * Helpers the parsers call instead of walking the tree themselves: body finds the reply element,
 * and nodes and value look below it. All of them accept null, so a missing reply turns into empty
 * results.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;

import java.util.ArrayList;

/**
 * Small readers shared by the shop parsers: the text of a child element, and the reply element
 * (the &lt;ActionRsp&gt; under Response) whatever its name.
 */
public final class ResponseValues
{
    private ResponseValues()
    {
    }

    /** The text of the first child of that name (dotted names walk down); null when there is none. */
    public static String value(ResponseNode node, String name)
    {
        if (node == null)
        {
            return null;
        }
        ArrayList<ResponseNode> children = node.getChildren(name);
        // getValue is never null, so null here always means the child is absent, and an empty
        // element gives "".
        return children.isEmpty() ? null : children.get(0).getValue();
    }

    /** The reply element of a parsed reply; null for no reply. */
    public static ResponseNode body(ResponseTree tree)
    {
        if (tree == null || tree.getRoot() == null || tree.getRoot().getChildren().isEmpty())
        {
            return null;
        }
        // The root's first child is taken as the reply element, and any further child is ignored.
        return tree.getRoot().getChildren().get(0);
    }

    /** The elements at a dotted path below the reply element; empty for no reply. */
    public static ArrayList<ResponseNode> nodes(ResponseTree tree, String path)
    {
        ResponseNode body = body(tree);
        return body == null ? new ArrayList<ResponseNode>() : body.getChildren(path);
    }
}
