/*
 * Exercises DownloadContentController.startDownload for an audio book, with a bare Activity as the
 * calling screen and picked building the bundle a chapter list would send. waitFor from
 * DownloadTestSupport pumps the download service until rows reach status 3. The first test shows
 * the free-space check runs before anything is fetched, then repeats the same bundle once space is
 * registered. The second signs in as a mobile user, follows the controller to the
 * ChapterProductInfo buy page, marks the chapter paid on the server and lets the buy button
 * restart the download.
 */
package com.obletec.bplusc.httpservice.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melderio.client.R;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.presenter.model.ChapterProductInfoData;
import com.obletec.bplusc.reader.ChapterProductInfo;
import com.obletec.bplusc.util.SdCardUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DownloadContentControllerTest extends DownloadTestSupport {

    /**
     * The audio book whose chapters 001 and 003 the first test fetches.
     */
    private static final String AUDIO = "500000201";

    /** An audio book whose chapter is sold (catalog-downloads.xml). */
    private static final String PAID = "500000903";

    @Test
    public void chaptersPickedInTheListAreFetchedFromTheServerOntoStorage() throws Exception {
        // A plain activity is enough to host the controller's dialogs and activity starts.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = picked(AUDIO, AUDIO + "001", AUDIO + "003");
        // no room on storage: the controller says so and asks nothing
        DownloadContentController.getInstance(list).startDownload(bundle);
        Dialog full = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.download_notenough_space),
                ((TextView) full.findViewById(R.id.confirm_dialog_message)).getText().toString());
        // Pressing the positive button closes the warning; the same bundle is then sent again.
        full.findViewById(R.id.confirm_dialog_positive).performClick();

        // With 100000 free blocks there is room for both chapters, so the second call goes on to
        // fetch.
        ShadowStatFs.registerStats(SdCardUtil.getRootPath(), 100000, 100000, 100000);
        DownloadContentController.getInstance(list).startDownload(bundle);

        final DownloadDatabase database = new DownloadDatabase(app);
        // Both chapters must be stored; their order does not matter.
        waitFor("both chapters stored", () -> finished(database, AUDIO, AUDIO + "001") && finished(database, AUDIO, AUDIO + "003"));
        DownloadData row = database.query(AUDIO, AUDIO + "001");
        // The content type given in picked is carried through to the stored row.
        assertEquals("5", row.contentType);
        // the source of the bit rate the settings ask for
        assertEquals("chapter 1 at " + AppSettings.getVoiceCodeRate() + " kbit/s",
                new String(Files.readAllBytes(Paths.get(row.filePath)), "UTF-8"));
    }

    @Test
    public void aChapterNotPaidForIsBoughtOnTheBuyPageThenDownloaded() throws Exception {
        // Signs in as login type 4 with a number; the server later marks the chapter paid for that
        // same number, so the two must match.
        app.getSharedPreferences("login", 0).edit().putInt("loginType", 4).putString("msisdn", "13800138000").commit();
        ShadowStatFs.registerStats(SdCardUtil.getRootPath(), 100000, 100000, 100000);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // Only one chapter is picked, and it is the sold one.
        DownloadContentController.getInstance(list).startDownload(picked(PAID, PAID + "001"));
        // peek leaves the intent in place, so getNextStartedActivity on the next line still
        // returns it.
        waitFor("buy page", () -> shadowOf(list).peekNextStartedActivity() != null);
        Intent offer = shadowOf(list).getNextStartedActivity();
        assertEquals(ChapterProductInfo.class.getName(), offer.getComponent().getClassName());
        // The buy page receives a content type tag of 4 alongside a download type of 5.
        assertEquals("4", offer.getStringExtra("CONTENT_TYPE_TAG"));
        assertEquals("5", offer.getStringExtra("downloadType"));
        assertEquals(PAID + "001", ((ChapterProductInfoData) offer.getSerializableExtra("CONTENT_PRODUCT_INFO")).getProductId());

        // bought on the buy page: the controller asks again and fetches it
        ChapterProductInfo buy = Robolectric.buildActivity(ChapterProductInfo.class, offer).setup().get();
        // Marked paid before the click, so the controller's second check finds the chapter bought.
        server.getStore().markPaid("13800138000", PAID + "001");
        buy.findViewById(R.id.button).performClick();
        final DownloadDatabase database = new DownloadDatabase(app);
        waitFor("chapter stored", () -> finished(database, PAID, PAID + "001"));
        // This body names a fixed 32 kbit/s, unlike the first test where the rate comes from the
        // settings.
        assertEquals("paid chapter at 32 kbit/s",
                new String(Files.readAllBytes(Paths.get(database.query(PAID, PAID + "001").filePath)), "UTF-8"));
    }

    /** The request the audio book's chapter list sends for the chapters picked. */
    private static Bundle picked(String contentId, String... chapters) {
        // One DownloadData per chapter, all sharing the same book fields and differing only in
        // chapter id and name.
        ArrayList<DownloadData> picked = new ArrayList<DownloadData>();
        for (String chapter : chapters) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("contentID", contentId);
            map.put("catalogId", "");
            map.put("contentName", "夜航船");
            map.put("chargeMode", "1");
            map.put("contentType", "5");
            map.put("chapterID", chapter);
            map.put("chapterName", chapter);
            // The map keys must match the names buildContent reads; the second argument is 1 for
            // every chapter.
            picked.add(DownloadContentController.buildContent(map, 1));
        }
        Bundle bundle = new Bundle();
        // The list goes under "datas" with DownloadType 3, the form startDownload reads.
        bundle.putSerializable("datas", picked);
        bundle.putInt("DownloadType", 3);
        return bundle;
    }

    private static boolean finished(DownloadDatabase database, String contentId, String chapterId) {
        DownloadData row = database.query(contentId, chapterId);
        // A missing row counts as not finished; 3 is the status the download tests treat as done.
        return row != null && row.status == 3;
    }
}
