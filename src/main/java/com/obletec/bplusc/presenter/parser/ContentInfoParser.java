/*
 * Turns the first ContentInfo element of the reply into a BlockItem tree. Plain children become
 * attributes of the content item, and each ChapterList.Chapter becomes a child BlockItem with its
 * own attributes. The ids are taken from the collected attributes once all children have been
 * read.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.block.BlockItem;

import java.util.ArrayList;

/**
 * Reads the ContentInfo element of a reply (&lt;Response&gt;&lt;XxxRsp&gt;&lt;ContentInfo&gt;...)
 * into a BlockItem: contentID is its id, every other child element a field under its name
 * (contentName, authorName, speakerName, description, bigLogo, chargeMode...), and each Chapter
 * of a ChapterList (chapterID, chapterName, ...) an entry under it.
 */
public class ContentInfoParser
{
    private static ContentInfoParser instance;

    private ContentInfoParser()
    {
    }

    /**
     * Creates the shared instance lazily under the class lock.
     */
    public static synchronized ContentInfoParser getInstance()
    {
        if (instance == null)
        {
            instance = new ContentInfoParser();
        }
        return instance;
    }

    /** The content of a reply; null when the reply holds none. */
    public static BlockItem parse(ResponseTree tree)
    {
        ResponseNode body = ResponseValues.body(tree);
        if (body == null)
        {
            return null;
        }
        ArrayList<ResponseNode> found = body.getChildren("ContentInfo");
        if (found.isEmpty())
        {
            return null;
        }
        BlockItem content = new BlockItem();
        for (ResponseNode field : found.get(0).getChildren())
        {
            if ("ChapterList".equals(field.getName()))
            {
                // Every ChapterList child contributes, so chapters from several lists are appended
                // to the same item list in reply order.
                for (ResponseNode c : field.getChildren("Chapter"))
                {
                    BlockItem chapter = new BlockItem();
                    for (ResponseNode f : c.getChildren())
                    {
                        // All children are copied, empty ones too, unlike ChapterInfoParser, which
                        // skips empty values.
                        chapter.attributes.put(f.getName(), f.getValue());
                    }
                    chapter.id = (String) chapter.attributes.get("chapterID");
                    content.getItems().add(chapter);
                }
            }
            else
            {
                content.attributes.put(field.getName(), field.getValue());
            }
        }
        // This is read after the loop, so the id is found wherever contentID sits among the
        // children.
        content.id = (String) content.attributes.get("contentID");
        return content;
    }
}
