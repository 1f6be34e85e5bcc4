/*
 * Tests the text reader's presenters and page view against a local content server that each test
 * starts. Every test signs in through shared preferences and sends a request through a presenter,
 * whose reply lands on a main-looper handler. The test then parses the reply tree, or lays the
 * chapter content into a Page shown by ContentDisplayView. Setup has a fixed order: the server
 * starts, then MainService's binder is registered so AbsPresenter.bindService can connect, then
 * LoginManager is initialised and the login preferences are written. The results list is shared:
 * the handler adds to it, and send clears it before each request and polls it afterwards.
 */
package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melderio.client.R;
import com.melderio.client.httpservice.aidl.NativeService;
import com.neusoft.reader.ui.pageflip.OnPageFlipListener;
import com.neusoft.reader.ui.pageflip.PageBitmapProvider;
import com.neusoft.reader.ui.pageflip.PageLayout;
import com.neusoft.reader.ui.pageflip.PagePosition;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.localbook.ChapterDataSource;
import com.obletec.bplusc.localbook.listener.ResponseHandler;
import com.obletec.bplusc.localbook.model.ChapterData;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.AddNotePresenter;
import com.obletec.bplusc.presenter.BookmarkListPresenter;
import com.obletec.bplusc.presenter.BookmarkPresenter;
import com.obletec.bplusc.presenter.ChapterInfoPresenter;
import com.obletec.bplusc.presenter.UpdateNotePresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterProductInfoData;
import com.obletec.bplusc.presenter.parser.BookmarkListParser;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.content.PageInfo;
import com.obletec.bplusc.reader.page.Page;

