/*
 * Exercises the listening-book player screen and its PlayerService under Robolectric against a
 * local content server, with MediaPlayer shadowed to report a ten-minute track. open() starts the
 * service, builds the screen with a web page's extras, replays into the service the "startclock"
 * start the screen sent, and waits until the shared Player controller plays the first chapter.
 * Tests then tap buttons, move the seek bar, fire notification and phone-state intents, or deliver
 * new intents, and check what the controller plays. @After tears down the screen and the service
 * in lifecycle order before unbinding MainService and stopping the server. Two tests measure the
 * upright text view on its own.
 */
package com.obletec.bplusc.reader.listeningbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melderio.client.R;
import com.melderio.client.httpservice.aidl.NativeService;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.reader.ChapterProductInfo;
import com.obletec.bplusc.reader.GuideDialog;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The player screen, opened as a web page opens it, streams a chapter of the content server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ListeningBookActivityTest.GlyphPaint.class)
public class ListeningBookActivityTest {

    /** The disk's upright book name needs a glyph width; the plain Paint shadow measures none. */
    @Implements(Paint.class)
    public static class GlyphPaint extends ShadowPaint {
        /**
         * Fills one width per character by measuring that single character with the shadow's
         * measureText, and returns the character count. Code that places characters one at a time
         * therefore gets a usable width for each.
         */
        @Implementation
        protected int getTextWidths(String text, float[] widths) {
            for (int i = 0; i < text.length(); i++) {
                widths[i] = measureText(text, i, i + 1);
            }
            return text.length();
        }
    }

    private ListeningBookApplication app;

    private ContentServer server;

    private ActivityController<ListeningBookActivity> screen;

    private ServiceController<PlayerService> playerService;

