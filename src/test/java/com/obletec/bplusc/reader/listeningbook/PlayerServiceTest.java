package com.obletec.bplusc.reader.listeningbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melderio.client.R;
import com.obletec.bplusc.presenter.model.ChapterInfo;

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
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** A downloaded chapter plays under PlayerService: notification, sleep clock, calls. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    private static final String FILE = "/sdcard/listen/book7/ch2.mp3";

    private ListeningBookApplication app;

    private ServiceController<PlayerService> service;

    private Player player;

    @Before
    public void playDownloadedChapter() {
        app = (ListeningBookApplication) RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILE), new ShadowMediaPlayer.MediaInfo(600000, 0));
        service = Robolectric.buildService(PlayerService.class).create();
        ChapterInfo chapter = new ChapterInfo();
        chapter.setContentId("book7");
        chapter.setBookName("Night Rain");
        chapter.setChapterId("ch2");
        chapter.setChapterName("Second Watch");
        chapter.setNextChapterId("ch3");
        chapter.setPrevChapterId("ch1");
        chapter.setFilePath(FILE);
        chapter.setOnline(false);
        player = app.getController();
        player.setChapterInfo(chapter);
        player.play();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isPlaying());
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void notificationShowsTheChapterAndItsPlayButtonPausesAndResumes() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(667667);
        assertNotNull(notification);
        View compact = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Second Watch-Night Rain",
                ((TextView) compact.findViewById(R.id.status_bar_track_name)).getText().toString());

        PendingIntent play = PendingIntent.getBroadcast(app, 0,
                new Intent("action_notifaction_play_com.melderio.client"), PendingIntent.FLAG_NO_CREATE);
        assertNotNull("the play button has no intent", play);
        play.send();
        ShadowLooper.idleMainLooper();
        assertFalse(player.isPlaying());
        play.send();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isPlaying());
    }

    @Test
    public void sleepClockPausesPlaybackWhenItRunsOut() {
        app.setClockTime(60000L);
        Intent clock = shadowOf(app).getNextStartedService();
        assertEquals("changeclock", clock.getAction());
        service.get().onStartCommand(clock, 0, 1);
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertTrue(player.isPlaying());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(player.isPlaying());
    }

    @Test
    public void aRingingPhonePausesAndTheEndOfTheCallResumes() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertFalse(player.isPlaying());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertTrue(player.isPlaying());
    }
}
