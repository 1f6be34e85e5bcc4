/*
 * Follows the app from the launcher intent through the welcome screen to the main shell, then
 * drives the shell. startShell checks that the shell is not ready and has started
 * PaperWelcomeActivity for a result. It then waits for two welcome rows, runs the welcome screen
 * on the looper clock and hands its result code back, after which the shell is ready. Tests then
 * press back, follow channel jumps, restore playback and switch paper book tabs. The app context,
 * start and waitFor come from ShopTestSupport.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.PaperDatabaseHelper;
import com.obletec.bplusc.httpservice.block.PaperWelcomeActivity;
import com.obletec.bplusc.prefs.PlaybackPrefs;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.reader.listeningbook.ListeningBookApplication;
import com.obletec.bplusc.reader.listeningbook.Player;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.ShowQuitAlert;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.PhysicalBookPage;
import com.obletec.bplusc.reader.physicalbook.MyOrdersPage;
import com.obletec.bplusc.reader.physicalbook.ShopTestSupport;
import com.obletec.bplusc.reader.physicalbook.ShoppingCartPage;
import com.obletec.bplusc.reader.physicalbook.rank.RankPage;
import com.obletec.bplusc.web.MainWebPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** The start: launcher, network step, welcome screen for a result, then the main shell. */
@RunWith(RobolectricTestRunner.class)
public class ShellStartTest extends ShopTestSupport {

