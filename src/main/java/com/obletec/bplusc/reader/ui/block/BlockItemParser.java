/*
 * parse walks the list node's children once and builds one BlockItem per child, keeping the
 * server's order. It copies every field that has a value into attributes, then picks the id by the
 * fixed priority of ID_TAGS.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.presenter.response.ResponseNode;

import java.util.ArrayList;

/**
 * Turns the item list of a block reply (ContentInfoList) into BlockItems: each child node is one
 * item whose fields are its child elements; its id is the first of contentID, catalogID, authorID,
 * tagID it has.
 */
public class BlockItemParser {

    /**
     * The array order is the priority: an entry with catalogID and tagID but no contentID gets the
     * catalogID as its id.
     */
    private static final String[] ID_TAGS = { "contentID", "catalogID", "authorID", "tagID" };

    private final Context context;

    private final Handler handler;

    public BlockItemParser(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** The items under the list node; an empty list when it has none. */
    public ArrayList parse(ResponseNode listNode, BlockParams params) {
        ArrayList items = new ArrayList();
        if (listNode == null) {
            return items;
        }
        for (ResponseNode entry : listNode.getChildren()) {
            BlockItem item = new BlockItem();
            for (ResponseNode field : entry.getChildren()) {
                // Fields with a null value are skipped, so attributes never holds null. When a
                // field name repeats, the later value replaces the earlier one.
                if (field.getValue() != null) {
                    item.attributes.put(field.getName(), field.getValue());
                }
            }
            for (String tag : ID_TAGS) {
                if (item.attributes.get(tag) != null) {
                    // An entry carrying none of these tags keeps a null id but is still added to
                    // the list.
                    item.id = (String) item.attributes.get(tag);
                    break;
                }
            }
            items.add(item);
        }
        return items;
    }
}
