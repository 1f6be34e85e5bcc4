package com.obletec.bplusc.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.RelativeLayout;

import com.melderio.client.R;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.settings.ServerTestBase;
import com.obletec.bplusc.util.SdCardUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FontManagementTest extends ServerTestBase {

    private static final File FONT = new File("/sdcard/com.melderio.client/Fonts/song0301/");

    private DownloadContentService downloads;

    @After
    public void removeFont() {
        downloads.onDestroy();
        PluginCacheHelper.remove(FONT.getPath());
    }

    @Test
    public void aFontIsDownloadedInstalledUsedAndDeleted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        SdCardUtil.cleanup();
        downloads = Robolectric.buildService(DownloadContentService.class).create().get();
        final FontManagement fonts = Robolectric.buildActivity(FontManagement.class).setup().get();
        assertTrue("plugin list", await(() -> fonts.pluginList != null));
        final RelativeLayout item = (RelativeLayout) FontManagement.pluginViews.get("0301");
        final PluginInfoData data = (PluginInfoData) item.getTag();
        assertEquals(PluginStatus.CAN_DOWNLOAD, data.status);

        item.performClick();
        assertTrue("installed", download(downloads, () -> data.status == PluginStatus.CAN_USE));
        assertEquals("font data of 0301", new String(Files.readAllBytes(new File(FONT, "song0301.ttf").toPath()), "UTF-8"));

        item.performClick();
        assertEquals(PluginStatus.USING, data.status);
        assertEquals(data.packageName, AppSettings.getFontName());

        item.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        assertFalse(FONT.exists());
        assertEquals(PluginStatus.CAN_DOWNLOAD, data.status);
        assertEquals("羿创优圆K Regular", AppSettings.getFontName());
    }
}