import contentserver.ContentServer;
import contentserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The text reader's parts against the content server stand-in: chapters fetched and laid out on
 * the reader's page view, page turns, bookmarks, notes, display settings, a downloaded package,
 * and a chapter that must be bought.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextReaderTest {

    /**
     * Content id named by every request; the chapter ids used here are this id followed by a
     * three-digit suffix, such as 001 for the first chapter.
     */
    private static final String BOOK = "300000201";

    /**
     * Account number put into the login preferences; the note test looks up its stored note in the
     * server's store by this number.
     */
    private static final String MSISDN = "13800138000";

    private Application app;

    private ContentServer server;

    /**
     * Copies of every message the handler receives, in arrival order; send clears it first and
     * returns only the first entry.
     */
    private final List<Message> results = new ArrayList<Message>();

    /**
     * Bound to the main looper, so replies are handed over only while the test idles that looper,
     * as send and readerView do.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) keeps a copy because the looper recycles the delivered message
            // after handleMessage returns, which would clear the fields the tests read later.
            results.add(Message.obtain(msg));
        }
    };

    @Before
    public void startServerAndSignIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
        // A real MainService is created and its binder registered with the shadow application, so
        // the bind made by AbsPresenter.bindService connects to it; the registration must come
        // before that call.
        MainService service = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(NativeService.class.getName())));
        AbsPresenter.bindService(app);
        LoginManager.init(app);
        // commit rather than apply writes the login type and number synchronously, so they are
        // stored before any request reads them.
        app.getSharedPreferences("login", 0).edit().putInt("loginType", 4).putString("msisdn", MSISDN).commit();
    }

    @After
    public void stop() {
        // Every connection still bound is told the service went away before the server stops, so
        // no binding from this test is left connected.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, MainService.class));
        }
        server.stop();
    }

    /**
     * Sends the request, then up to 500 times idles the main looper and sleeps 10 ms, about five
     * seconds in all, until the handler has stored a reply. The sleep gives the request time to
     * complete off the main thread, and the idle delivers its message. Fails if nothing arrived;
     * otherwise returns only the first reply, which leaves it to the caller to check what, status
     * and obj.
     */
    private Message send(AbsPresenter presenter, Bundle params) throws InterruptedException {
        results.clear();
        presenter.sendRequest(params);
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertFalse("no reply reached the handler", results.isEmpty());
        return results.get(0);
    }

    /**
     * Requests a chapter of BOOK from offset 0 with pageOrder -2. The reply's obj is a response
     * tree for a readable chapter, but a ChapterProductInfoData offer for one not yet paid for.
     */
    private Message chapter(String chapterId) throws InterruptedException {
        Bundle b = new Bundle();
        b.putString("contentId", BOOK);
        b.putString("chapterId", chapterId);
        b.putInt("pageOrder", -2);
        b.putInt("offset", 0);
        return send(new ChapterInfoPresenter(app, handler), b);
    }

    /** The reader's page view in an activity, laid out, its parts joined as the reader joins them. */
    private ReaderView readerView() {
        // A set-up activity gives the view a window; setContentView and one idle of the main
        // looper let it be measured and laid out, so its width and height are non-zero before draw
        // or the page bitmaps use them.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderView view = new ReaderView(activity);
        ((ContentDisplayView) view.findViewById(R.id.reader_display_view))
                .setPageLayout((PageLayout) view.findViewById(R.id.reader_pagelayout));
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();
        return view;
    }

    /**
     * Renders the whole view tree into a new ARGB_8888 bitmap of the view's current size; the view
     * must already be laid out, because createBitmap throws for a zero width or height.
     */
    private static Bitmap draw(android.view.View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Concatenates the page's lines from getProperties with no separator, so line breaks vanish;
     * the CR LF test compares against its content with those pairs taken out.
     */
    private static String text(PageInfo page) {
        StringBuilder b = new StringBuilder();
        for (Object line : (List) page.getProperties()) {
            b.append(line);
        }
        return b.toString();
    }

    @Test
    public void aFreeChapterFromTheServerIsShownOnThePage() throws Exception {
        // Chapter 001 is free: its reply parses directly into a ChapterInfo whose next chapter is
        // 002 and which spans more than one page.
        Message msg = chapter("300000201001");
        assertEquals(ChapterInfoPresenter.REQUEST_CODE, msg.what);
        ChapterInfo info = ChapterInfoParser.parse((ResponseTree) msg.obj);
        assertEquals("第一章 画画的老人", info.getChapterName());
        assertEquals("300000201002", info.getNextChapterId());
        assertTrue(info.getPageCount() > 1);

        ReaderView view = readerView();
        ContentDisplayView display = (ContentDisplayView) view.findViewById(R.id.reader_display_view);
        display.setFontSize(18);
        display.setBackground(0);
        // The Page takes the chapter's whole content and starts at the offset of the page the
        // reply points to through pageIndex.
        Page page = new Page(info.getChapterName(), info.getContent(), info.getPageStart(info.pageIndex), 0, 1);
        display.setPage(page);
        assertTrue(text(page).startsWith("海边的小镇在清晨总是最先醒来。"));
        Bitmap shot = draw(view);
        // The drawing is saved under target for a person to inspect; nothing reads the file back.
        File png = new File("target/text-reader-chapter.png");
        FileOutputStream out = new FileOutputStream(png);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // the text left its marks on the page colour
        int page0 = shot.getPixel(2, 2);
        int inked = 0;
        for (int y = 0; y < shot.getHeight(); y += 2) {
            for (int x = 0; x < shot.getWidth(); x += 2) {
                inked += shot.getPixel(x, y) != page0 ? 1 : 0;
            }
        }
        assertTrue("no text drawn", inked > 200);
    }

    @Test
    public void pageOffsetsCountTheLineEndsOfAWindowsText() throws Exception {
        ((ContentDisplayView) readerView().findViewById(R.id.reader_display_view)).setFontSize(24);
        // Three paragraphs of 4 characters joined by CR LF: 4 + 2 + 4 + 2 + 4 = 16 characters.
        String content = "第一段。\r\n第二段。\r\n第三段。";
        // Starting at offset 100 and fitting on one page, the end offset must be 100 + 16 = 116:
        // each CR LF counts as two characters of the source, though neither shows in the page's
        // lines.
        Page page = new Page("第一章", content, 100, 100, 1);
        assertEquals(100 + content.length(), page.getEndOffset());
        assertEquals("第一段。第二段。第三段。", text(page));
    }

    @Test
    public void flipsTurnToTheNextPageAndBack() throws Exception {
        ChapterInfo info = ChapterInfoParser.parse((ResponseTree) chapter("300000201001").obj);
        ReaderView view = readerView();
        final ContentDisplayView display = (ContentDisplayView) view.findViewById(R.id.reader_display_view);
        PageLayout layout = (PageLayout) view.findViewById(R.id.reader_pagelayout);
        // Page bitmaps of the laid-out layout's size; the listener hands them to the layout by
        // position, and the display draws the current and the turned-to page into them.
        final PageBitmapProvider bitmaps = new PageBitmapProvider(layout.getWidth(), layout.getHeight());
        display.setFontSize(24);
        // A one-element array lets the anonymous listener replace the current page, since a
        // captured local must be effectively final.
        final Page[] current = { new Page(info.getChapterName(), info.getContent(), info.getPageStart(info.pageIndex), 0, 1) };
        display.setPage(current[0]);
        display.showPage(bitmaps.getPage(PagePosition.CUR_PAGE), false);
        // Counts onFlipFinished calls; each round of the loop below waits until the count reaches
        // that round's number.
        final int[] finished = { 0 };
        layout.setOnPageFlipListener(new OnPageFlipListener() {
            @Override
            public boolean onPageFlip(boolean forward) {
                // forward picks the following page, otherwise the preceding one; with none there
                // the listener returns false and the current page stays.
                PageInfo to = forward ? current[0].getNextPage() : current[0].getPrevPage();
                if (to == null) {
                    return false;
                }
                current[0] = (Page) to;
                display.setPage(to);
                // In either direction, the page turned to is drawn into the NEXT_PAGE bitmap.
                display.showPage(bitmaps.getPage(PagePosition.NEXT_PAGE), false);
                return true;
            }

            @Override
            public Bitmap getPageBitmap(PagePosition position) {
                return bitmaps.getPage(position).getBitmap();
            }

            @Override
            public void onFlipDropped(boolean forward) {
            }

            @Override
            public void onFlipFinished() {
                finished[0]++;
            }
        });
        // End offset of the first page; after the forward flip, the new page's start must equal
        // it.
        int firstEnd = current[0].getEndOffset();
        layout.setCurrentPage(1);
        // Round 1 flips forward and round 2 back, as the start check shows: after round 1 the page
        // starts at firstEnd, after round 2 at 0 again.
        for (int direction = 1; direction <= 2; direction++) {
            layout.flipPage(direction);
            Canvas canvas = new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
            // Up to 40 steps, about two seconds of looper time, each advancing the main looper's
            // clock by 50 ms and drawing the layout into a scratch canvas, until this round's
            // onFlipFinished has arrived.
            for (int i = 0; i < 40 && finished[0] < direction; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                layout.draw(canvas);
            }
            assertEquals("the curl ran to its end", direction, finished[0]);
            // isFlipFinished is called on the class, so it reports the flip state without a layout
            // instance.
            assertTrue(PageLayout.isFlipFinished());
            assertEquals(direction == 1 ? firstEnd : 0, current[0].getStartOffset());
        }
    }

    @Test
    public void aBookmarkIsAddedOnceAndListed() throws Exception {
        Bundle mark = new Bundle();
        // The bookmark presenters take contentID and chapterID with capital ID, unlike contentId
        // and chapterId in the chapter request.
        mark.putString("contentID", BOOK);
        mark.putString("chapterID", "300000201002");
        mark.putInt("position", 120);
        // The same bookmark is sent twice: the first reply's status is 0 and the second's is 3125,
        // and the list that follows holds it only once.
        assertEquals("0", send(new BookmarkPresenter(app, handler), mark).getData().getString("status"));
        assertEquals("3125", send(new BookmarkPresenter(app, handler), mark).getData().getString("status"));

        Bundle list = new Bundle();
        list.putString("contentID", BOOK);
        Message msg = send(new BookmarkListPresenter(app, handler), list);
        ArrayList marks = BookmarkListParser.parse((ResponseTree) msg.obj);
        assertEquals(1, marks.size());
        // Each entry is a Map of strings: location comes back as "120" though position was sent as
        // an int, and the chapter name is filled in for the chapter id.
        Map first = (Map) marks.get(0);
        assertEquals("300000201002", first.get("chapterID"));
        assertEquals("120", first.get("location"));
        assertEquals("第二章 起风的夜", first.get("chapterName"));
    }

    @Test
    public void aNoteIsSavedAndChanged() throws Exception {
        Bundle note = new Bundle();
        note.putString("contentId", BOOK);
        note.putString("noteContent", "灯塔的光是为别人而亮的。");
        Message msg = send(new AddNotePresenter(app, handler), note);
        assertEquals(AddNotePresenter.REQUEST_CODE, msg.what);
        assertEquals("0", msg.getData().getString("status"));
        // The store is searched by the signed-in account number; the element's text is the note,
        // and its id attribute is what the update names.
        Element saved = server.getStore().find("note", "msisdn", MSISDN);
        assertEquals("灯塔的光是为别人而亮的。", saved.getTextContent());

        // The same bundle is reused, so contentId stays, noteId is added and noteContent is
        // overwritten before the update is sent.
        note.putString("noteId", saved.getAttribute("id"));
        note.putString("noteContent", "看东西要慢一点。");
        assertEquals("0", send(new UpdateNotePresenter(app, handler), note).getData().getString("status"));
        assertEquals("看东西要慢一点。", server.getStore().find("note", "msisdn", MSISDN).getTextContent());
    }

    @Test
    public void nightThemeAndALargerFontChangeThePage() throws Exception {
        ChapterInfo info = ChapterInfoParser.parse((ResponseTree) chapter("300000201001").obj);
        ReaderView view = readerView();
        ContentDisplayView display = (ContentDisplayView) view.findViewById(R.id.reader_display_view);
        // The page is set before the font sizes, so each setFontSize lays the same page out again:
        // at 30 its end offset falls below the one at 18, while its start stays 0.
        Page page = new Page(info.getChapterName(), info.getContent(), info.getPageStart(info.pageIndex), 0, 1);
        display.setPage(page);
        display.setFontSize(18);
        int smallEnd = page.getEndOffset();
        display.setFontSize(30);
        assertTrue("a larger font holds fewer characters", page.getEndOffset() < smallEnd);
        assertEquals(0, page.getStartOffset());

        // Backgrounds 5 and 0 are checked through the pixel at (2, 2) of the drawn view, the
        // page's corner where no text lies.
        display.setBackground(5);
        Bitmap night = draw(view);
        assertEquals(0xFF111111, night.getPixel(2, 2));
        display.setBackground(0);
        assertEquals(0xFFDBDBDB, draw(view).getPixel(2, 2));
    }

    @Test
    public void aDownloadedBookIsReadFromStorage() throws Exception {
        // The server's zip for the book is copied into the app's files directory, and its path is
        // recorded in a download row for the book.
        File file = new File(app.getFilesDir(), "300000201.zip");
        FileOutputStream out = new FileOutputStream(file);
        out.write(server.getStore().file("book/300000201.zip"));
        out.close();
        DownloadData record = new DownloadData();
        record.contentId = BOOK;
        record.contentName = "海边的灯塔";
        record.filePath = file.getPath();
        record.status = 3;
        new DownloadDatabase(app).insert(record);

        // queryByContentId is called on the class, yet it finds the row inserted through the
        // instance above, so both reach the same stored data.
        DownloadData stored = DownloadDatabase.queryByContentId(BOOK);
        final List<Object> loaded = new ArrayList<Object>();
        // Results and error messages both go into loaded, so the wait below ends on either; an
        // error message would then fail the cast to ChapterData.
        ChapterDataSource source = new ChapterDataSource(stored.filePath, new ResponseHandler() {
            @Override
            public void onResult(Object result, int request) {
                loaded.add(result);
            }

            @Override
            public void onError(int status, int request, String message) {
                loaded.add(message);
            }
        }, app);
        // chapterCount is held as a string; the package holds three chapters.
        assertEquals("3", source.getBookInfo().chapterCount);
        // Loads chapter 002 from offset 100; the result comes back through the handler, so the
        // loop idles the main looper up to 300 times, about three seconds.
        source.loadChapter("300000201002", 100);
        for (int i = 0; i < 300 && loaded.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ChapterData data = (ChapterData) loaded.get(0);
        assertEquals("第二章 起风的夜", data.chapterName);
        // chapterOrder counts from zero: the second chapter has order 1 and sits between chapters
        // 001 and 003.
        assertEquals(1, data.chapterOrder);
        assertEquals("300000201001", data.prevChapterId);
        assertEquals("300000201003", data.nextChapterId);
        assertTrue(new String(data.content).startsWith("八月的一个夜里，起了很大的风。"));
        source.close();
    }

    @Test
    public void aPaidChapterAsksToBeBoughtUntilPaid() throws Exception {
        // Chapter 003 is not yet bought: the status is 2016, and obj carries a product offer
        // instead of a response tree.
        Message msg = chapter("300000201003");
        assertEquals("2016", msg.getData().getString("status"));
        ChapterProductInfoData offer = (ChapterProductInfoData) msg.obj;
        assertNotNull(offer);
        assertEquals("600000201", offer.getProductId());

        // After the store marks the product as paid for this account, the same request returns
        // status 0 and the chapter's text.
        server.getStore().markPaid(MSISDN, "600000201");
        msg = chapter("300000201003");
        assertEquals("0", msg.getData().getString("status"));
        assertTrue(ChapterInfoParser.parse((ResponseTree) msg.obj).getContent().startsWith("很多年以后"));
    }
}
