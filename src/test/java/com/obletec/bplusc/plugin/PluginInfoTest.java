/*
 * Opens PluginInfo for plugin id 0202 with the intent its callers build and waits for the server's
 * plugin list. It then clicks the item and lets DownloadContentService fetch and unpack the plugin
 * until it is in use, and checks the unpacked file's contents. The teardown destroys the service
 * and deletes the plugin folder.
 */
package com.obletec.bplusc.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.melderio.client.R;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.settings.ServerTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PluginInfoTest extends ServerTestBase {

    /**
     * Folder the plugin unpacks into under the app's data path; removed after the test.
     */
    private static final File VIDEO = new File("/data/data/com.melderio.client/Plugins/video/");

    private DownloadContentService downloads;

    @After
    public void removePlugin() {
        downloads.onDestroy();
        PluginCacheHelper.remove(VIDEO.getPath());
    }

    @Test
    public void aPluginPageDownloadsAndUnpacksThePluginTheServerLists() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Same storage setup as the other plugin tests: a mounted state and block counts for the
        // external directory.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        downloads = Robolectric.buildService(DownloadContentService.class).create().get();
        // as PluginManagement (and LocalBookDistribution, for the PDF plugin) opens it
        Intent intent = new Intent(app, PluginInfo.class);
        intent.putExtra("PLUGIN_ID_TAG", "0202");
        final PluginInfo page = Robolectric.buildActivity(PluginInfo.class, intent).setup().get();
        assertTrue("plugin list", await(() -> page.pluginList != null));
        assertEquals(PluginStatus.CAN_DOWNLOAD, page.pluginData.status);

        page.findViewById(R.id.plugin_item_layout).performClick();
        // Unlike the font, this plugin reaches USING straight after installing, with no second
        // click.
        assertTrue("installed", download(downloads, () -> page.pluginData.status == PluginStatus.USING));
        assertEquals("video plugin", new String(Files.readAllBytes(new File(VIDEO, "video.dat").toPath()), "UTF-8"));
    }
}
