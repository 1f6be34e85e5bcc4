/*
 * Checks that OfflineDownloadAlert stores the user's answer in AppSettings.isOfflineDownload:
 * cancel stores false, confirm stores true, and either button finishes the screen. Tapping the
 * label text also toggles the no-prompt box.
 */
package com.obletec.bplusc.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.melderio.client.R;
import com.obletec.bplusc.config.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadAlertTest {

    @Test
    public void theAnswerDecidesWhetherDownloadsGoOnAfterLeaving() {
        OfflineDownloadAlert alert = Robolectric.buildActivity(OfflineDownloadAlert.class).setup().get();
        CheckBox noPrompt = (CheckBox) alert.findViewById(R.id.offline_download_no_prompt);
        // Clicking the label rather than the box must still check the box.
        alert.findViewById(R.id.offline_download_checkbox_text).performClick();
        assertTrue(noPrompt.isChecked());
        alert.findViewById(R.id.offline_download_remind_cancel).performClick();
        assertFalse(AppSettings.isOfflineDownload());
        assertTrue(alert.isFinishing());

        // A fresh activity is needed because the first one finished after cancel.
        alert = Robolectric.buildActivity(OfflineDownloadAlert.class).setup().get();
        alert.findViewById(R.id.offline_download_remind_confirm).performClick();
        assertTrue(AppSettings.isOfflineDownload() && alert.isFinishing());
    }
}
