/*
 * Stores one element of a parsed reply, with its trimmed text and its children in document order;
 * the parsers look elements up by name through getChildren.
 */
package com.obletec.bplusc.presenter.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One element of a server reply: its name, its text and its child elements.
 */
public class ResponseNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    /**
     * Starts as "", and setValue turns null into "", so getValue never returns null.
     */
    private String value = "";

    private final ArrayList<ResponseNode> children = new ArrayList<ResponseNode>();

    public ResponseNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The element's own text, trimmed; "" when it has none. */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // Trims on the way in; for example, "  12 \n" is stored as "12".
        this.value = value == null ? "" : value.trim();
    }

    /**
     * The child elements of that name, in document order (empty when there is none). A dotted
     * name walks down: "CityList.City" gives the City elements of every CityList child.
     */
    public ArrayList<ResponseNode> getChildren(String childName) {
        int dot = childName.indexOf('.');
        // Splits at the first dot: for "A.B.C", each A child is asked for "B.C" and the results
        // are joined in order. A leading dot gives index 0, which is not split on, so the whole
        // name is matched as it stands.
        if (dot > 0) {
            ArrayList<ResponseNode> deeper = new ArrayList<ResponseNode>();
            for (ResponseNode child : getChildren(childName.substring(0, dot))) {
                deeper.addAll(child.getChildren(childName.substring(dot + 1)));
            }
            return deeper;
        }
        ArrayList<ResponseNode> out = new ArrayList<ResponseNode>();
        for (ResponseNode child : children) {
            if (child.name.equals(childName)) {
                out.add(child);
            }
        }
        return out;
    }

    /** Every child element. */
    public ArrayList<ResponseNode> getChildren() {
        // Returns the live list, so changing it changes this node.
        return children;
    }

    public void addChild(ResponseNode child) {
        children.add(child);
    }
}
