/*
 * Opens the book reader with the same intent extras the web pages and the shelf use. It checks
 * paging, bookmarks, notes, speech, display settings, the more panel, offline reading and the buy
 * page for a paid chapter. Setup starts the local content server, hands MainService's binder to
 * bindService, binds the presenters and stores a signed-in phone number, and teardown undoes the
 * binding and stops the server. Because pages and replies arrive asynchronously, tests wait with
 * until(), which idles the main looper between short sleeps. start() also idles past the reader's
 * three-second opening overlay, and tests query the server's store to see what the reader sent.
 */
package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melderio.client.R;
import com.melderio.client.httpservice.aidl.NativeService;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.model.ChapterProductInfoData;
import com.obletec.bplusc.reader.ChapterProductInfo;
import com.obletec.bplusc.reader.ReaderButtonType;
import com.obletec.bplusc.reader.page.CoverPage;
import com.obletec.bplusc.reader.ui.CommentIssue;
import com.obletec.bplusc.reader.ui.PresentBook;
import com.obletec.bplusc.reader.ui.ShareWeiboActivity;

import contentserver.ContentServer;
import contentserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

/** The text reader screen, started as the web pages start it, fed by the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReaderTest {

    /**
     * Chapter ids below append three digits to this book id, for example 001 for the free first
     * chapter and 003 for a paid one.
     */
    private static final String BOOK = "300000201";

    private Application app;

    private ContentServer server;

    @Before
    public void startServerAndSignIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
        MainService service = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(NativeService.class.getName())));
        AbsPresenter.bindService(app);
        LoginManager.init(app);
        // Written after LoginManager.init, so the reader sees loginType 4 and this phone number;
        // the note tests look up stored notes by the same number.
        app.getSharedPreferences("login", 0).edit().putInt("loginType", 4).putString("msisdn", "13800138000").commit();
    }

    @After
    public void stop() {
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, MainService.class));
        }
        server.stop();
    }

    /** Idles the main looper until the reader's condition holds. */
    private static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // At most 500 rounds of idling plus 10 ms, about 5 seconds; the last call asserts, so a
        // condition that is never met fails with "timed out" instead of passing quietly.
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /** BSView's readbook.jsp hand-off. */
    private Intent readbook(String chapterId) {
        Intent intent = new Intent().setClassName(app, "com.obletec.bplusc.reader.book.BookReader");
        intent.putExtra("CONTENT_ID_TAG", BOOK);
        intent.putExtra("CATALOG_ID_FLAG", "");
        intent.putExtra("CHAPTER_ID_TAG", chapterId);
        intent.putExtra("CHAPTER_NUM_TAG", 0);
        intent.putExtra("BSVIEW_FLAG", true);
        intent.putExtra("PAGE_ID_TAG", "");
        intent.putExtra("BLOCK_ID_TAG", "");
        return intent;
    }

    private ActivityController<BookReader> start(String chapterId) throws Exception {
        ActivityController<BookReader> controller = Robolectric.buildActivity(BookReader.class, readbook(chapterId)).setup();
        final BookReader reader = controller.get();
        // Either a page to show or the reader finishing ends the wait, so a failed load does not
        // run to the full timeout.
        until(() -> reader.currentPage != null || reader.isFinishing());
        // the opening overlay (3 s) goes and the page takes touches
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return controller;
    }

    private BookReader open(String chapterId) throws Exception {
        return start(chapterId).get();
    }

    @Test
    public void opensAFreeChapterAndShowsItsText() throws Exception {
        BookReader reader = open("300000201001");
        assertFalse(reader.isFinishing());
        assertEquals("第一章 画画的老人", reader.displayedRsp.getChapterName());
        StringBuilder text = new StringBuilder();
        // The page's properties are its text lines, joined here to check the chapter's opening
        // sentence.
        for (Object line : (java.util.List) reader.currentPage.getProperties()) {
            text.append(line);
        }
        assertTrue(text.toString(), text.toString().startsWith("海边的小镇在清晨总是最先醒来。"));
        // the first-use guide tells of this reader, not of the shell's channels or shelf
        String guide = ((TextView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertFalse(guide, guide.contains("频道") || guide.contains("书架"));
        android.view.View decor = reader.getWindow().getDecorView();
        // Draws the whole window into a bitmap and saves it under target/ for viewing; nothing is
        // asserted on the image.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        FileOutputStream out = new FileOutputStream(new File("target/book-reader-chapter.png"));
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Presses a d-pad key (the reader turns the page on its release). */
    private static void press(BookReader reader, int keyCode) {
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void turnsPagesForwardAndBack() throws Exception {
        BookReader reader = open("300000201001");
        // The next page must start at or past the offset where the first page ended.
        int firstEnd = reader.currentPage.getEndOffset();
        press(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
        // the server's next page of the chapter
        until(() -> reader.currentPage.getStartOffset() >= firstEnd);
        // pageIndex counts from 0, so 1 is the second page, still within the same chapter.
        assertEquals(1, reader.displayedRsp.pageIndex);
        assertEquals("300000201001", reader.displayedRsp.getChapterId());
        press(reader, KeyEvent.KEYCODE_DPAD_LEFT);
        // Going back returns to offset 0, the chapter's first page.
        until(() -> reader.currentPage.getStartOffset() == 0);
    }

    @Test
    public void addsABookmarkAndListsIt() throws Exception {
        ActivityController<BookReader> first = start("300000201001");
        first.get().readerToolsBar.titleBar.findViewById(R.id.bookmark).performClick();
        // The click adds to the local list at once; the server hears of it only on pause.
        assertEquals(1, first.get().getBookmarkList().size());
        // leaving the reader sends the new bookmark to the server
        first.pause();
        until(() -> server.getStore().find("bookmark", "chapterId", "300000201001") != null);

        // opened again, the reader lists it in its chapter panel's bookmark tab
        final BookReader reader = open("300000201001");
        // Bookmarks are fetched when the reader opens, so the tab is opened only once they have
        // loaded.
        until(() -> reader.bookmarkLoaded);
        reader.chapterListView.findViewById(R.id.bookmark).performClick();
        final ListView list = (ListView) reader.chapterListView.findViewById(R.id.bookmark_list);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // List items are maps, and the entry carries the chapter name of the page it marks.
        assertEquals("第一章 画画的老人", ((Map) list.getAdapter().getItem(0)).get("chapterName"));
    }

    @Test
    public void theBookmarkButtonTappedAgainRemovesThePagesBookmark() throws Exception {
        BookReader reader = open("300000201001");
        android.view.View bookmark = reader.readerToolsBar.titleBar.findViewById(R.id.bookmark);
        bookmark.performClick();
        // A second click on the same page removes the bookmark that the first click added, leaving
        // the list empty.
        bookmark.performClick();
        assertEquals(0, reader.getBookmarkList().size());
    }

    @Test
    public void aBookmarkRemovedAfterAPauseLeavesTheServerAndCanBeAddedAgain() throws Exception {
        ActivityController<BookReader> controller = start("300000201001");
        // Waits for the initial load, so the click below adds to a list that is already loaded.
        until(() -> controller.get().bookmarkLoaded);
        android.view.View bookmark = controller.get().readerToolsBar.titleBar.findViewById(R.id.bookmark);
        bookmark.performClick();
        controller.pause();
        until(() -> server.getStore().find("bookmark", "chapterId", "300000201001") != null);
        // the server's reply gives the bookmark its id
        until(() -> ((Map) controller.get().getBookmarkList().get(0)).get("bookmarkID") != null);
        controller.resume();
        // the same button removes the page's bookmark; the next pause deletes it on the server
        bookmark.performClick();
        assertEquals(0, controller.get().getBookmarkList().size());
        controller.pause();
        // The removal reaches the server on this pause, so the stored bookmark disappears.
        until(() -> server.getStore().find("bookmark", "chapterId", "300000201001") == null);
        controller.resume();
        bookmark.performClick();
        controller.pause();
        // The same page can be marked again, and the next pause stores it anew.
        until(() -> server.getStore().find("bookmark", "chapterId", "300000201001") != null);
    }

    @Test
    public void savesANoteOnThePageText() throws Exception {
        BookReader reader = open("300000201001");
        // a long press on the page starts choosing its text; the bar's note button opens the note screen
        long t = SystemClock.uptimeMillis();
        // Down at (160, 240), held while one second of time is idled, then up at the same point;
        // holding that long sets selectMode.
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 240, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 160, 240, 0));
        assertTrue(reader.selectMode);
        reader.displayView.findViewById(R.id.note_button).performClick();
        // The note button starts NoteIssue rather than saving anything itself, and that intent is
        // used to build the note screen.
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(NoteIssue.class.getName(), intent.getComponent().getClassName());

        NoteIssue issue = Robolectric.buildActivity(NoteIssue.class, intent).setup().get();
        ((EditText) issue.findViewById(R.id.note_issue_info)).append("灯塔");
        issue.findViewById(R.id.note_issue_save).performClick();
        until(() -> server.getStore().find("note", "msisdn", "13800138000") != null);
        org.w3c.dom.Element note = server.getStore().find("note", "msisdn", "13800138000");
        assertEquals(BOOK, note.getAttribute("contentId"));
        assertTrue(note.getTextContent(), note.getTextContent().startsWith("海边的小镇在清晨总是最先醒来。"));
        assertTrue(note.getTextContent().endsWith("灯塔"));
    }

    @Test
    public void deletesANoteFromTheNoteScreen() throws Exception {
        Intent add = new Intent(app, NoteIssue.class).putExtra("CONTENT_ID_TAG", BOOK).putExtra("NOTE_CONTENT_ID", "灯塔");
        // Without mIsUpdateFlag, saving stores a new note whose text is the NOTE_CONTENT_ID extra.
        Robolectric.buildActivity(NoteIssue.class, add).setup().get().findViewById(R.id.note_issue_save).performClick();
        until(() -> server.getStore().find("note", "msisdn", "13800138000") != null);
        // The stored note's id is needed to open that note again in update mode.
        String noteId = server.getStore().find("note", "msisdn", "13800138000").getAttribute("id");
        // as the note list opens a note to change it
        Intent edit = new Intent(app, NoteIssue.class).putExtra("mIsUpdateFlag", "update").putExtra("CONTENT_ID_TAG", BOOK)
                .putExtra("NOTE_ID_TAG", noteId).putExtra("NOTE_CONTENT_ID", "灯塔");
        final NoteIssue issue = Robolectric.buildActivity(NoteIssue.class, edit).setup().get();
        // A bare ACTION_UP is dispatched to the delete area rather than a click.
        issue.findViewById(R.id.note_issue_delete_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Deleting asks for confirmation, and the positive button goes ahead with it.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        until(() -> issue.isFinishing());
        assertEquals(null, server.getStore().find("note", "msisdn", "13800138000"));
    }

    @Test
    public void leavingTheReaderBeforeTheSpeechEngineIsUpDoesNotCrash() throws Exception {
        ActivityController<BookReader> controller = start("300000201001");
        BookReader reader = controller.get();
        // The MENU key press shows the tools bar whose buttons are searched below.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowLooper.idleMainLooper();
        button(reader.readerToolsBar, ReaderButtonType.TTSBUTTON).performClick();
        // The speech engine is created here, but it is not initialized until after the reader is
        // destroyed.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        controller.pause().stop().destroy();
        // the engine comes up after the reader let it go
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowLooper.idleMainLooper();
        // Initialization that completes after destroy must not speak anything.
        assertEquals(null, shadowOf(engine).getLastSpokenText());
    }

    /** The view of a tools bar button (they carry their ReaderButtonType as tag). */
    private static android.view.View button(android.view.View root, ReaderButtonType type) {
        // Searches depth first, the root itself and then each child in order; the first match
        // wins, and null means no view in the tree carries that tag.
        if (type.equals(root.getTag())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = button(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void switchesNightModeAndFontSizeFromTheToolsBar() throws Exception {
        // the font size the launcher stores on its first start
        AppSettings.init(app);
        // Size 21 is saved before the reader opens, so the reader starts from it.
        AppSettings.setFontSize(21);
        AppSettings.save();
        ActivityController<BookReader> controller = start("300000201001");
        BookReader reader = controller.get();
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowLooper.idleMainLooper();
        button(reader.readerToolsBar, ReaderButtonType.DAYMODEBUTTON).performClick();
        assertTrue(AppSettings.isNightMode());
        Bitmap page = Bitmap.createBitmap(reader.displayView.getWidth(), reader.displayView.getHeight(), Bitmap.Config.ARGB_8888);
        reader.displayView.draw(new Canvas(page));
        // In night mode, the pixel at x = 2, halfway down the page, must be the dark background
        // 0xFF111111.
        assertEquals(0xFF111111, page.getPixel(2, page.getHeight() / 2));

        // The end offset at size 21, kept to compare against the larger font.
        int end = reader.currentPage.getEndOffset();
        button(reader.readerToolsBar, ReaderButtonType.DISPLAYBUTTON).performClick();
        button(reader.displaySettingView, ReaderButtonType.FONTINCREASE).performClick();
        assertTrue("a larger font holds fewer characters", reader.currentPage.getEndOffset() < end);
        assertEquals(0, reader.currentPage.getStartOffset());
        // One press of the increase button takes the size from 21 to 23, while the page still
        // starts at offset 0 and now ends earlier.
        assertEquals(23, AppSettings.getFontSize());

        // the chosen size and theme outlast a pause and resume, and a reader opened again takes them
        button(reader.displaySettingView, ReaderButtonType.THEMEGREEN).performClick();
        controller.pause().resume();
        // A second reader opened afterwards must start with size 23 and theme index 1, the green
        // theme chosen above.
        BookReader again = open("300000201001");
        assertEquals(23, again.fontSize);
        assertEquals(1, again.themeIndex);
    }

    @Test
    public void theMorePanelCommentsGivesSharesAndScoresTheBook() throws Exception {
        // the account bound Sina weibo on the bind page
        server.getStore().user("13800138000").setAttribute("weibo", "2");
        final BookReader reader = open("300000201001");
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowLooper.idleMainLooper();
        button(reader.readerToolsBar, ReaderButtonType.MOREBUTTON).performClick();

        button(reader.moreView, ReaderButtonType.COMMENTBUTTON).performClick();
        // Each more-panel button starts an activity; its intent is taken from the reader and the
        // target screen is built from it.
        CommentIssue comment = Robolectric.buildActivity(CommentIssue.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        ((EditText) comment.findViewById(R.id.commentissue_info)).setText("写得真好");
        comment.findViewById(R.id.commentissue_issue).performClick();
        until(() -> server.getStore().find("comment", "contentId", BOOK) != null);

        button(reader.moreView, ReaderButtonType.PRESENTBUTTON).performClick();
        final PresentBook present = Robolectric.buildActivity(PresentBook.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        // The present screen's description fills in once the book's name arrives from the server.
        until(() -> ((TextView) present.findViewById(R.id.present_book_desc)).getText().toString().startsWith("赠送《海边的灯塔》"));

        button(reader.moreView, ReaderButtonType.SHAREBUTTON).performClick();
        ShareWeiboActivity share = Robolectric.buildActivity(ShareWeiboActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        share.findViewById(R.id.share_wibo_send).performClick();
        until(share::isFinishing);
        assertEquals("2", server.getStore().find("share", "contentId", BOOK).getAttribute("platforms"));

        button(reader.moreView, ReaderButtonType.SCOREBUTTON).performClick();
        // The scoring dialog is shown through a fragment transaction, which is run now so that the
        // dialog exists.
        reader.getSupportFragmentManager().executePendingTransactions();
        Dialog scoring = ShadowDialog.getLatestDialog();
        ((RatingBar) scoring.findViewById(R.id.bookabstract_score_ratingbar)).setRating(4);
        scoring.findViewById(R.id.scoring_ok).performClick();
        until(() -> server.getStore().find("mark", "contentId", BOOK) != null);
        assertEquals("4", server.getStore().find("mark", "contentId", BOOK).getAttribute("value"));
    }

    @Test
    public void opensADownloadedBookFromStorage() throws Exception {
        File file = new File(app.getFilesDir(), "300000201.zip");
        FileOutputStream out = new FileOutputStream(file);
        // Copies the book's zip from the server store into app storage and records it as
        // downloaded with status 3. The server is then stopped, so only the local file can supply
        // the text.
        out.write(server.getStore().file("book/300000201.zip"));
        out.close();
        DownloadData record = new DownloadData();
        record.contentId = BOOK;
        record.contentName = "海边的灯塔";
        record.contentType = "1";
        record.filePath = file.getPath();
        record.status = 3;
        new DownloadDatabase(app).insert(record);
        server.stop();

        // the shelf's hand-off (LocalBookStore.openBook)
        Intent intent = new Intent().setClassName(app, "com.obletec.bplusc.reader.book.BookReader");
        intent.putExtra("CONTENT_ID_TAG", BOOK);
        intent.putExtra("CHAPTER_ID_TAG", (String) null);
        intent.putExtra("BOOKNAME_TAG", "海边的灯塔");
        intent.putExtra("CONTENT_TYPE_TAG", "1");
        intent.putExtra("DOWNLOAD_FLAG", true);
        intent.putExtra("COME_FROM_OFFLINE", true);
        final BookReader reader = Robolectric.buildActivity(BookReader.class, intent).setup().get();
        // A local book shows its cover page first, so the wait goes on until a text page follows
        // or the reader finishes.
        until(() -> reader.currentPage != null && !(reader.currentPage instanceof CoverPage) || reader.isFinishing());
        assertEquals(BookType.LOCAL_NORMAL, reader.bookType);
        assertEquals("第一章 画画的老人", reader.currentPage.getTitle());
        assertTrue(reader.currentPage.getProperties().toString().startsWith("[海边的小镇在清晨总是最先醒来。"));
    }

    @Test
    public void aPaidChapterLeadsToTheBuyPage() throws Exception {
        final BookReader reader = Robolectric.buildActivity(BookReader.class, readbook("300000201003")).setup().get();
        // A paid chapter makes the reader start the buy screen for a result instead of loading its
        // text.
        until(() -> shadowOf(reader).peekNextStartedActivityForResult() != null);
        Intent buy = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(ChapterProductInfo.class.getName(), buy.getComponent().getClassName());
        assertEquals("300000201003", buy.getStringExtra("CHAPTER_ID_TAG"));
        // The buy intent carries the book's product info, here with product id 600000201.
        assertEquals("600000201", ((ChapterProductInfoData) buy.getSerializableExtra("CONTENT_PRODUCT_INFO")).getProductId());
        // unpaid, nothing of the chapter is shown
        assertEquals(null, reader.currentPage);
    }
}
