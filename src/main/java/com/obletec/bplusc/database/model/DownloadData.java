/*
 * Carries one download or shelf entry between the download service, table download and the shelf
 * screens. Plain public fields hold the content's identity, its fetch state and the shelf's view
 * state, and the lists hold its issues, chapters and parts. clone returns a copy whose issue and
 * chapter lists, and their elements, can change without touching the original.
 */
package com.obletec.bplusc.database.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One download (a content, a chapter of it, an issue, a plugin or a cover image), as the download
 * service runs it and as table download keeps it (one row; its issues in table fascicle).
 * status is the DownloadState ordinal: 0 waiting, 1 downloading, 2 paused, 3 finished.
 * filePath is where the downloaded file lies; see DownloadDatabase for the stored file's form.
 */
public class DownloadData implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** Row id in table download; -1 while not stored. */
    public int downloadId = -1;

    /** Download type the request came with (1 content, 2 issues, 3 chapters). */
    public int type;

    public String contentId;

    public String contentName;

    /** Name shown in lists, e.g. "Book Ch1  ( Author )". */
    public String displayName;

    public String chapterId;

    public String chapterName;

    public String authorName;

    /** Content form as the server names it ("1" book, "2" comic, "3" magazine, "5" audio, "7" newspaper...). */
    public String contentType;

    public String description;

    public String catalogId;

    public int chargeMode;

    /** Address of the cover image. */
    public String bigLogo;

    /** Path of the downloaded cover image. */
    public String coverImage;

    /** Address the file is fetched from. */
    public String url;

    /** Where the downloaded file lies. */
    public String filePath;

    /** Suffix of the file (zip, mp3...). */
    public String fileSuffix;

    public String resourceType;

    /** Version of a plugin download. */
    public String version;

    /** Key of the transfer state kept in ChannelConfig. */
    public String taskId;

    /** DownloadState ordinal. */
    public int status;

    /** Percent done. */
    public int progress;

    /** Bytes already fetched. */
    public int downloadedSize;

    /** Bytes of the whole file, as text ("" while unknown). */
    public String fileSize;

    public boolean sizeCalculated;

    /** True once the item has been handed to the download service. */
    public boolean downloading;

    /** Last read position; -1 while never opened. */
    public int readPosition = -1;

    /** Issues of the content (DownloadFascicle). */
    public List fascicles = new ArrayList();

    /** Chapters of the content fetched together (DownloadChapter). */
    public List<DownloadChapter> chapterList = new ArrayList<DownloadChapter>();

    // Shelf fields (the local shelf lists downloads and imported files as DownloadData).

    public String bookId;

    /** Shelf category ("5" downloaded and imported books). */
    public String category;

    public String extraInfo;

    public int groupId;

    public int partIndex = -1;

    public List partList = new ArrayList();

    /** Folder the file was unpacked into, when it is. */
    public String localPath;

    /**
     * Starts true, so a new entry is listed until something clears it.
     */
    public boolean visible = true;

    public boolean selected;

    /** True for a file put on the shelf from storage rather than downloaded. */
    public boolean isLocalFile;

    /** Reading progress as shown on the shelf, e.g. "35%". */
    public String readProgress;

    /** When it was last read (or put on the shelf), in milliseconds. */
    public long readTime;

    /** Offset of the last read place in its chapter. */
    public int readOffset;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields only, which would leave the three lists shared with the
        // original; each list is replaced below.
        DownloadData copy = (DownloadData) super.clone();
        copy.fascicles = new ArrayList();
        for (Object f : fascicles) {
            // Issues are cloned one by one, and any other element in this raw list is kept as the
            // same object.
            copy.fascicles.add(f instanceof DownloadFascicle ? ((DownloadFascicle) f).clone() : f);
        }
        copy.chapterList = new ArrayList<DownloadChapter>();
        for (DownloadChapter c : chapterList) {
            // Each chapter is cloned as well, so fetch progress written into the copy stays out of
            // the original.
            copy.chapterList.add((DownloadChapter) c.clone());
        }
        // A new list, but its elements are the same objects as in the original.
        copy.partList = new ArrayList(partList);
        return copy;
    }
}
