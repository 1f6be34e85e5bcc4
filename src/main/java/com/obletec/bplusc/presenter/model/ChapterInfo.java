/*
 * Holds one chapter for the text, comic and magazine readers and the audio player.
 * ChapterInfoParser feeds it the reply element by element through setField, which matches each
 * name to a field and converts numbers, and adds the page layout through addPage. The readers then
 * ask for page text and map character offsets to page indexes; a page's text is looked for first
 * in content (only for pageIndex), then in the kept texts, then in the layout page itself. merge
 * lets a later reply for the same chapter fill in what this one lacks. Many getters are aliases
 * that read one field under another name.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A chapter as the readers and the player hold it: the content it belongs to, its neighbours and
 * their charges, and its body: the text of the current page with the page layout of the chapter
 * (text books), the local path of its file (comics, magazines), or its play sources and durations
 * (audio books). ChapterInfoParser fills it from a server reply.
 */
public class ChapterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Number of chapters of the book, as text. */
    public String chapterCount;

    /** Position of the chapter in the book. */
    public int chapterOrder;

    /** Order number of the chapter in the content. */
    public int orderNum;

    /** "0", "1" or "2": whether and how the chapter may be downloaded. */
    public String downloadAttribute;

    /** True when the chapter came from the request cache. */
    public boolean fromCache;

    /** Index of the page whose text getContent() holds. */
    public int pageIndex;

    /** Recommendation shown after the last chapter; null when none. */
    public String recommendInfo;

    /** 0 from the server, 1 from a local file. */
    public int sourceType;

    public String prevPrice;

    public String nextPrice;

    /** Newspaper issue fields. */
    public String paperId;

    public String issueTitle;

    public String issueInfo;

    private String contentId;

    private String contentName;

    private String authorName;

    private String speakerName;

    private String description;

    private String coverUrl;

    private String coverPath;

    private String category;

    private String typeName;

    private String blockId;

    private String pageId;

    private String chapterId;

    private String chapterName;

    private String content;

    private String prevChapterId;

    private String nextChapterId;

    private String prevChapterName;

    private String nextChapterName;

    private String prevChargeMode;

    private String nextChargeMode;

    private String prevFreeFlag;

    private String nextFreeFlag;

    private String prevChapterFeeType;

    private String nextChapterFeeType;

    private String prevProductId;

    private String filePath;

    private String fileSuffix;

    private String resourceType;

    private String qualityFlag;

    private boolean nextPage;

    private String soldNum;

    private String ppcNum;

    private String length;

    private String sourceUrl;

    private ArrayList sources;

    private int rate = -1;

    private int offset;

    private int progress;

    private int startPosition;

    /**
     * Starts true, so a chapter counts as streamed until setOnline(false); isOnline and
     * isStreaming both read this field.
     */
    private boolean online = true;

    private long duration;

    private long totalDuration;

    private long fileSize;

    private int totalLength;

    private int pageCount;

    /**
     * Never null: it starts empty and setPages swaps a null argument for an empty list, so the
     * page lookups below call size() without checks. After merge it may be the very list another
     * ChapterInfo holds.
     */
    private List pages = new ArrayList();

    /**
     * Texts of single pages by index, filled by savePageContent and merge; getPageContent looks
     * here second, after the current page's content.
     */
    private final Map<Integer, String> pageContents = new HashMap<Integer, String>();

    // ------------------------------------------------------------------ content

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * getBookId and setBookId read and write contentId, the same field as getContentId, so either
     * name changes both.
     */
    public String getBookId() {
        return contentId;
    }

    public void setBookId(String bookId) {
        this.contentId = bookId;
    }

    public String getContentName() {
        return contentName;
    }

    /**
     * getBookName and getAlbumName also read contentName; there is no separate book name field.
     */
    public String getBookName() {
        return contentName;
    }

    public void setBookName(String bookName) {
        this.contentName = bookName;
    }

    /** The book as the player's notification names the album. */
    public String getAlbumName() {
        return contentName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    /** The reader of an audio book, else the author, as the notification names the artist. */
    public String getArtistName() {
        // Only a null speaker falls back to the author; an empty speakerName is returned as it is.
        return speakerName != null ? speakerName : authorName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * getCoverUri, getBigLogo and getLogoUrl all return coverUrl; setBigLogoUrl writes it, and so
     * does the reply element bigLogo through setField.
     */
    public String getCoverUri() {
        return coverUrl;
    }

    public String getBigLogo() {
        return coverUrl;
    }

    public String getLogoUrl() {
        return coverUrl;
    }

    public void setBigLogoUrl(String bigLogoUrl) {
        this.coverUrl = bigLogoUrl;
    }

    /** Local copy of the cover. */
    public String getCoverPath() {
        return coverPath;
    }

    public String getCategory() {
        return category;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getSoldNum() {
        return soldNum;
    }

    public String getPpcNum() {
        return ppcNum;
    }

    /** Length of the chapter as the server states it (characters or seconds), as text. */
    public String getLength() {
        return length;
    }

    // ------------------------------------------------------------------ chapter and neighbours

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    /** Title of a magazine part (its chapter name). */
    public String getTitle() {
        return chapterName;
    }

    public String getPrevChapterId() {
        return prevChapterId;
    }

    public void setPrevChapterId(String prevChapterId) {
        this.prevChapterId = prevChapterId;
    }

    public String getNextChapterId() {
        return nextChapterId;
    }

    public void setNextChapterId(String nextChapterId) {
        this.nextChapterId = nextChapterId;
    }

    public String getPrevChapterName() {
        return prevChapterName;
    }

    public void setPrevChapterName(String prevChapterName) {
        this.prevChapterName = prevChapterName;
    }

    public String getNextChapterName() {
        return nextChapterName;
    }

    public void setNextChapterName(String nextChapterName) {
        this.nextChapterName = nextChapterName;
    }

    /**
     * getPrevTitle and getNextTitle are aliases of the neighbour chapter names.
     */
    public String getPrevTitle() {
        return prevChapterName;
    }

    public String getNextTitle() {
        return nextChapterName;
    }

    /** True when no chapter follows. */
    public boolean isFinalChapter() {
        // Only a null id ends the chapters; an empty id still counts as a following chapter.
        return nextChapterId == null;
    }

    public String getPrevChargeMode() {
        return prevChargeMode;
    }

    public String getNextChargeMode() {
        return nextChargeMode;
    }

    /** "0" when the previous chapter is free. */
    public String getPrevFreeFlag() {
        return prevFreeFlag;
    }

    public String getNextFreeFlag() {
        return nextFreeFlag;
    }

    /** "0" when the previous chapter costs nothing more to play. */
    public String getPrevChapterFeeType() {
        return prevChapterFeeType;
    }

    public String getNextChapterFeeType() {
        return nextChapterFeeType;
    }

    public String getPrevProductId() {
        return prevProductId;
    }

    // ------------------------------------------------------------------ files

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Alias of getFilePath; setField fills this same field from either filePath or url.
     */
    public String getPath() {
        return filePath;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getQualityFlag() {
        return qualityFlag;
    }

    /** True when a magazine part continues on a further page. */
    public boolean hasNextPage() {
        return nextPage;
    }

    public long getFileSize() {
        return fileSize;
    }

    // ------------------------------------------------------------------ audio

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /** The play sources (PlaybackSource), one per bit rate; null when the reply had none. */
    public ArrayList getSources() {
        return sources;
    }

    /**
     * Returns the same list as getSources, not a copy.
     */
    public ArrayList getSourceList() {
        return sources;
    }

    public void setSources(ArrayList sources) {
        this.sources = sources;
    }

    /** Chosen bit rate; -1 when none. */
    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    /** Play position, in milliseconds. */
    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** Index of the source playing starts from. */
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /** True when played from the network rather than from a downloaded file. */
    public boolean isStreaming() {
        return online;
    }

    /** Length of the chapter, in milliseconds. */
    public long getDuration() {
        return duration;
    }

    /** Length of the whole book, in milliseconds. */
    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    // ------------------------------------------------------------------ text and pages

    /** Text of the page pageIndex. */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The pages of the chapter (PageInfo), in order. */
    public void setPages(List pages) {
        // A non-null list is kept as the object passed in, so later addPage calls also change the
        // caller's list.
        this.pages = pages == null ? new ArrayList() : pages;
    }

    public int getPageCount() {
        // A positive pageCount from the reply wins over the layout; for example, pageCount 0 with
        // three pages added gives 3, and with neither the count is 0.
        return pageCount > 0 ? pageCount : pages.size();
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /** Characters in the chapter. */
    public int getTotalLength() {
        // A positive totalLength from the reply wins; otherwise the end of the last page gives the
        // length. For example, a last page starting at 3000 with 1200 characters gives 4200, and
        // with no layout and no totalLength the result is 0.
        if (totalLength > 0 || pages.isEmpty()) {
            return totalLength;
        }
        PageInfo last = (PageInfo) pages.get(pages.size() - 1);
        return last.getStartOffset() + last.getLength();
    }

    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }

    private PageInfo page(int index) {
        // Indexes out of range, negative ones included, give null instead of throwing, and the
        // callers turn that null into defaults.
        return index >= 0 && index < pages.size() ? (PageInfo) pages.get(index) : null;
    }

    /** Where a page starts in the chapter text (0 for an unknown page). */
    public int getPageStart(int index) {
        PageInfo page = page(index);
        return page == null ? 0 : page.getStartOffset();
    }

    /** Characters of a page (the whole chapter when its layout is unknown). */
    public int getPageLength(int index) {
        PageInfo page = page(index);
        if (page != null) {
            return page.getLength();
        }
        // So a chapter without a layout reads as one page holding all its characters.
        return getTotalLength();
    }

    /** True when the text of a page is held. */
    public boolean hasPage(int index) {
        // max(1, …) lets page 0 be asked for even when no count or layout is known, since the
        // whole chapter's text can sit in content.
        if (index < 0 || index >= Math.max(1, getPageCount())) {
            return false;
        }
        return getPageContent(index) != null;
    }

    /** Text of a page; null when it is not held. */
    public String getPageContent(int index) {
        // The current page's text comes first, then texts kept by savePageContent or merge, then
        // the text the layout page carries itself.
        if (index == pageIndex && content != null) {
            return content;
        }
        String saved = pageContents.get(index);
        if (saved != null) {
            return saved;
        }
        PageInfo page = page(index);
        return page == null ? null : page.getContent();
    }

    /** Keeps the text of a page. */
    public void savePageContent(int index, String text) {
        // Null texts are not kept, so a null from getPageContent always means no text is held for
        // that page.
        if (text != null) {
            pageContents.put(index, text);
        }
    }

    /** Drops the kept texts of the pages other than the current one. */
    public void clearPages() {
        // Only the kept map is emptied; content and the layout pages' own texts stay readable
        // through getPageContent.
        pageContents.clear();
    }

    /** The page holding a character offset; the last page for an offset past the end. */
    public int getPageIndexByOffset(int characterOffset) {
        int index = getPageIndexByPosition(characterOffset);
        // Any position that no page holds maps to the last page, negative positions included; when
        // the page count is 0 the result is 0.
        return index == -2 ? Math.max(0, getPageCount() - 1) : index;
    }

    /** The page holding a character position; -2 when no page holds it. */
    public int getPageIndexByPosition(int position) {
        if (pages.isEmpty()) {
            // Without a layout the chapter is one page. With totalLength 4200, positions 0 to 4199
            // give 0 and 4200 gives -2; with totalLength 0, only position 0 gives 0.
            return position >= 0 && position < Math.max(1, getTotalLength()) ? 0 : -2;
        }
        // A linear scan over half-open ranges [start, start + length). With pages at 0–999 and
        // 1000–1999, position 1000 gives 1; a gap between pages or a position past the end gives
        // -2.
        for (int i = 0; i < pages.size(); i++) {
            PageInfo page = (PageInfo) pages.get(i);
            if (position >= page.getStartOffset() && position < page.getStartOffset() + page.getLength()) {
                return i;
            }
        }
        return -2;
    }

    /** The character offset of a position, kept inside the chapter. */
    public int getOffsetByPosition(int position) {
        // Clamped to 0..getTotalLength(): with a length of 4200, 5000 gives 4200 and -5 gives 0.
        // The end itself is allowed here, unlike in getPageIndexByPosition.
        return Math.max(0, Math.min(position, getTotalLength()));
    }

    /**
     * Takes over from another reply of the same chapter the page texts this one lacks.
     */
    public void merge(ChapterInfo other) {
        // Ids are compared ignoring case; a null id on either side, or the same object, leaves
        // this one unchanged.
        if (other == null || other == this || chapterId == null || !chapterId.equalsIgnoreCase(other.chapterId)) {
            return;
        }
        // The layout is taken whole, and only when this chapter has none; afterwards the list
        // object is shared, not copied.
        if (pages.isEmpty() && !other.pages.isEmpty()) {
            pages = other.pages;
            pageCount = other.pageCount;
            totalLength = other.totalLength;
        }
        // This step runs after the layout is taken, so a page text the layout already carries is
        // not overwritten; texts already held here always win.
        if (other.content != null && getPageContent(other.pageIndex) == null) {
            savePageContent(other.pageIndex, other.content);
        }
        // Only indexes this chapter still lacks text for are filled.
        for (Map.Entry<Integer, String> e : other.pageContents.entrySet()) {
            if (getPageContent(e.getKey()) == null) {
                savePageContent(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Sets a field from a reply element of the same name (ChapterInfoParser); unknown names are
     * ignored.
     */
    public void setField(String name, String value) {
        // The first matching name wins. The ids accept both spellings of the ID suffix, and
        // filePath also takes url. Numbers go through toInt, so a missing or bad number becomes 0,
        // and chapterOrder fills both chapterOrder and orderNum. duration and totalDuration arrive
        // in seconds and are stored in milliseconds, so "90" becomes 90000. hasNextPage is true
        // for "1" or for "true" in any case. Other values are stored as given, null included.
        if ("contentID".equals(name) || "contentId".equals(name)) contentId = value;
        else if ("contentName".equals(name)) contentName = value;
        else if ("authorName".equals(name)) authorName = value;
        else if ("speakerName".equals(name)) speakerName = value;
        else if ("description".equals(name)) description = value;
        else if ("bigLogo".equals(name)) coverUrl = value;
        else if ("category".equals(name)) category = value;
        else if ("typeName".equals(name)) typeName = value;
        else if ("chapterID".equals(name) || "chapterId".equals(name)) chapterId = value;
        else if ("chapterName".equals(name)) chapterName = value;
        else if ("content".equals(name)) content = value;
        else if ("prevChapterID".equals(name)) prevChapterId = value;
        else if ("nextChapterID".equals(name)) nextChapterId = value;
        else if ("prevChapterName".equals(name)) prevChapterName = value;
        else if ("nextChapterName".equals(name)) nextChapterName = value;
        else if ("prevChargeMode".equals(name)) prevChargeMode = value;
        else if ("nextChargeMode".equals(name)) nextChargeMode = value;
        else if ("prevFreeFlag".equals(name)) prevFreeFlag = value;
        else if ("nextFreeFlag".equals(name)) nextFreeFlag = value;
        else if ("prevChapterFeeType".equals(name)) prevChapterFeeType = value;
        else if ("nextChapterFeeType".equals(name)) nextChapterFeeType = value;
        else if ("prevPrice".equals(name)) prevPrice = value;
        else if ("nextPrice".equals(name)) nextPrice = value;
        else if ("prevProductID".equals(name)) prevProductId = value;
        else if ("filePath".equals(name) || "url".equals(name)) filePath = value;
        else if ("fileSuffix".equals(name)) fileSuffix = value;
        else if ("resourceType".equals(name)) resourceType = value;
        else if ("qualityFlag".equals(name)) qualityFlag = value;
        else if ("hasNextPage".equals(name)) nextPage = "1".equals(value) || "true".equalsIgnoreCase(value);
        else if ("soldNum".equals(name)) soldNum = value;
        else if ("ppcNum".equals(name)) ppcNum = value;
        else if ("length".equals(name)) length = value;
        else if ("sourceUrl".equals(name)) sourceUrl = value;
        else if ("downloadAttribute".equals(name)) downloadAttribute = value;
        else if ("recommendInfo".equals(name)) recommendInfo = value;
        else if ("chapterCount".equals(name)) chapterCount = value;
        else if ("paperID".equals(name)) paperId = value;
        else if ("issueTitle".equals(name)) issueTitle = value;
        else if ("issueInfo".equals(name)) issueInfo = value;
        else if ("chapterOrder".equals(name)) chapterOrder = orderNum = toInt(value, 0);
        else if ("pageIndex".equals(name)) pageIndex = toInt(value, 0);
        else if ("pageCount".equals(name)) pageCount = toInt(value, 0);
        else if ("totalLength".equals(name)) totalLength = toInt(value, 0);
        else if ("duration".equals(name)) duration = toInt(value, 0) * 1000L;
        else if ("totalDuration".equals(name)) totalDuration = toInt(value, 0) * 1000L;
        else if ("fileSize".equals(name)) fileSize = toInt(value, 0);
    }

    /** Adds a page of the chapter's layout (ChapterInfoParser). */
    public void addPage(PageInfo page) {
        // Pages are appended in call order, and getTotalLength relies on that order by taking the
        // last page as the chapter's end.
        pages.add(page);
    }

    /**
     * The value is trimmed first, so " 12 " gives 12; a null string fails at trim and, like any
     * text that is not a whole number, yields def.
     */
    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
