/*
 * Wraps the root ResponseNode of a parsed reply and answers queries against it. getNodes walks a
 * dotted path one level at a time and gathers every matching child of every node found so far.
 * getFee looks only one level below the root. After release drops the root, both queries return
 * their empty answers.
 */
package com.obletec.bplusc.presenter.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A parsed server reply. Nodes are found by dotted paths from the root element, e.g.
 * "Response.GetFascicleListRsp.FascicleInfoList.FascicleInfo" gives every FascicleInfo element at
 * that place.
 */
public class ResponseTree implements Serializable {

    private static final long serialVersionUID = 1L;

    private ResponseNode root;

    public ResponseTree(ResponseNode root) {
        this.root = root;
    }

    public ResponseNode getRoot() {
        return root;
    }

    /** The nodes at a dotted path; an empty list when there is none (or after release). */
    public ArrayList<ResponseNode> getNodes(String path) {
        ArrayList<ResponseNode> level = new ArrayList<ResponseNode>();
        if (root == null || path == null) {
            return level;
        }
        String[] names = path.split("\\.");
        // The first name must be the root's own name, so "Rsp.X" against a root named "Response"
        // gives an empty list.
        if (!names[0].equals(root.getName())) {
            return level;
        }
        level.add(root);
        // Each pass replaces the level with all children of that name, so "Response.A.B" gives
        // every B under every A. A name with no match empties the level for the rest of the path.
        for (int i = 1; i < names.length; i++) {
            ArrayList<ResponseNode> next = new ArrayList<ResponseNode>();
            for (ResponseNode node : level) {
                next.addAll(node.getChildren(names[i]));
            }
            level = next;
        }
        return level;
    }

    /** The fee an order reply carries: the first fee element under its Rsp element; null when none. */
    public String getFee() {
        if (root == null) {
            return null;
        }
        // Only the root's direct children are searched, in order, and the first one holding a fee
        // child wins; a fee nested deeper is not found.
        for (ResponseNode rsp : root.getChildren()) {
            ArrayList<ResponseNode> fee = rsp.getChildren("fee");
            if (!fee.isEmpty()) {
                return fee.get(0).getValue();
            }
        }
        return null;
    }

    /** Drops the parsed nodes. */
    public void release() {
        root = null;
    }
}
