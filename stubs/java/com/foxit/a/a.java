/*
 * Stand-in for the Foxit EMB PDF SDK (a native library, not served): a PDF document. Pages render
 * through Android's PdfRenderer. The page list, page sizes and outline come from the file's own
 * objects (PdfFile); where the platform cannot open the file (no PDF engine, as under
 * Robolectric) those still serve and pages are drawn blank.
 */
package com.foxit.a;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import FoxitEMBSDK.EMBJavaSupport;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class a {

    /** An outline (bookmark) entry: its title, the 0-based page it leads to, its depth (0 top). */
    public static class Bookmark {
        public final String title;
        public final int pageIndex;
        public final int level;

        Bookmark(String title, int pageIndex, int level) {
            this.title = title;
            this.pageIndex = pageIndex;
            this.level = level;
        }
    }

    private final PdfFile file;

    private ParcelFileDescriptor descriptor;

    private PdfRenderer renderer;

    private final int pageCount;

    /** Opens the PDF file at path; IOException when it is missing or not a PDF. */
    public a(String path) throws IOException {
        File source = new File(path);
        file = PdfFile.read(source);
        try {
            descriptor = ParcelFileDescriptor.open(source, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | RuntimeException | LinkageError e) {
            closeRenderer();
        }
        pageCount = renderer != null ? renderer.getPageCount() : file.getPageCount();
        if (pageCount <= 0) {
            closeRenderer();
            throw new IOException("no pages: " + path);
        }
        EMBJavaSupport.opened(this);
    }

    public int getPageCount() {
        return pageCount;
    }

    /** The page at index (0-based). */
    public b loadPage(int index) {
        if (index < 0 || index >= pageCount) {
            throw new IndexOutOfBoundsException("page " + index + " of " + pageCount);
        }
        return new b(this, index);
    }

    /** The outline, depth first; empty when the file has none. */
    public List<Bookmark> getOutline() {
        return file.getOutline();
    }

    /** Page size in points (width, height). */
    synchronized float[] pageSize(int index) {
        if (renderer != null) {
            PdfRenderer.Page page = renderer.openPage(index);
            try {
                return new float[] { page.getWidth(), page.getHeight() };
            } finally {
                page.close();
            }
        }
        return file.getPageSize(index);
    }

    /** Draws the page over the whole bitmap. */
    synchronized void render(int index, Bitmap bitmap) {
        bitmap.eraseColor(Color.WHITE);
        if (renderer != null) {
            PdfRenderer.Page page = renderer.openPage(index);
            try {
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            } finally {
                page.close();
            }
        }
    }

    /** Closes the document. */
    public synchronized void a() {
        closeRenderer();
        EMBJavaSupport.closed(this);
    }

    private void closeRenderer() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException | RuntimeException e) {
            // closing what could not be opened
        }
        renderer = null;
        descriptor = null;
    }
}
