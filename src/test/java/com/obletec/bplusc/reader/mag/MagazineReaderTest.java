/*
 * Drives the magazine reader under Robolectric against a local content server. open() starts the
 * reader on issue 300001201, page 1, and waits until the mask image view holds a page bitmap.
 * Tests tell pages apart by the centre pixel of that bitmap, tap its edges to turn pages, and
 * replay intents, lifecycle steps and handler messages. They check the reader's fields and
 * dialogs, or the server store for a comment. The @Before method binds the in-process MainService
 * before any reader starts, and @After unbinds it and stops the server.
 */
package com.obletec.bplusc.reader.mag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.melderio.client.R;
import com.melderio.client.httpservice.aidl.NativeService;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.BookmarkPresenter;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * The magazine reader started as the web page's startMagazineReader starts it, fed by the content
 * server stand-in: issue 300001201's package holds a teal, an orange and a purple page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagazineReaderTest {

    private Application app;

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
        MainService service = Robolectric.buildService(MainService.class).create().get();
        // Robolectric answers any bindService for MainService with this service's binder, so
        // presenters talk to an in-process instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(NativeService.class.getName())));
        AbsPresenter.bindService(app);
    }

    @After
    public void stop() {
        // Tells every bound connection that its service is gone, so nothing keeps this test's
        // binder into the next test.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, MainService.class));
        }
        server.stop();
    }

    private static int shown(MagazineReader reader) {
        // Reads the bitmap the view holds rather than drawing the view, so the result does not
        // depend on layout. Each test page is a single colour, so the centre pixel names the page.
        Bitmap page = ((BitmapDrawable) reader.maskImageView.getDrawable()).getBitmap();
        return page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
    }

    private MagazineReader open() throws InterruptedException {
        Intent intent = new Intent().setClassName(app, "com.obletec.bplusc.reader.mag.MagazineReader");
        intent.putExtra("CONTENT_ID_TAG", "300001201");
        // chapterNum follows the page shown: it starts at 1 here and becomes 2 after one forward
        // tap.
        intent.putExtra("CHAPTER_NUM_TAG", 1);
        intent.putExtra("BOOKNAME_TAG", "航海月刊 2014年第5期");
        final MagazineReader reader = Robolectric.buildActivity(MagazineReader.class, intent).setup().get();
        waitFor("first page", () -> reader.maskImageView.getDrawable() != null);
        return reader;
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 1500 rounds of draining the main looper and sleeping 10 ms, about 15 seconds,
        // before the assertion fails with the label.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out: " + what, condition.getAsBoolean());
    }

    @Test
    public void anIssueOpensOnItsFirstPageAndPagesOn() throws Exception {
        MagazineReader reader = open();
        // The first page's colour; the forward tap below must show the second page's colour and
        // move chapterNum to 2.
        assertEquals(0xff30b0c0, shown(reader));
        assertEquals(1, reader.chapterNum);

        // 90% of the width, halfway down: a tap near the right edge turns forward.
        float x = reader.maskImageView.getWidth() * 0.9f, y = reader.maskImageView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        reader.maskImageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.maskImageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(0xffe08020, shown(reader));
        assertEquals(2, reader.chapterNum);
        assertTrue(reader.maskImageView.isShown());

        // past the last page the end dialog offers the next issue
        for (int i = 0; i < 2; i++) {
            now = SystemClock.uptimeMillis();
            reader.maskImageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            reader.maskImageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Checked without waiting, so the end dialog must be shown by the tap itself.
        assertTrue(reader.dialogView.findViewById(R.id.alert_dialog_no_title_layout).isShown());
        assertTrue(reader.dialogView.findViewById(R.id.alert_dialog_text_next_layout).isShown());
    }

    @Test
    public void aReloadAfterTheNextIssueCameInReadsTheNextIssue() throws Exception {
        MagazineReader reader = open();
        // The new intent carries the next issue's id. With a return pending, reloadIfPending must
        // read that id rather than the one the reader was opened with.
        reader.onNewIntent(new Intent(reader.getIntent()).putExtra("CONTENT_ID_TAG", "300001202"));
        reader.setPendingReturn(true);
        reader.reloadIfPending();
        assertEquals("300001202", reader.contentId);
    }

    @Test
    public void aBookmarkReplyArrivingAfterTheReaderClosedIsIgnored() throws Exception {
        Intent intent = new Intent().setClassName(app, "com.obletec.bplusc.reader.mag.MagazineReader");
        intent.putExtra("CONTENT_ID_TAG", "300001201");
        intent.putExtra("CHAPTER_NUM_TAG", 1);
        // The controller is kept so the reader can be destroyed through its normal lifecycle
        // before the reply arrives.
        ActivityController<MagazineReader> controller = Robolectric.buildActivity(MagazineReader.class, intent).setup();
        MagazineReader reader = controller.get();
        waitFor("first page", () -> reader.maskImageView.getDrawable() != null);
        controller.pause().stop().destroy();
        // the server's "added" answer to a bookmark sent before the reader closed
        Message reply = reader.handler.obtainMessage(BookmarkPresenter.REQUEST_CODE);
        reply.getData().putString("status", "0");
        reply.sendToTarget();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aCommentIsStoredOnTheMagazineAndTheShareScreenSends() throws Exception {
        LoginManager.init(app);
        // Signs the account in through the "login" preferences, and gives its server record a
        // "weibo" value before the reader opens, so the comment is stored under that account and
        // the share screen runs with that record.
        app.getSharedPreferences("login", 0).edit().putInt("loginType", 4).putString("msisdn", "13800138000").commit();
        server.getStore().user("13800138000").setAttribute("weibo", "2");
        MagazineReader reader = open();
        // a tap in the middle shows the tools: the title bar's icons stand beside its contents button, not over it
        float x = reader.maskImageView.getWidth() / 2f, y = reader.maskImageView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        reader.maskImageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.maskImageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        View icons = reader.toolsBar.titleBar.findViewById(R.id.title_bar_icons);
        assertTrue(icons.isShown());
        // The icons' left edge must lie at or beyond the contents button's right edge, so the two
        // do not overlap.
        assertTrue(icons.getLeft() >= reader.toolsBar.titleBar.findViewById(R.id.list_index).getRight());
        reader.toolsBar.titleBar.findViewById(R.id.comment).performClick();
        CommentIssue comment = Robolectric.buildActivity(CommentIssue.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        ((EditText) comment.findViewById(R.id.commentissue_info)).setText("这期很好看");
        comment.findViewById(R.id.commentissue_issue).performClick();
        // The comment must be stored under the issue's content id.
        waitFor("comment on the magazine", () -> server.getStore().find("comment", "contentId", "300001201") != null);

        reader.toolsBar.titleBar.findViewById(R.id.share).performClick();
        ShareWeiboActivity share = Robolectric.buildActivity(ShareWeiboActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        share.findViewById(R.id.share_wibo_send).performClick();
        // The share screen finishing itself is taken as the send having gone through.
        waitFor("shared", share::isFinishing);
    }
}
