/*
 * Loading runs on a plain background thread that reads the whole package into memory and posts the
 * result to the main thread, where onLoaded and show touch the views. Pages are kept as compressed
 * bytes; only the shown page is a Bitmap, replaced and recycled on each turn. The generation
 * counter ties each load to its open call, so only the newest open can change the pages.
 * Construction wires the panel and the touch listener, attachViews places the views, and open then
 * loads.
 */
package com.obletec.bplusc.reader.mag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obletec.bplusc.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Shows a magazine issue in its MagazineReader. An issue is a package file: a ZIP whose picture
 * entries are its pages in name order, at the address the part content gives or in a downloaded
 * file. The helper puts the reader's views into its root (the page in the masking image view, the
 * tool bars, the loading bar), reads the package, shows the page the reader asks for, turns pages
 * on taps at the sides (a tap in the middle shows or hides the tool bars) and keeps the reader's
 * page number and indicator up to date. Past the last page the reader's end-of-issue dialog shows;
 * a package that cannot be had goes to the reader's error handling with its HTTP code (-1 when
 * unreadable).
 */
public class MagazineReaderHelper {

    private final MagazineReader reader;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Compressed page pictures in order; empty until a load succeeds, and the page methods do
     * nothing while it is empty.
     */
    private List<byte[]> pages = new ArrayList<byte[]>();
    /**
     * 0-based index of the shown page; the reader's chapterNum holds it plus one.
     */
    private int pageIndex;
    private Bitmap pageBitmap;
    /** Counts opens; a load finishing for an older open is dropped. */
    private int generation;

    public MagazineReaderHelper(MagazineReader reader) {
        this.reader = reader;
        // The display panel is created here, stored on the reader, and wired to the reader's tool
        // bar listener.
        reader.buttonStateController = new ButtonStateController(reader, reader.toolsBarListener);
        reader.maskImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // FIT_CENTER shows the whole page scaled into the view without cropping.
        reader.maskImageView.setOnTouchListener(new PageTouchListener(this));
    }

    /** Puts the page, the tool bars (hidden) and the loading bar (showing) into the reader's root. */
    final void attachViews() {
        reader.rootLayout.setBackgroundColor(reader.backgroundColor);
        attach(reader.maskImageView);
        attach(reader.toolsBar);
        reader.toolsBar.titleBar.setVisibility(View.GONE);
        reader.toolsBar.bottomBar.setVisibility(View.GONE);
        // The loading bar builds its children only once, when it has none.
        if (reader.loadingView.getChildCount() == 0) {
            reader.loadingView.init();
        }
        attach(reader.loadingView);
        reader.loadingView.reload();
    }

    private void attach(View view) {
        // A view can have only one parent, and addView rejects a view that still has one, so it is
        // first taken out of its old parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Views without layout params fill the root; views that already have params keep them.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        reader.rootLayout.addView(view);
    }

