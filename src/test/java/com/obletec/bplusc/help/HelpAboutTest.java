/*
 * Follows the update path from the about screen to an installed client package. Clicking
 * check_update must start UpgradeDialog with the upgrade offer, and the dialog's confirm button
 * then downloads the package through a DownloadContentService built here and starts an install
 * activity. Storage is marked mounted and given free space first, because the dialog downloads
 * onto it. await and download come from ServerTestBase and are expected to return true once their
 * condition holds.
 */
package com.obletec.bplusc.help;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.melderio.client.R;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.settings.ServerTestBase;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.CMUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest extends ServerTestBase {

    @Test
    public void aboutFindsTheNewerClientAndTheUpgradeDialogDownloadsAndInstallsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks for all three counts at the path CMUtility reports as the card,
        // so the free-space check passes.
        ShadowStatFs.registerStats(CMUtility.getSdCardPath(), 100000, 100000, 100000);
        final HelpAbout about = Robolectric.buildActivity(HelpAbout.class).setup().get();
        about.findViewById(R.id.check_update).performClick();
        final Intent[] offer = new Intent[1];
        // The offer intent is captured inside the condition, because getNextStartedActivity
        // consumes it.
        assertTrue(await(() -> (offer[0] = shadowOf(about).getNextStartedActivity()) != null));
        assertEquals(UpgradeDialog.class.getName(), offer[0].getComponent().getClassName());
        // The -1 default makes a missing extra fail the check.
        assertEquals(3, offer[0].getIntExtra(UpgradeDialog.DIALOG_TYPE_KEY, -1));
        // The about check stores the newer client's address in the settings for the dialog to use.
        assertTrue(AppSettings.getUpdateUrl().endsWith("/files/client/reader-2.0.apk"));

        DownloadContentService downloads = Robolectric.buildService(DownloadContentService.class).create().get();
        final UpgradeDialog upgrade = Robolectric.buildActivity(UpgradeDialog.class, offer[0]).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        final Intent[] install = new Intent[1];
        // The download helper is handed the service created just above; the install intent is
        // captured the moment it is started.
        assertTrue(download(downloads, () -> (install[0] = shadowOf(upgrade).getNextStartedActivity()) != null));
        // This service is created inside the test, so it is destroyed here.
        downloads.onDestroy();
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        File apk = new File(install[0].getData().getPath());
        // The file at the install intent's path must hold exactly the bytes the server stores for
        // the package.
        assertArrayEquals(server.getStore().file("client/reader-2.0.apk"), Files.readAllBytes(apk.toPath()));
        // The dialog closes itself once it hands off to the installer.
        assertTrue(upgrade.isFinishing());
    }
}