    @Before
    public void startServer() throws Exception {
        // The cast requires the configured application to be ListeningBookApplication, whose
        // getController() returns the Player every test inspects.
        app = (ListeningBookApplication) RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
        MainService service = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(NativeService.class.getName())));
        AbsPresenter.bindService(app);
        // Every data source handed to the MediaPlayer shadow reports 600000 ms, which is ten
        // minutes, and no preparation delay, so streams prepare and start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    @After
    public void stopServer() {
        // Both fields stay null in tests that never call open(). The screen goes through pause,
        // stop and destroy so its teardown runs in the order Android uses.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (playerService != null) {
            playerService.destroy();
        }
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, MainService.class));
        }
        server.stop();
    }

    /**
     * Makes at most 500 rounds, about 5 seconds with the 10 ms sleeps, draining the main looper
     * each time. It returns only when the controller holds the wanted chapter and is also playing,
     * so a chapter that is loaded but paused still times out.
     */
    private static void waitFor(Player player, String chapterId) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            ChapterInfo info = player.getChapterInfo();
            if (info != null && chapterId.equals(info.getChapterId()) && player.isPlaying()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("chapter " + chapterId + " does not play");
    }

    /**
     * Consumes the recorded service starts in order and drops those with other actions until it
     * reaches one with the given action.
     */
    private Intent nextStart(String action) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!action.equals(started.getAction()));
        return started;
    }

    /** A finger's tap: a disabled button takes it and does nothing. */
    private static void tap(View button) {
        // Real down and up events, unlike performClick, go through the view's enabled state and
        // click detection. The looper is then idled so whatever the click posted has run before
        // the caller checks.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Opens the screen with a web page's extras. */
    private ListeningBookActivity open() throws Exception {
        Intent intent = new Intent(app, ListeningBookActivity.class);
        intent.putExtra("CONTENT_ID_TAG", "500000201");
        intent.putExtra("CHAPTER_ID_TAG", "500000201001");
        intent.putExtra("BOOKNAME_TAG", "夜航船");
        // the shell starts the service with the program (LocalMainActivity)
        playerService = Robolectric.buildService(PlayerService.class).create();
        // Robolectric only records the service start that setup() causes. The next line replays it
        // into the service with start id 1, and open() returns only once the first chapter plays.
        screen = Robolectric.buildActivity(ListeningBookActivity.class, intent).setup();
        playerService.withIntent(nextStart("startclock")).startCommand(0, 1);
        waitFor(app.getController(), "500000201001");
        return screen.get();
    }

    @Test
    public void playsPausesSeeksAndTurnsToTheNextChapter() throws Exception {
        ListeningBookActivity activity = open();
        // the first-run guide over the player tells of the player, not of the shell's channels or shelf
        String guide = null;
        // Looks through every dialog shown so far and keeps the text of the first child in the
        // content of the last GuideDialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof GuideDialog) {
                guide = ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
            }
        }
        // The guide text is the assertion message, so a failure shows what the guide actually
        // said.
        assertTrue(guide, guide.contains("返回") && !guide.contains("频道") && !guide.contains("书架"));
        Player player = app.getController();
        // The controller streams the chapter's mp3 from the server's /files/audio/ path, named
        // after the chapter id.
        assertTrue(player.getChapterInfo().getSourceUrl().endsWith("/files/audio/500000201001-32.mp3"));
        // the cover, seek bar and buttons are on the screen, below the title bar
        for (int id : new int[] { R.id.book_cover_dick_view, R.id.bookprogress, R.id.prev_image, R.id.play, R.id.next_image }) {
            // getGlobalVisibleRect returns false when no part of a view is visible, so each listed
            // control must be at least partly on screen.
            assertTrue(activity.findViewById(id).getGlobalVisibleRect(new Rect()));
        }

        // The play button toggles: the first tap pauses the stream and the second resumes it.
        tap(activity.findViewById(R.id.play));
        assertFalse(player.isPlaying());
        tap(activity.findViewById(R.id.play));
        assertTrue(player.isPlaying());

        SeekBar bar = ((ListeningBookScrollableIndicatorBar) activity.findViewById(R.id.listeningbook_scrollable)).getSeekBar();
        // The expected 300000 ms is half of the 600000 ms track, so a progress of 500 is half of
        // the bar's range. setProgress alone does not seek, so the listener's onStopTrackingTouch
        // is called by hand.
        bar.setProgress(500);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
        assertEquals(300000L, player.getOnlinePlayer().getCurrentPosition());

        tap(activity.findViewById(R.id.next_image));
        waitFor(player, "500000201002");
        // The chapter name comes from the server's chapter list, not from the intent.
        assertEquals("第二回 夜雨", player.getChapterInfo().getChapterName());
    }

    @Test
    public void theChapterButtonsTurnAStreamedBookAndStopBeforeAChapterNotPaidFor() throws Exception {
        ListeningBookActivity activity = open();
        Player player = app.getController();
        View prev = activity.findViewById(R.id.prev_image);
        View next = activity.findViewById(R.id.next_image);
        // chapter 1 has no previous chapter: ◀ is off and grey
        assertFalse(prev.isEnabled());
        // Checks which drawable resource the background was created from, here the greyed-out one.
        assertEquals(R.drawable.cmcc_listen_prev_not, shadowOf(prev.getBackground()).getCreatedFromResId());
        // The taps walk chapters 1 → 2 → 1 → 2 → 3, waiting each time until the controller plays
        // the new chapter.
        tap(next);
        waitFor(player, "500000201002");
        tap(prev);
        waitFor(player, "500000201001");
        tap(next);
        waitFor(player, "500000201002");
        tap(next);
        waitFor(player, "500000201003");
        // chapter 4 is sold: the buy page opens for it, unpaid, and playback stops
        tap(next);
        Intent buy = null;
        // The paid-chapter check answers asynchronously, so the started activity is polled up to
        // 500 times.
        for (int i = 0; i < 500 && buy == null; i++) {
            ShadowLooper.idleMainLooper();
            buy = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(ChapterProductInfo.class.getName(), buy.getComponent().getClassName());
        assertEquals("500000201004", buy.getStringExtra("CHAPTER_ID_TAG"));
        assertFalse(player.isPlaying());
    }

    @Test
    public void theNotificationShowsTheStreamedChapterAndItsButtonsAct() throws Exception {
        open();
        Player player = app.getController();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(667667);
        // The compact RemoteViews are inflated into a throwaway FrameLayout so their text can be
        // read. The title joins the chapter name and the book name with a hyphen.
        View compact = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("第一回 开船-夜航船",
                ((TextView) compact.findViewById(R.id.status_bar_track_name)).getText().toString());
        // a tap brings the screen back on the playing chapter, which goes on
        notification.contentIntent.send();
        // contentIntent.send() only records an activity start. newIntent delivers it to the screen
        // that is already running, which must keep playing the same chapter rather than finish or
        // start over.
        screen.newIntent(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        assertFalse(screen.get().isFinishing());
        assertEquals("500000201001", player.getChapterInfo().getChapterId());
        assertTrue(player.isPlaying());

        // With FLAG_NO_CREATE this returns the PendingIntent the notification registered for the
        // action. Sending it acts as a press of that notification button: play pauses, and next
        // moves on to chapter 002.
        PendingIntent.getBroadcast(app, 0, new Intent("action_notifaction_play_com.melderio.client"),
                PendingIntent.FLAG_NO_CREATE).send();
        ShadowLooper.idleMainLooper();
        assertFalse(player.isPlaying());
        PendingIntent.getBroadcast(app, 0, new Intent("action_notifaction_next_com.melderio.client"),
                PendingIntent.FLAG_NO_CREATE).send();
        waitFor(player, "500000201002");
    }

    @Test
    public void theEndOfAnOutgoingCallLeavesPlaybackGoingOn() throws Exception {
        open();
        // The phone-state receiver needs READ_PHONE_STATE to read the call state. An IDLE state
        // with no ringing before it, as when an outgoing call ends, must leave playback running.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertTrue(app.getController().isPlaying());
    }

    @Test
    public void anUprightNameGivenAgainKeepsItsHeight() {
        TextViewVertical name = new TextViewVertical(app, null);
        // Measured with an unspecified width and an exact 200 px height, then laid out. Setting
        // the text afterwards must not change that height.
        name.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        name.layout(0, 0, name.getMeasuredWidth(), 200);
        name.setText("夜航船");
        assertEquals(200, name.getMeasuredHeight());
    }

    @Test
    public void anUprightNameShownIsDrawnAgainWithANewText() {
        TextViewVertical name = new TextViewVertical(app, null, 0);
        name.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        name.layout(0, 0, name.getMeasuredWidth(), 200);
        // Drawing once on a plain Canvas clears the dirty state, so setText afterwards must
        // invalidate the view again for the new text to be drawn.
        name.draw(new Canvas());
        name.setText("夜航船");
        assertTrue(name.isDirty());
    }

    @Test
    public void thePlayingChapterOpenedFromTheBookshelfShowsNoFormatError() throws Exception {
        open();
        // A second intent for the chapter already playing, flagged as coming from the shelf. The
        // screen must take it without a format-error toast and keep playing.
        Intent intent = new Intent(app, ListeningBookActivity.class);
        intent.putExtra("CONTENT_ID_TAG", "500000201");
        intent.putExtra("CHAPTER_ID_TAG", "500000201001");
        intent.putExtra("BSVIEW_FLAG", true);
        screen.newIntent(intent);
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowToast.showedToast(app.getString(R.string.format_error)));
        assertTrue(app.getController().isPlaying());
    }

    @Test
    public void aChapterKeptByTheMiniPlayerOpensFromTheBookshelf() {
        // the shelf's mini player hands the controller its last chapter without sources
        ChapterInfo last = new ChapterInfo();
        // The intent carries no content id either, so the screen has only the chapter id in the
        // controller and in the extras, and must still open without finishing.
        last.setChapterId("500000201001");
        app.getController().setChapterInfo(last);
        Intent intent = new Intent(app, ListeningBookActivity.class);
        intent.putExtra("CHAPTER_ID_TAG", "500000201001");
        intent.putExtra("BSVIEW_FLAG", true);
        screen = Robolectric.buildActivity(ListeningBookActivity.class, intent).setup();
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void theSleepClockChosenOnTheScreenPausesPlaybackWhenItRunsOut() throws Exception {
        // a chapter of an hour: the clock, not the chapter's end, stops it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // The hour-long track set just above replaces the ten-minute default for this open().
        ListeningBookActivity activity = open();
        activity.findViewById(R.id.timer).performClick();
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        // Choosing timer10 makes the screen send a "changeclock" start, replayed into the service
        // with start id 2.
        panel.getContentView().findViewById(R.id.timer10).performClick();
        playerService.withIntent(nextStart("changeclock")).startCommand(0, 2);

        // The clock runs out between 9 minutes and 10 minutes 1 second of looper time, long before
        // the hour-long track would end.
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertTrue(app.getController().isPlaying());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertFalse(app.getController().isPlaying());
    }
}
