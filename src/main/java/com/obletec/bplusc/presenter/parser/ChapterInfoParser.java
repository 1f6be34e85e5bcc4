/*
 * Fills one ChapterInfo from the first ChapterInfo element under the reply element, whatever that
 * element is called. Plain children are passed to setField by name, while PageInfoList and
 * SourceList children are unpacked into PageInfo and PlaybackSource objects. Only the first
 * ChapterInfo is read; any later one is ignored.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.model.PageInfo;
import com.obletec.bplusc.presenter.model.PlaybackSource;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;

import java.util.ArrayList;

/**
 * Reads the ChapterInfo element of a reply (&lt;Response&gt;&lt;XxxRsp&gt;&lt;ChapterInfo&gt;...).
 * Its child elements carry the chapter's fields under their names (contentID, contentName,
 * authorName, speakerName, description, bigLogo, category, typeName, chapterID, chapterName,
 * chapterOrder, content, prev/nextChapterID, prev/nextChapterName, prev/nextChargeMode,
 * prev/nextFreeFlag, prev/nextChapterFeeType, prev/nextPrice, prevProductID, filePath (or url),
 * fileSuffix, resourceType, qualityFlag, hasNextPage, soldNum, ppcNum, length, sourceUrl,
 * downloadAttribute, recommendInfo, chapterCount, pageIndex, pageCount, totalLength, fileSize,
 * duration and totalDuration in seconds, paperID, issueTitle, issueInfo); a PageInfoList of
 * PageInfo (index, startOffset, length) gives the page layout of a text chapter, a SourceList of
 * Source (rate, url) the play sources of an audio chapter.
 */
public class ChapterInfoParser
{
    private static ChapterInfoParser instance;

    private ChapterInfoParser()
    {
    }

    /**
     * Creates the shared instance lazily under the class lock.
     */
    public static synchronized ChapterInfoParser getInstance()
    {
        if (instance == null)
        {
            instance = new ChapterInfoParser();
        }
        return instance;
    }

    /** The chapter of a reply; null when the reply holds none. */
    public static ChapterInfo parse(ResponseTree tree)
    {
        ResponseNode body = ResponseValues.body(tree);
        // With no reply element, or no ChapterInfo below it, the reply carries no chapter, so the
        // result is null rather than an empty ChapterInfo.
        if (body == null)
        {
            return null;
        }
        ArrayList<ResponseNode> found = body.getChildren("ChapterInfo");
        if (found.isEmpty())
        {
            return null;
        }
        ChapterInfo info = new ChapterInfo();
        for (ResponseNode field : found.get(0).getChildren())
        {
            if ("PageInfoList".equals(field.getName()))
            {
                // Pages are added in element order from every PageInfoList child, so two such
                // lists would be joined into one layout.
                for (ResponseNode p : field.getChildren("PageInfo"))
                {
                    PageInfo page = new PageInfo();
                    page.setIndex(toInt(ResponseValues.value(p, "index")));
                    page.setStartOffset(toInt(ResponseValues.value(p, "startOffset")));
                    page.setLength(toInt(ResponseValues.value(p, "length")));
                    info.addPage(page);
                }
            }
            else if ("SourceList".equals(field.getName()))
            {
                // A fresh list is made for each SourceList, so if the element repeats, the last
                // one's sources replace the earlier ones.
                ArrayList sources = new ArrayList();
                for (ResponseNode s : field.getChildren("Source"))
                {
                    PlaybackSource source = new PlaybackSource();
                    source.rate = ResponseValues.value(s, "rate");
                    source.url = ResponseValues.value(s, "url");
                    sources.add(source);
                }
                info.setSources(sources);
            }
            else if (field.getValue().length() > 0)
            {
                info.setField(field.getName(), field.getValue());
            }
        }
        return info;
    }

    /**
     * Reads a page number and falls back to 0 for a missing child (null) or non-numeric text; for
     * example, "12" gives 12, while "" or "12a" gives 0.
     */
    private static int toInt(String s)
    {
        try
        {
            return Integer.parseInt(s);
        }
        catch (Exception e)
        {
            return 0;
        }
    }
}
