/*
 * Builds one BookmarkItem per BookmarkList.Bookmark element in reply order, turning position into
 * an int and keeping the other fields as text. Unlike BookmarkListParser, it gives no default for
 * a missing chapterName, so that field stays null.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.util.UrlChecker;

import java.util.ArrayList;

/**
 * Reads the bookmarks a reply lists (BookmarkList.Bookmark below the reply element: bookmarkID,
 * contentID, chapterID, chapterName, position) into BookmarkItems, as the bookmark list and the
 * add-bookmark answers carry them.
 */
public class BookmarkParser
{
    private static BookmarkParser instance;

    private BookmarkParser()
    {
    }

    public static synchronized BookmarkParser getInstance()
    {
        if (instance == null)
        {
            instance = new BookmarkParser();
        }
        return instance;
    }

    /** The bookmarks of a reply, in its order; empty when it lists none. */
    public static ArrayList parse(ResponseTree tree)
    {
        ArrayList list = new ArrayList();
        for (ResponseNode node : ResponseValues.nodes(tree, "BookmarkList.Bookmark"))
        {
            // The arguments follow the constructor's order: bookmark id, content id, chapter id,
            // chapter name, then the position, with 0 passed as the fallback to
            // UrlChecker.parseInt.
            list.add(new BookmarkItem(ResponseValues.value(node, "bookmarkID"),
                    ResponseValues.value(node, "contentID"), ResponseValues.value(node, "chapterID"),
                    ResponseValues.value(node, "chapterName"),
                    UrlChecker.parseInt(ResponseValues.value(node, "position"), 0)));
        }
        return list;
    }
}