    /** Opens an issue package at a page (1 for the first; 0 or less also gives the first). */
    final void open(final String path, final int pageNumber) {
        // Incremented before the thread starts, so an open issued while this one loads makes this
        // one's posted result fail the check below.
        final int loadGeneration = ++generation;
        // Anything that isn't an http or https address is read as a local file path.
        final boolean remote = path.startsWith("http://") || path.startsWith("https://");
        if (reader.loadingView != null) {
            reader.loadingView.reload();
        }
        // The file or network read happens off the main thread; its result comes back through
        // mainHandler.
        new Thread("MagazineReaderHelper-load") {
            @Override
            public void run() {
                List<byte[]> read = null;
                int code = -1;
                try {
                    InputStream in;
                    if (remote) {
                        HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(30000);
                        // A non-2xx status (code / 100 != 2, for example 404) leaves in null, so
                        // no pages are read and handleError receives the HTTP status.
                        code = connection.getResponseCode();
                        in = code / 100 == 2 ? connection.getInputStream() : null;
                    } else {
                        in = new FileInputStream(new File(path));
                    }
                    if (in != null) {
                        read = readPackage(in);
                        // After a completed read, -1 is what reaches handleError when the package
                        // had no picture entries. An exception during the read skips this line and
                        // keeps the HTTP status; for a local file, the value stays -1.
                        code = -1;
                    }
                } catch (IOException e) {
                    Logger.error("MagazineReaderHelper", "issue not read: " + path + " " + e);
                } catch (RuntimeException e) {
                    Logger.error("MagazineReaderHelper", "issue not read: " + path + " " + e);
                }
                final List<byte[]> result = read;
                final int errorCode = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread; if a newer open was made, or
                        // MagazineReader.getInstance no longer returns this reader, the result is
                        // dropped.
                        if (loadGeneration == generation && MagazineReader.getInstance() == reader) {
                            onLoaded(result, remote, pageNumber, errorCode);
                        }
                    }
                });
            }
        }.start();
    }

    /** The picture entries of a package, in name order. */
    private static List<byte[]> readPackage(InputStream in) throws IOException {
        // Sorted by entry name in String order, so "p10.jpg" comes before "p2.jpg"; a repeated
        // name keeps the later entry's bytes.
        TreeMap<String, byte[]> entries = new TreeMap<String, byte[]>();
        ZipInputStream zip = new ZipInputStream(in);
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int n;
                // ZipInputStream.read returns -1 at the end of the current entry, which ends the
                // copy.
                while ((n = zip.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                byte[] data = bytes.toByteArray();
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                // A bounds-only decode reads the header without allocating pixels; entries that
                // aren't decodable pictures report no size and are skipped.
                BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
                if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                    entries.put(entry.getName(), data);
                }
            }
        } finally {
            // Closing the zip stream also closes the file or HTTP stream beneath it.
            zip.close();
        }
        return new ArrayList<byte[]>(entries.values());
    }

    private void onLoaded(List<byte[]> result, boolean remote, int pageNumber, int errorCode) {
        if (reader.loadingView != null) {
            reader.loadingView.setVisibility(View.GONE);
        }
        // Null means the package couldn't be fetched or read, and empty means it held no pictures;
        // both go to the reader's error handling, and any previous pages stay.
        if (result == null || result.isEmpty()) {
            reader.handleError(errorCode);
            return;
        }
        pages = result;
        reader.isOnline = remote;
        // Clamps to the range 1 to size, then makes the number 0-based: with 5 pages, 0 opens
        // index 0 and 9 opens index 4.
        show(Math.min(Math.max(pageNumber, 1), pages.size()) - 1);
    }

    private void show(int index) {
        byte[] data = pages.get(index);
        // Decoded afresh on each turn, so only one page Bitmap exists at a time; an entry that
        // fails to decode gives null and the view shows nothing.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        reader.maskImageView.setImageBitmap(bitmap);
        // The view gets the new bitmap before the old one is recycled, so it never holds a
        // recycled bitmap.
        if (pageBitmap != null && pageBitmap != bitmap) {
            pageBitmap.recycle();
        }
        pageBitmap = bitmap;
        pageIndex = index;
        reader.chapterNum = index + 1;
        // Page number and count feed the reader's indicator; the third of 12 pages passes 3 and
        // 12.
        reader.updateScrollPosition(index + 1, pages.size());
    }

    /** Shows a page of the open issue (1 for the first). */
    final void gotoPage(int pageNumber) {
        if (!pages.isEmpty()) {
            show(Math.min(Math.max(pageNumber, 1), pages.size()) - 1);
        }
    }

    /** The next page; past the last one the end-of-issue dialog shows. */
    final void nextPage() {
        if (pages.isEmpty()) {
            return;
        }
        // markPageTurned is called only when the page actually changes, not when the end dialog
        // opens.
        if (pageIndex < pages.size() - 1) {
            MagazineReader.markPageTurned(reader);
            show(pageIndex + 1);
        } else {
            reader.showDialog(1);
        }
    }

    final void prevPage() {
        if (!pages.isEmpty() && pageIndex > 0) {
            MagazineReader.markPageTurned(reader);
            show(pageIndex - 1);
        }
    }

    /** Shows the tool bars, or hides them when they show. */
    final void toggleToolBars() {
        // The title bar's visibility stands for both bars; when it shows, the reader's own
        // full-screen toggle does the hiding.
        if (reader.toolsBar.titleBar.getVisibility() == View.VISIBLE) {
            reader.toggleFullScreen();
        } else {
            reader.toolsBar.titleBar.setVisibility(View.VISIBLE);
            reader.toolsBar.bottomBar.setVisibility(View.VISIBLE);
            reader.getWindow().clearFlags(1024);
            reader.toolsVisible = false;
        }
    }

    /** A tap on the left third turns back, on the right third on, in the middle toggles the bars. */
    static final class PageTouchListener implements View.OnTouchListener {
        private final MagazineReaderHelper helper;

        PageTouchListener(MagazineReaderHelper helper) {
            this.helper = helper;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only the finger lifting acts, so one tap turns exactly one page.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float x = event.getX();
                // The view's width is split into thirds: on a view 300 px wide, x below 100 goes
                // back, above 200 goes on, and 100 to 200 toggles the bars.
                if (x < view.getWidth() / 3f) {
                    helper.prevPage();
                } else if (x > view.getWidth() * 2 / 3f) {
                    helper.nextPage();
                } else {
                    helper.toggleToolBars();
                }
            }
            // Returns true for every event, including the down event, which must be consumed for
            // the matching up event to arrive.
            return true;
        }
    }
}
