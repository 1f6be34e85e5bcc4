/*
 * Drives the listening-book player under Robolectric and checks how phone calls affect playback.
 * Setup registers media info for a local file, creates PlayerService, gives the application's
 * controller an offline chapter pointing at that file and starts it. The test then fakes
 * phone-state broadcasts: ringing must pause playback and idle must resume it. The service is
 * created before play starts and destroyed after each test.
 */
package com.obletec.bplusc.reader.listeningbook;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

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

/** A downloaded chapter plays under PlayerService: a call pauses it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    /**
     * Used both as the chapter's file path and as the key for the registered media info, so the
     * two must stay equal for the player to prepare the file.
     */
    private static final String FILE = "/sdcard/listen/book7/ch2.mp3";

    private ListeningBookApplication app;

    private ServiceController<PlayerService> service;

    private Player player;

    @Before
    public void playDownloadedChapter() {
        app = (ListeningBookApplication) RuntimeEnvironment.getApplication();
        // Tells ShadowMediaPlayer this source lasts 600000 ms (ten minutes) and prepares with no
        // delay, so playback can start once the main looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILE), new ShadowMediaPlayer.MediaInfo(600000, 0));
        service = Robolectric.buildService(PlayerService.class).create();
        ChapterInfo chapter = new ChapterInfo();
        chapter.setContentId("book7");
        chapter.setBookName("Night Rain");
        chapter.setChapterId("ch2");
        chapter.setChapterName("Second Watch");
        chapter.setFilePath(FILE);
        chapter.setOnline(false);
        // The player comes from the application, not the service; every check reads this same
        // reference.
        player = app.getController();
        player.setChapterInfo(chapter);
        player.play();
        // Runs the posted prepare and start callbacks; without it isPlaying would still be false
        // here.
        ShadowLooper.idleMainLooper();
        assertTrue(player.isPlaying());
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void aRingingPhonePausesAndTheEndOfTheCallResumes() {
        // Granted before any broadcast, since reading the call state on the device needs this
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The intent carries no extras, so the state can only come from TelephonyManager, which
        // the shadow set just before.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertFalse(player.isPlaying());

        // Same broadcast with the state back at idle; the looper run lets the receiver's response
        // land before the check.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertTrue(player.isPlaying());
    }
}
