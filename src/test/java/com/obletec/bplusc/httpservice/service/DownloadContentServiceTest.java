/*
 * Sends DownloadContentService requests through DownloadPluginTask.sendRequest, as the app's
 * screens do, and checks what lands in the database, on storage and in broadcasts. waitFor from
 * DownloadTestSupport pumps the service's start intents and the main looper until a broadcast, a
 * row or an unzip request appears. Three paths are covered: a newspaper issue with progress
 * broadcasts and a zip whose index.txt is read back, two chapters of one book started back to back
 * whose descriptions must not mix, and a plugin that ends in an unzip broadcast rather than a
 * database row.
 */
package com.obletec.bplusc.httpservice.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.presenter.DownloadPluginTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class DownloadContentServiceTest extends DownloadTestSupport {

    @Test
    public void anIssueLandsOnStorageAndInTheDatabaseWithProgressBroadcasts() throws Exception {
        final List<Bundle> broadcasts = new ArrayList<Bundle>();
        // Keeps every broadcast's extras in arrival order, so the first, last and second-to-last
        // can be checked afterwards.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getExtras());
            }
        }, new IntentFilter("CLIENT_DOWNLOAD_NEWSPAPER_BROADCAST_com.melderio.client"));

        // as DownloadContentController.startFascicleDownload hands an issue over
        Bundle request = new Bundle();
        request.putSerializable("downloadData", issue(PAPER + "001"));
        new DownloadPluginTask(app, null, DownloadAction.DOWNLOAD_START_FASCICLE).sendRequest(request);
        // The issue is done when the latest broadcast carries status 3.
        waitFor("the issue finished", () -> !broadcasts.isEmpty()
                && broadcasts.get(broadcasts.size() - 1).getInt("status") == 3);

        DownloadData row = new DownloadDatabase(app).query(PAPER, PAPER + "001");
        assertEquals(3, row.status);
        assertEquals("7", row.contentType);
        // The fascicle inside the row is marked 3 as well as the row itself.
        assertEquals(3, ((DownloadFascicle) row.fascicles.get(0)).state);
        assertArrayEquals(served(PAPER + "001"), Files.readAllBytes(Paths.get(row.filePath)));
        // The first broadcast carries status 0; the one just before the finish carries progress
        // 100.
        assertEquals(0, broadcasts.get(0).getInt("status"));
        assertEquals(100, broadcasts.get(broadcasts.size() - 2).getInt("progress"));

        // the stored package reads back in its form: index.txt names the content and the issue
        try (ZipFile zip = new ZipFile(row.filePath)) {
            BufferedReader index = new BufferedReader(new InputStreamReader(
                    zip.getInputStream(zip.getEntry("index.txt")), "UTF-8"));
            // The first line has four tab-separated fields: the paper id, the two names and
            // content type 7.
            assertEquals(PAPER + "\t江城日报\t江城日报社\t7", index.readLine());
            // The second line describes the issue: its first field is the issue id, and its third
            // names an entry in the zip that must not be empty.
            String[] chapter = index.readLine().split("\t");
            assertEquals(PAPER + "001", chapter[0]);
            assertTrue(zip.getEntry(chapter[2]).getSize() > 0);
        }
    }

    @Test
    public void twoChaptersStartedTogetherEachGetTheirOwnDescription() throws Exception {
        final DownloadDatabase database = new DownloadDatabase(app);
        // Both requests are sent before any waiting, so the service has both chapters in hand at
        // once.
        for (String chapterId : new String[] { "300000903001", "300000903002" }) {
            DownloadData chapter = new DownloadData();
            chapter.contentId = "300000903";
            chapter.chapterId = chapterId;
            chapter.contentName = "小城故事";
            chapter.contentType = "1";
            // Both chapters point at the same package on the server.
            chapter.url = server.getAddress() + "files/downloads/300000903.zip";
            Bundle request = new Bundle();
            request.putSerializable("downloadData", chapter);
            new DownloadPluginTask(app, null, DownloadAction.DOWNLOAD_START).sendRequest(request);
        }
        // A row's description is treated as written once it contains "||"; both rows must reach
        // that state.
        waitFor("both chapters described", () -> {
            DownloadData first = database.query("300000903", "300000903001");
            DownloadData second = database.query("300000903", "300000903002");
            return first != null && first.description != null && first.description.contains("||")
                    && second != null && second.description != null && second.description.contains("||");
        });
        String first = database.query("300000903", "300000903001").description;
        String second = database.query("300000903", "300000903002").description;
        // Each description starts with the book's shared text, then "|||", then its own chapter
        // title; a mix-up would give the second row the first chapter's title.
        assertTrue(first, first.startsWith("一座小城里的三段往事。|||第一章 老街||"));
        assertTrue(second, second.startsWith("一座小城里的三段往事。|||第二章 渡口||"));
        // Counts "|||" separators: "a|||b||c" splits into two parts, so 2 - 1 = 1, meaning the
        // second row was not given its text twice.
        assertEquals(second, 1, second.split("\\|\\|\\|").length - 1);
    }

    @Test
    public void aFinishedPluginIsHandedToTheInstaller() throws Exception {
        final List<Intent> unzip = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unzip.add(intent);
            }
        }, new IntentFilter("PLUGIN_UNZIP_ACTION_com.melderio.client"));

        // as the plugin screens start a plugin download
        DownloadData plugin = new DownloadData();
        plugin.contentId = "0301";
        plugin.url = server.getAddress() + "files/plugins/0301.zip";
        Bundle request = new Bundle();
        request.putSerializable("downloadData", plugin);
        // The url and file suffix also travel as separate extras beside the DownloadData.
        request.putString("url", plugin.url);
        request.putString("file_suffix", "zip");
        // The unzip path is passed through unchanged to the unzip broadcast.
        request.putString("UNZIP_PATH", "/data/data/com.melderio.client/Plugins/");
        new DownloadPluginTask(app, null, DownloadAction.DOWNLOAD_PLUGIN).sendRequest(request);
        waitFor("the unzip request", () -> !unzip.isEmpty());

        Intent done = unzip.get(0);
        assertEquals("0301", done.getStringExtra("PLUGIN_ID_TAG"));
        assertEquals("/data/data/com.melderio.client/Plugins/", done.getStringExtra("UNZIP_PATH"));
        // The package is saved under Plugins and named after the plugin id.
        assertTrue(done.getStringExtra("ZIP_PATH").endsWith("/Plugins/0301.zip"));
        // Plugin downloads leave no row in the download database.
        assertEquals(null, DownloadDatabase.queryByContentId("0301"));
    }
}
