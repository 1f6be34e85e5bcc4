/*
 * Drives the comic reader end to end under Robolectric against a local content server. Each test
 * opens the reader with the extras a comic page link supplies and waits until the comic view
 * reports a page ready. It then acts through taps, button clicks or direct lifecycle calls, and
 * checks the centre pixel drawn, dialogs, records in the server's store or rows in the local
 * database. The @Before method must run first because it binds the in-process MainService and
 * writes the signed-in account that the bookmark and comment tests expect. @After unbinds the
 * service and stops the server so each test starts fresh.
 */
package com.obletec.bplusc.reader.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.melderio.client.R;
import com.melderio.client.httpservice.aidl.NativeService;
import com.obletec.bplusc.database.PaperDatabaseHelper;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.reader.ReaderButtonType;
import com.obletec.bplusc.reader.ui.CommentIssue;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The comic reader started as the comic web page starts it, fed by the content server stand-in:
 * chapter 300001101001's package holds a red, a green and a blue page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComicReaderTest {

    /**
     * Centre colours, in ARGB, of the chapter's three pages in order; shown() returns one of these
     * for whichever page is on screen.
     */
    private static final int RED = 0xffd04040, GREEN = 0xff40a040, BLUE = 0xff4060d0;

    private Application app;

    private ContentServer server;

    @Before
    public void startServerAndSignIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server handle is kept so tests can query its store and @After can stop it.
        server = LocalServer.start(app);
        MainService service = Robolectric.buildService(MainService.class).create().get();
        // Robolectric then answers any bindService for MainService with this real service's
        // binder, so AbsPresenter.bindService connects to an in-process instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(NativeService.class.getName())));
        AbsPresenter.bindService(app);
        LoginManager.init(app);
        // Marks the account as signed in through the "login" preferences; commit() writes
        // synchronously, so the reader sees the login as soon as it starts. The bookmark test
        // expects this msisdn on the stored bookmark.
        app.getSharedPreferences("login", 0).edit().putInt("loginType", 4).putString("msisdn", "13800138000").commit();
    }

    @After
    public void stop() {
        // Tells every bound connection that its service is gone, so presenters drop this test's
        // binder before the next test binds a new service.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, MainService.class));
        }
        server.stop();
    }

    /**
     * Checks the condition before each round and makes at most 1500 rounds. Each round drains the
     * main looper and sleeps 10 ms, giving replies posted back to the main thread about 15 seconds
     * before the assertion fails with the label.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out: " + what, condition.getAsBoolean());
    }

    /** The intent of BSView for a comic page link (cartoon/showimg.do?hwCntID=..&hwlid=..). */
    private ComicReader open(String chapterId) {
        Intent intent = new Intent().setClassName(app, ComicReader.class.getName());
        intent.putExtra("CONTENT_ID_TAG", "300001101");
        intent.putExtra("CHAPTER_ID_TAG", chapterId);
        // Chapter number 0, empty page and block ids and BSVIEW_FLAG set to true match what the
        // page link passes.
        intent.putExtra("CHAPTER_NUM_TAG", 0);
        intent.putExtra("BSVIEW_FLAG", true);
        intent.putExtra("PAGE_ID_TAG", "");
        intent.putExtra("BLOCK_ID_TAG", "");
        // setup() runs create, start, resume and makes the activity visible, so the returned
        // reader has already begun loading its first page.
        return Robolectric.buildActivity(ComicReader.class, intent).setup().get();
    }

    private static int shown(ComicView view) {
        // The whole view is drawn into an ARGB_8888 bitmap and only the centre pixel is read. Each
        // test page is a single colour, so that one pixel names the page, for example RED for the
        // first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static void tap(ComicReader reader, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a short tap. It goes through the
        // activity, so the reader's own touch routing decides what the tap does.
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aComicChapterOpensOnItsFirstPageAndPagesOn() throws Exception {
        final ComicReader reader = open("300001101001");
        waitFor("first page", () -> reader.comicView.pageReady);
        ComicView view = reader.comicView;
        assertEquals(RED, shown(view));
        // A tap at 80% of the width turns forward, from RED to GREEN; the tap at 20% below turns
        // back to RED.
        tap(reader, view.viewWidth * 0.8f, view.viewHeight / 2);
        assertEquals(GREEN, shown(view));
        tap(reader, view.viewWidth * 0.2f, view.viewHeight / 2);
        assertEquals(RED, shown(view));
    }

    @Test
    public void pastTheLastPageTheEndDialogOffersTheNextChapter() throws Exception {
        final ComicReader reader = open("300001101001");
        waitFor("first page", () -> reader.comicView.pageReady);
        // Three forward taps from the first of three pages: two reach the blue page and the third
        // goes past the end.
        for (int i = 0; i < 3; i++) {
            tap(reader, reader.comicView.viewWidth * 0.8f, reader.comicView.viewHeight / 2);
        }
        // The dialog is created later, so it is checked for null before isShowing.
        waitFor("end dialog", () -> reader.readAgainDialog != null && reader.readAgainDialog.isShowing());
        assertTrue(reader.readAgainDialog.findViewById(R.id.alert_dialog_no_title_layout).isShown());
        // The next-chapter text must name "第2话", the chapter after 300001101001.
        assertTrue(((TextView) reader.readAgainDialog.findViewById(R.id.alert_text_content_next)).getText()
                .toString().contains("第2话"));
    }

    @Test
    public void thePlayButtonTurnsThePagesByThemselves() throws Exception {
        final ComicReader reader = open("300001101001");
        waitFor("first page", () -> reader.comicView.pageReady);
        assertTrue(reader.toolsBar.bottomBar.findViewById(R.id.button_play).performClick());
        // Each call advances the looper clock by 2 seconds. Autoplay turns one page in each step,
        // RED to GREEN and then GREEN to BLUE.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(GREEN, shown(reader.comicView));
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(BLUE, shown(reader.comicView));
    }

    @Test
    public void theBookmarkButtonStoresABookmarkForTheAccount() throws Exception {
        final ComicReader reader = open("300001101001");
        waitFor("first page", () -> reader.comicView.pageReady);
        assertTrue(reader.toolsBar.titleBar.bookmarkView.performClick());
        // The request goes through the bound service and is answered asynchronously, so success is
        // detected by the latest toast text.
        waitFor("bookmark added", () -> app.getString(R.string.abstract_addbookmark_from_bs_successed)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The server stores the bookmark under the comic's content id, with the opened chapter and
        // the msisdn written in @Before.
        Element mark = server.getStore().find("bookmark", "contentId", "300001101");
        assertEquals("300001101001", mark.getAttribute("chapterId"));
        assertEquals("13800138000", mark.getAttribute("msisdn"));
    }

    @Test
    public void aCommentIsStoredOnTheComicAndTheShareScreenSends() throws Exception {
        // Gives the account's record on the server a "weibo" value of "2" before the reader
        // starts; the share step at the end of this test runs with that record.
        server.getStore().user("13800138000").setAttribute("weibo", "2");
        final ComicReader reader = open("300001101001");
        waitFor("first page", () -> reader.comicView.pageReady);
        reader.moreView.commentButton.performClick();
        // The comment button starts CommentIssue from the reader; Robolectric records that intent,
        // and building an activity from it runs the comment screen as it would be launched.
        CommentIssue comment = Robolectric.buildActivity(CommentIssue.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        ((EditText) comment.findViewById(R.id.commentissue_info)).setText("画得真好");
        comment.findViewById(R.id.commentissue_issue).performClick();
        // Passes once the store holds a comment keyed by the comic's content id, not by its
        // chapter id.
        waitFor("comment on the comic", () -> server.getStore().find("comment", "contentId", "300001101") != null);

        reader.moreView.shareButton.performClick();
        ShareWeiboActivity share = Robolectric.buildActivity(ShareWeiboActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        share.findViewById(R.id.share_wibo_send).performClick();
        // The share screen finishing itself is taken as the send having gone through.
        waitFor("shared", share::isFinishing);
    }

    @Test
    public void anOlderReaderClosingAfterANewerOneOpenedLeavesTheNewerOneLive() throws Exception {
        // Both readers are on the same chapter. The newer one becomes the static instance, and
        // destroying the older one must not clear it.
        ComicReader older = open("300001101001");
        ComicReader newer = open("300001101001");
        older.onDestroy();
        assertSame(newer, ComicReader.getInstance());
    }

    @Test
    public void pausingStoresAReadingProgressThatIsAPercentage() throws Exception {
        final ComicReader reader = open("300001101001");
        waitFor("first page", () -> reader.comicView.pageReady);
        // onPause is called directly to trigger the progress save without tearing the activity
        // down.
        reader.onPause();
        Cursor c = PaperDatabaseHelper.getInstance(app).getReadableDatabase().query("shelfprogress",
                new String[] { "progress" }, "content_id=?", new String[] { "300001101" }, null, null, null);
        assertTrue(c.moveToFirst());
        String progress = c.getString(0);
        c.close();
        // The stored progress ends in one suffix character that is stripped before parsing. For
        // example, "33.3%" gives 33.3, and the value must lie within 0 to 100.
        double percent = Double.parseDouble(progress.substring(0, progress.length() - 1));
        assertTrue(progress, percent >= 0 && percent <= 100);
    }

    @Test
    public void switchingTheAutoPlaySpeedLeavesNoOldWakeLockHeld() throws Exception {
        final ComicReader reader = open("300001101001");
        waitFor("first page", () -> reader.comicView.pageReady);
        ComicReader.onAutoPlayModeButtonChecked(reader, ReaderButtonType.comfort);
        // Choosing a speed takes a wake lock. The latest one Robolectric created is kept so the
        // test can check that switching to slow releases it rather than leaving it held beside a
        // new one.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        ComicReader.onAutoPlayModeButtonChecked(reader, ReaderButtonType.slow);
        assertFalse(first.isHeld());
    }

    @Test
    public void aNextChapterIntentReplacesTheViewsAndADownloadReloadKeepsIt() throws Exception {
        final ComicReader reader = open("300001101001");
        waitFor("first page", () -> reader.comicView.pageReady);
        // Child count before the next chapter's intent; handleIntent must replace the views rather
        // than add a second set.
        int views = reader.contentLayout.getChildCount();
        reader.handleIntent(new Intent(reader.getIntent()).putExtra("CHAPTER_ID_TAG", "300001101002"));
        assertEquals(views, reader.contentLayout.getChildCount());
        // This broadcast makes the reader reload. Once the looper has run, the reader must still
        // hold chapter 002, not the chapter it was first opened on.
        reader.sendBroadcast(new Intent("com.melderio.client.COMICREADER"));
        ShadowLooper.idleMainLooper();
        assertEquals("300001101002", reader.chapterId);
    }

    @Test
    public void aMissingChapterShowsTheErrorAndCloses() throws Exception {
        // The server has no chapter with this id, so loading fails; the reader must show the error
        // dialog and finish itself.
        final ComicReader reader = open("300001101999");
        waitFor("error shown", () -> ErrorDialog.isShowing(reader));
        assertTrue(reader.isFinishing());
    }
}
