/*
 * Standalone single-picture page: no neighbours, a count of 1, index 0, an empty title, and a
 * bitmap decoded lazily from its file path when asked for.
 */
package com.obletec.bplusc.reader.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A page that is one picture, read from a file.
 */
public class ReaderImagePage extends PageInfo {

    private final String path;

    /**
     * Cached decoded picture; decoded again when it is null or has been recycled by its user.
     */
    private Bitmap image;

    public ReaderImagePage(String path) {
        this.path = path;
    }

    /** The picture; null when the file can't be read. */
    private Bitmap getImage() {
        // A recycled bitmap can't be drawn, so it is decoded anew; a null path or an unreadable
        // file leaves it null, and the next call tries again.
        if (image == null || image.isRecycled()) {
            image = path == null ? null : BitmapFactory.decodeFile(path);
        }
        return image;
    }

    @Override
    public PageInfo getNextPage() {
        return null;
    }

    @Override
    public PageInfo getPrevPage() {
        return null;
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    @Override
    public int getPageIndex() {
        return 0;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public Object getProperties() {
        return getImage();
    }
}
