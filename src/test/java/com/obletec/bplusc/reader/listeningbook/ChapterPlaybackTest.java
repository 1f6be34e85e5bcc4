package com.obletec.bplusc.reader.listeningbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** An audio chapter streamed from the content server: play, pause, seek, the notification's next button. */
@RunWith(RobolectricTestRunner.class)
public class ChapterPlaybackTest {

    private ListeningBookApplication app;

    private ContentServer server;

    private ServiceController<PlayerService> playerService;

    @Before
    public void startServer() throws Exception {
        app = (ListeningBookApplication) RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
        MainService service = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(NativeService.class.getName())));
        AbsPresenter.bindService(app);
        // every stream of the server lasts ten minutes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    @After
    public void stopServer() {
        if (playerService != null) {
            playerService.destroy();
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
    public void playsPausesSeeksAndMovesToTheNextChapter() throws Exception {
        ChapterInfo book = new ChapterInfo();
        book.setContentId("500000201");
        book.setBookName("夜航船");
        Player player = app.getController();
        playerService = Robolectric.buildService(PlayerService.class).create();
        ChapterController.getInstance().playChapter(book, "500000201001");
        waitFor(player, "500000201001");
        assertTrue(player.getChapterInfo().getSourceUrl().endsWith("/files/audio/500000201001-32.mp3"));
        assertEquals("500000201002", player.getChapterInfo().getNextChapterId());

        player.togglePause();
        assertFalse(player.isPlaying());
        player.togglePause();
        assertTrue(player.isPlaying());

        assertEquals(0, player.seekTo(500));
        ShadowLooper.idleMainLooper();
        assertEquals(300000L, player.getOnlinePlayer().getCurrentPosition());

        PendingIntent next = PendingIntent.getBroadcast(app, 0,
                new Intent("action_notifaction_next_com.melderio.client"), PendingIntent.FLAG_NO_CREATE);
        next.send();
        waitFor(player, "500000201002");
        assertEquals("第二回 夜雨", player.getChapterInfo().getChapterName());
        assertEquals("夜航船", player.getChapterInfo().getBookName());
    }
}
