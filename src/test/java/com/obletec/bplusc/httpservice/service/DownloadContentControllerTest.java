package com.obletec.bplusc.httpservice.service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.melderio.client.R;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.model.DownloadData;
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

    private static final String AUDIO = "500000201";

    @Test
    public void chaptersPickedInTheListAreFetchedFromTheServerOntoStorage() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // as the audio book's chapter list queues its picked chapters
        ArrayList<DownloadData> picked = new ArrayList<DownloadData>();
        for (String chapter : new String[] { AUDIO + "001", AUDIO + "003" }) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("contentID", AUDIO);
            map.put("authorName", "张岱");
            map.put("catalogId", "");
            map.put("contentName", "夜航船");
            map.put("chargeMode", "1");
            map.put("contentType", "5");
            map.put("chapterID", chapter);
            map.put("chapterName", chapter);
            picked.add(DownloadContentController.buildContent(map, 1));
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", picked);
        bundle.putInt("DownloadType", 3);
        // no room on storage: the controller says so and asks nothing
        DownloadContentController.getInstance(list).startDownload(bundle);
        Dialog full = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.download_notenough_space),
                ((TextView) full.findViewById(R.id.confirm_dialog_message)).getText().toString());
        full.findViewById(R.id.confirm_dialog_positive).performClick();

        ShadowStatFs.registerStats(SdCardUtil.getRootPath(), 100000, 100000, 100000);
        DownloadContentController.getInstance(list).startDownload(bundle);

        final DownloadDatabase database = new DownloadDatabase(app);
        waitFor("both chapters stored", () -> finished(database, AUDIO + "001") && finished(database, AUDIO + "003"));
        DownloadData row = database.query(AUDIO, AUDIO + "001");
        assertEquals("5", row.contentType);
        // the source of the bit rate the settings ask for
        assertEquals("chapter 1 at " + AppSettings.getVoiceCodeRate() + " kbit/s",
                new String(Files.readAllBytes(Paths.get(row.filePath)), "UTF-8"));
    }

    private static boolean finished(DownloadDatabase database, String chapterId) {
        DownloadData row = database.query(AUDIO, chapterId);
        return row != null && row.status == 3;
    }
}
