package com.obletec.bplusc.reader.listeningbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.widget.SeekBar;

import com.melderio.client.R;
import com.melderio.client.httpservice.aidl.NativeService;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The player screen, opened as a web page opens it, streams a chapter of the content server. */
@RunWith(RobolectricTestRunner.class)
public class ListeningBookActivityTest {

    private ListeningBookApplication app;

    private ContentServer server;

    private ActivityController<ListeningBookActivity> screen;

    @Before
    public void startServer() throws Exception {
        app = (ListeningBookApplication) RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
        MainService service = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(NativeService.class.getName())));
        AbsPresenter.bindService(app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    @After
    public void stopServer() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, MainService.class));
        }
        server.stop();
    }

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

    @Test
    public void playsPausesSeeksAndTurnsToTheNextChapter() throws Exception {
        Intent intent = new Intent(app, ListeningBookActivity.class);
        intent.putExtra("CONTENT_ID_TAG", "500000201");
        intent.putExtra("CHAPTER_ID_TAG", "500000201001");
        intent.putExtra("BOOKNAME_TAG", "夜航船");
        screen = Robolectric.buildActivity(ListeningBookActivity.class, intent).setup();
        ListeningBookActivity activity = screen.get();
        Player player = app.getController();
        waitFor(player, "500000201001");
        assertTrue(player.getChapterInfo().getSourceUrl().endsWith("/files/audio/500000201001-32.mp3"));

        activity.findViewById(R.id.play).performClick();
        assertFalse(player.isPlaying());
        activity.findViewById(R.id.play).performClick();
        assertTrue(player.isPlaying());

        SeekBar bar = ((ListeningBookScrollableIndicatorBar) activity.findViewById(R.id.listeningbook_scrollable)).getSeekBar();
        bar.setProgress(500);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
        assertEquals(300000L, player.getOnlinePlayer().getCurrentPosition());

        activity.findViewById(R.id.next_image).performClick();
        waitFor(player, "500000201002");
        assertEquals("第二回 夜雨", player.getChapterInfo().getChapterName());
    }
}
