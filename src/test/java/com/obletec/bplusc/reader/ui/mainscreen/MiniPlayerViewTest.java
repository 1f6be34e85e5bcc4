/*
 * Checks that a MiniPlayerView placed in a bare activity shows "book - chapter" once the
 * application's shared player starts a chapter. ShadowMediaPlayer is first given media info for
 * the file path, so the path can be used as a data source under Robolectric. The chapter then goes
 * through the controller, and idling the main looper lets posted updates reach the title view
 * before it is read.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.melderio.client.R;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.reader.listeningbook.ListeningBookApplication;
import com.obletec.bplusc.reader.listeningbook.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MiniPlayerViewTest {

    @Test
    public void showsTheTitleOfTheChapterThatStartsPlaying() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiniPlayerView mini = new MiniPlayerView(activity);
        TextView title = (TextView) mini.findViewById(R.id.mini_player_title);

        String file = "/sdcard/listen/book9/ch1.mp3";
        // Registers a 300000 ms duration and no preparation delay for exactly this path;
        // Robolectric's shadow media player rejects a data source it has no info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(300000, 0));
        ChapterInfo chapter = new ChapterInfo();
        chapter.setBookName("Harbour Lights");
        chapter.setChapterName("Arrival");
        chapter.setChapterId("ch1");
        chapter.setFilePath(file);
        Player player = ListeningBookApplication.getInstance().getController();
        player.setChapterInfo(chapter);
        player.play();
        ShadowLooper.idleMainLooper();

        // The expected text is the book name, then " - ", then the chapter name, as set on the
        // ChapterInfo above.
        assertEquals("Harbour Lights - Arrival", title.getText().toString());
    }
}
