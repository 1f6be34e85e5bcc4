/*
 * Downloads a voice plugin from TTSManagement and selects it. The first click on item 0402 fetches
 * and installs it through DownloadContentService, and the second makes it the voice in use, which
 * AppSettings reports as voice 1. The teardown destroys the service and deletes the voice folder.
 */
package com.obletec.bplusc.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.settings.ServerTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class TTSManagementTest extends ServerTestBase {

    private DownloadContentService downloads;

    @After
    public void removeVoice() {
        downloads.onDestroy();
        PluginCacheHelper.remove("/sdcard/com.melderio.client/TTS/female/");
    }

    @Test
    public void aVoiceIsDownloadedAndThenChosen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        downloads = Robolectric.buildService(DownloadContentService.class).create().get();
        final TTSManagement voices = Robolectric.buildActivity(TTSManagement.class).setup().get();
        assertTrue("plugin list", await(() -> voices.pluginInfoList != null));
        // layoutsByPluginId is a static map from plugin id to the row view; the row's tag holds
        // the data whose status the test watches.
        View item = (View) TTSManagement.layoutsByPluginId.get("0402");
        final PluginInfoData data = (PluginInfoData) item.getTag();

        item.performClick();
        assertTrue("installed", download(downloads, () -> data.status == PluginStatus.CAN_USE));
        // A second click on an item in CAN_USE chooses it.
        item.performClick();
        assertEquals(PluginStatus.USING, data.status);
        assertEquals(1, AppSettings.getTtsVoice());
    }
}
