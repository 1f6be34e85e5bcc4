/*
 * Builds the shop's view of one paper book from a parsed reply. parse reads the first Book node's
 * values into the fields, then walks its price nodes and its volume nodes with their chapters,
 * keeping reply order. After that the object is read only through its getters. The prices and
 * volumes lists are returned as they are, not copied.
 */
package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.parser.ResponseValues;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.util.UrlChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A paper book as the shop shows it: Response.GetPaperBookInfoRsp.Book with its prices
 * (PriceList.Price), its table of contents (VolumeList.Volume.ChapterList.Chapter) and the size of
 * its chapter list (totalCount, pageSize).
 */
public class BookInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String contentId;

    private String title;

    private String author;

    private String publisher;

    private String isbn;

    private String cpId;

    private String cpName;

    private String description;

    private String saleStatus;

    private int totalCount;

    private int pageSize;

    /**
     * These final lists are filled only by parse; getPrices and getVolumes return them directly,
     * so changes made by callers show here.
     */
    private final ArrayList<PriceInfo> prices = new ArrayList<PriceInfo>();

    private final ArrayList<VolumeInfo> volumes = new ArrayList<VolumeInfo>();

    /** The book of a reply; null when the reply holds none. */
    public static BookInfo parse(ResponseTree tree)
    {
        // Only the first Book node is used; any further ones are ignored.
        ArrayList<ResponseNode> books = ResponseValues.nodes(tree, "Book");
        if (books.isEmpty())
        {
            return null;
        }
        ResponseNode book = books.get(0);
        BookInfo info = new BookInfo();
        info.contentId = ResponseValues.value(book, "contentId");
        info.title = ResponseValues.value(book, "contentName");
        info.author = ResponseValues.value(book, "authorName");
        info.publisher = ResponseValues.value(book, "publisher");
        info.isbn = ResponseValues.value(book, "isbn");
        info.cpId = ResponseValues.value(book, "cpId");
        info.cpName = ResponseValues.value(book, "cpName");
        info.description = ResponseValues.value(book, "description");
        info.saleStatus = ResponseValues.value(book, "saleStatus");
        // The count and page size arrive as text; 0 and 20 are passed to UrlChecker.parseInt as
        // their defaults.
        info.totalCount = UrlChecker.parseInt(ResponseValues.value(book, "totalCount"), 0);
        info.pageSize = UrlChecker.parseInt(ResponseValues.value(book, "pageSize"), 20);
        // This loop runs after contentId and cpId are read so that each price can carry them;
        // moved above those reads, the copied values would be null.
        for (ResponseNode node : book.getChildren("PriceList.Price"))
        {
            PriceInfo price = new PriceInfo();
            price.name = ResponseValues.value(node, "name");
            price.value = ResponseValues.value(node, "value");
            price.contentId = info.contentId;
            price.cpId = info.cpId;
            info.prices.add(price);
        }
        // Volumes and their chapters keep reply order, and a volume with no chapter nodes is still
        // added, empty.
        for (ResponseNode node : book.getChildren("VolumeList.Volume"))
        {
            VolumeInfo volume = new VolumeInfo(ResponseValues.value(node, "volumeName"));
            for (ResponseNode chapter : node.getChildren("ChapterList.Chapter"))
            {
                volume.getChapters().add(new ChapterEntry(ResponseValues.value(chapter, "chapterId"),
                        ResponseValues.value(chapter, "chapterName")));
            }
            info.volumes.add(volume);
        }
        return info;
    }

    public String getContentId()
    {
        return contentId;
    }

    public String getTitle()
    {
        return title;
    }

    public String getAuthor()
    {
        return author;
    }

    public String getPublisher()
    {
        return publisher;
    }

    public String getIsbn()
    {
        return isbn;
    }

    public String getCpId()
    {
        return cpId;
    }

    public String getCpName()
    {
        return cpName;
    }

    public String getDescription()
    {
        return description;
    }

    /** "1" in stock, "0" sold out. */
    public String getSaleStatus()
    {
        return saleStatus;
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public ArrayList<PriceInfo> getPrices()
    {
        return prices;
    }

    public ArrayList<VolumeInfo> getVolumes()
    {
        return volumes;
    }
}
