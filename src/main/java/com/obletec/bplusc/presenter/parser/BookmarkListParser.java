/*
 * Turns each BookmarkList.Bookmark element into a raw HashMap instead of a BookmarkItem, renaming
 * contentID to "contentId" and position to "location" along the way. Every map has all five keys,
 * and only chapterName and location get defaults.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the bookmarks of a reply (BookmarkList.Bookmark below the reply element: bookmarkID,
 * contentID, chapterID, chapterName, position) into maps with the keys the text reader keeps its
 * bookmarks under: "bookmarkID", "contentId", "chapterID", "chapterName", "location".
 */
public class BookmarkListParser
{
    private static BookmarkListParser instance;

    private BookmarkListParser()
    {
    }

    /**
     * Creates the single instance lazily; it is synchronized so that two threads cannot both see
     * null and create two instances.
     */
    public static synchronized BookmarkListParser getInstance()
    {
        if (instance == null)
        {
            instance = new BookmarkListParser();
        }
        return instance;
    }

    /** The bookmarks of a reply, in its order; empty when it holds none. */
    public static ArrayList parse(ResponseTree tree)
    {
        ArrayList list = new ArrayList();
        for (ResponseNode node : ResponseValues.nodes(tree, "BookmarkList.Bookmark"))
        {
            HashMap map = new HashMap();
            map.put("bookmarkID", ResponseValues.value(node, "bookmarkID"));
            map.put("contentId", ResponseValues.value(node, "contentID"));
            map.put("chapterID", ResponseValues.value(node, "chapterID"));
            String name = ResponseValues.value(node, "chapterName");
            // Only a missing element gets a default. A chapterName or position that is present but
            // empty gives "", so location can be "" rather than "0".
            map.put("chapterName", name == null ? "" : name);
            String position = ResponseValues.value(node, "position");
            map.put("location", position == null ? "0" : position);
            list.add(map);
        }
        return list;
    }
}