    private static int welcomeRows(Activity activity) {
        // Counts every row of the paperwelcome table through a fresh helper and closes the cursor
        // before returning, so repeated polling leaves no cursors open.
        Cursor cursor = new PaperDatabaseHelper(activity).getReadableDatabase().query("paperwelcome", null, null,
                null, null, null, null);
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    /**
     * The controller is kept so a later intent can be delivered to the same running shell.
     */
    private ActivityController<LocalMainActivity> shell;

    static void back(Activity activity) {
        // Both a down and an up event are sent, as a real key press would be, so handlers reacting
        // on either edge see the press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Starts the launcher; the welcome screen it opens for a result shows the welcome pages the
     * server sent (kept by the start) and returns 0 after the last one.
     */
    private LocalMainActivity startShell() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launcher entry must be LocalMainActivity, so the test starts the app the
        // way the home screen does.
        assertEquals(LocalMainActivity.class.getName(), launch.getComponent().getClassName());
        shell = Robolectric.buildActivity(LocalMainActivity.class, launch).setup();
        final LocalMainActivity main = shell.get();
        ShadowLooper.idleMainLooper();
        assertTrue(!main.isReady());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PaperWelcomeActivity.class.getName(), started.intent.getComponent().getClassName());
        // The welcome rows arrive in the background; building the welcome screen before both are
        // stored would show the default image instead.
        waitFor("welcome pages", () -> welcomeRows(main) == 2);

        PaperWelcomeActivity welcome = Robolectric.buildActivity(PaperWelcomeActivity.class, started.intent)
                .setup().get();
        ViewGroup container = (ViewGroup) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        // With pages stored, the first child is not the MaskingImageView used for the default
        // image.
        assertTrue(!(container.getChildAt(0) instanceof MaskingImageView));
        // The looper clock is advanced by hand: after 4 seconds the screen is still open, and
        // after 7 in total it has finished, so the pages run out between those two times.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(!welcome.isFinishing());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(welcome.isFinishing());
        // The result is handed back by hand, because Robolectric does not pass results between
        // separately built activities.
        shadowOf(main).receiveResult(started.intent, shadowOf(welcome).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void theLauncherShowsTheWelcomeStepThenTheShellWithItsChannels() throws Exception {
        LocalMainActivity main = startShell();
        assertTrue(main.isReady());
        assertEquals("1", main.channelNavigationView.getCurrentChannel());
        assertEquals(8, main.channelNavigationView.getChildCount());
        assertEquals("书城", ((TextView) main.channelNavigationView.getChildAt(0)).getText().toString());
        assertTrue(main.currentPage instanceof MainWebPage);
    }

    /** The night skin was chosen in an earlier visit of the shell: the next start still reaches the shell. */
    @Test
    public void aStartAfterTheNightSkinWasChosenShowsTheShell() throws Exception {
        AppSettings.init(app);
        AppSettings.setSkinName(ThemeResources.NIGHT_SKIN);
        AppSettings.save();
        try {
            LocalMainActivity main = startShell();
            assertTrue(main.isReady());
            assertTrue(main.currentPage instanceof MainWebPage);
        } finally {
            // Runs even when an assertion fails, so the night skin choice does not carry over into
            // other tests.
            ThemeResources.loadSkin("");
        }
    }

    @Test
    public void backCancelsTheLoadThenCoversTheChannelListThenTwiceQuits() throws Exception {
        LocalMainActivity main = startShell();
        // The loading view is up right after start; the first back only hides it and shows no
        // toast.
        assertTrue(main.getLogionLoadingView().isShown());
        back(main);
        assertTrue(!main.getLogionLoadingView().isShown());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // the title bar's channel button uncovers the channel list; back covers it again
        main.findViewById(com.melderio.client.R.id.top_title_channel_switch_button).performClick();
        ShadowLooper.idleMainLooper();
        // viewMode 1 is the state with the channel list uncovered; back then sets it to 2 instead
        // of quitting.
        assertEquals(1, main.viewMode);
        back(main);
        ShadowLooper.idleMainLooper();
        assertEquals(2, main.viewMode);
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        back(main);
        // The first back with nothing left to close only warns with exit_notice; the second back
        // finishes the shell.
        assertEquals(main.getString(com.melderio.client.R.string.exit_notice), ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theQuitDialogsChannelJumpShowsThatChannel() throws Exception {
        LocalMainActivity main = startShell();
        // The quit dialog is started on its own; its comic channel entry finishes it and starts
        // the shell with an intent that picks the channel.
        ShowQuitAlert alert = start(ShowQuitAlert.class, new Intent());
        alert.findViewById(com.melderio.client.R.id.comicchannel_Layout).performClick();
        assertTrue(alert.isFinishing());
        Intent jump = shadowOf(alert).getNextStartedActivity();
        assertEquals(LocalMainActivity.class.getName(), jump.getComponent().getClassName());
        // shell.newIntent delivers the jump to the running shell rather than a new instance, which
        // then shows channel 2.
        shell.newIntent(jump);
        ShadowLooper.idleMainLooper();
        assertEquals("2", main.channelNavigationView.getCurrentChannel());
    }

    /**
     * NATIVE graphics mode makes bitmaps and drawing real, so the final draw would fail on an icon
     * bitmap that the welcome screen had already freed.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDefaultWelcomeImageFreesOnlyItsOwnCopyOfTheIcon() throws Exception {
        shell = Robolectric.buildActivity(LocalMainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ShadowLooper.idleMainLooper();
        Intent welcomeIntent = shadowOf(shell.get()).getNextStartedActivityForResult().intent;
        // no welcome pages kept: the welcome screen shows its default image and a touch closes it
        waitFor("welcome pages", () -> welcomeRows(shell.get()) == 2);
        // The rows are cleared only after both have arrived, so a late insert cannot refill the
        // table before the welcome screen reads it.
        new PaperDatabaseHelper(app).getWritableDatabase().delete("paperwelcome", null, null);
        ActivityController<PaperWelcomeActivity> welcome = Robolectric.buildActivity(PaperWelcomeActivity.class,
                welcomeIntent).setup();
        ViewGroup container = (ViewGroup) ((ViewGroup) welcome.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(container.getChildAt(0) instanceof MaskingImageView);
        welcome.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(welcome.get().isFinishing());
        // The welcome screen is taken through destroy, so whatever it frees is freed before the
        // quit dialog draws.
        welcome.pause().stop().destroy();
        // the quit dialog draws the same icon afterwards
        View decor = start(ShowQuitAlert.class, new Intent()).getWindow().getDecorView();
        // Drawing the quit dialog's window into a bitmap the size of its decor view is the check
        // itself: it must complete with the icon still usable.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aRestartOffersTheLastChapterPlayedAndAPlayingChapterShowsThePlayerBar() throws Exception {
        // the last run stopped in the middle of a chapter
        ChapterInfo last = new ChapterInfo();
        last.setContentId("500000201");
        last.setBookName("夜航船");
        last.setChapterId("500000201002");
        last.setChapterName("第二回 夜雨");
        PlaybackPrefs.init(app);
        PlaybackPrefs.save(last, 75000, 540000);
        LocalMainActivity main = startShell();
        // the prompt comes a while after the start
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String prompt = allText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The prompt text is gathered from the whole dialog window; the text is passed to
        // assertTrue so that a failure prints it.
        assertTrue(prompt, prompt.contains("【夜航船】【第二回 夜雨】【01:05】"));
        assertEquals("夜航船 - 第二回 夜雨", ((TextView) main.findViewById(com.melderio.client.R.id.mini_player_title))
                .getText().toString());
        // The saved chapter's title is filled in, but the player bar stays hidden until something
        // actually plays.
        assertEquals(View.GONE, main.miniPlayerView.getVisibility());

        String file = "/sdcard/listen/500000201/500000201001.mp3";
        // ShadowMediaPlayer needs media info for a data source before it can play it; here that is
        // a 600000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(600000, 0));
        ChapterInfo chapter = new ChapterInfo();
        chapter.setBookName("夜航船");
        chapter.setChapterName("第一回 开船");
        chapter.setChapterId("500000201001");
        chapter.setFilePath(file);
        chapter.setOnline(false);
        Player player = ListeningBookApplication.getInstance().getController();
        player.setChapterInfo(chapter);
        player.play();
        waitFor("player bar", () -> main.miniPlayerView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void thePaperBookChannelsTabsOpenItsRanksCartAndOrders() throws Exception {
        LocalMainActivity main = startShell();
        // Child 6 of the channel navigation is the paper book channel, whose page shows the top
        // tab strip.
        main.channelNavigationView.getChildAt(6).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.currentPage instanceof PhysicalBookPage);
        assertTrue(main.topNavigationView.isShown());
        main.topNavigationView.findViewWithTag("TAB_TAG_RANK").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.currentPage instanceof RankPage);
        main.topNavigationView.findViewWithTag("TAB_TAG_MYSHOPPINGCART").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.currentPage instanceof ShoppingCartPage);
        // the strip marks the tab shown
        assertTrue(((ViewGroup) main.topNavigationView.findViewWithTag("TAB_TAG_MYSHOPPINGCART")).getChildAt(0)
                .getBackground() != null);
        main.topNavigationView.findViewWithTag("TAB_TAG_MYORDER").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.currentPage instanceof MyOrdersPage);
    }
}
