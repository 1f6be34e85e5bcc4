/*
 * Holds one parsed entry as a loose map from server field names to values, with typed getters for
 * a few fields and a list of nested entries. BlockItemParser fills in id and attributes.
 */
package com.obletec.bplusc.reader.ui.block;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One entry of a block or content reply: its id, the fields the server sent for it (name,
 * description, bigLogo, authorName, speakerName, ...) and the entries listed under it.
 */
public class BlockItem {

    /** Id of the entry (content id, catalog id, ...). */
    public String id;

    /** The entry's fields by the server's tag names. */
    public HashMap attributes = new HashMap();

    /**
     * Created once and final, so getItems always returns this same list, and callers add nested
     * entries to it directly.
     */
    private final ArrayList items = new ArrayList();

    /** The entries under this one (chapters of a content, ...); never null. */
    public ArrayList getItems() {
        return items;
    }

    /** Field speakerName (reader of an audio book). */
    public String getSpeaker() {
        // Returns null when the server sent no such field; a stored value is expected to be a
        // String.
        return (String) attributes.get("speakerName");
    }

    /** Field description (summary of a content). */
    public String getSummary() {
        return (String) attributes.get("description");
    }
}
