/*
 * Shows one chapter as a ChapterBlock. The given ChapterHead is wrapped in a one-item chapter list
 * before the base constructor runs, and chapterOf copies the head's id, name and downloaded mark
 * into a ChapterItem.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;

import com.obletec.bplusc.presenter.model.ChapterHead;
import com.obletec.bplusc.presenter.model.ChapterItem;

import java.util.ArrayList;

/**
 * A block of one chapter under its own title: the latest chapter of a content, shown above its
 * volumes. It behaves as a volume block (ChapterBlock) of that chapter.
 */
public class SimpleChapterBlock extends ChapterBlock
{
    /**
     * displayHeight and screenHeight are the sizes the chapter list measured; the block's row
     * takes its own height.
     */
    public SimpleChapterBlock(Context context, String title, String bookName, String contentId, ChapterHead head,
            boolean selectable, boolean downloadFlag, String contentType, String bigLogo, String pageId,
            String blockId, float displayHeight, float screenHeight, String from)
    {
        super(context, bookName, title, chapterOf(head), contentId, selectable, downloadFlag, contentType, bigLogo,
                false, pageId, blockId, from);
    }

    /**
     * This is static because it runs inside the super call, before the object exists. head must
     * not be null. A head not marked as downloaded leaves the item in ChapterItem's default state.
     */
    private static ArrayList chapterOf(ChapterHead head)
    {
        ArrayList list = new ArrayList();
        ChapterItem item = new ChapterItem();
        item.setChapterId(head.chapterId);
        item.setChapterName(head.chapterName);
        if (head.downloaded)
        {
            item.setDownloaded();
        }
        list.add(item);
        return list;
    }
}
