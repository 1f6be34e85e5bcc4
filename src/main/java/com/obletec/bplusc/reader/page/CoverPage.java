/*
 * Serves the page before the first chapter: a cover bitmap decoded from a file path, decoded again
 * whenever Page.refreshImages has moved the shared picture version.
 */
package com.obletec.bplusc.reader.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The page before a book's first chapter: its cover picture.
 */
public class CoverPage extends Page {

    private final String coverPath;

    private Bitmap cover;

    private int version = -1;

    public CoverPage(String coverPath) {
        // Empty content lays out as one empty line, so the page count is 1 and the index 0.
        super("", "", 0, 0, 1);
        this.coverPath = coverPath;
    }

    @Override
    public String getTitle() {
        return bookName != null ? bookName : "";
    }

    /** The cover picture; the picture is read again after refreshImages. */
    @Override
    public Object getProperties() {
        if (cover == null || cover.isRecycled() || version != imageVersion) {
            // A null from decodeFile leaves cover null, so the next call decodes again.
            cover = coverPath == null ? null : BitmapFactory.decodeFile(coverPath);
            version = imageVersion;
        }
        return cover;
    }

    @Override
    public void recycle() {
        if (cover != null && !cover.isRecycled()) {
            cover.recycle();
        }
        cover = null;
    }
}
