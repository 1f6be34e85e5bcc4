package com.obletec.bplusc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.Spinner;

import com.melderio.client.R;
import com.obletec.bplusc.config.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingCustomerTest {

    @Test
    public void eachSettingIsWrittenToTheSettingsFileAsItChanges() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingCustomer screen = Robolectric.buildActivity(SettingCustomer.class).setup().get();

        screen.findViewById(R.id.setting_wlan_first_on).performClick();
        screen.findViewById(R.id.offline_download_off).performClick();
        screen.findViewById(R.id.continueplay_off).performClick();
        screen.findViewById(R.id.listeningbook_recently_status_off).performClick();
        screen.findViewById(R.id.memory_resident_status_on).performClick();
        ((Spinner) screen.findViewById(R.id.screen_off_timeout)).setSelection(5);
        ((Spinner) screen.findViewById(R.id.listen_book_download_quility)).setSelection(1);
        ShadowLooper.idleMainLooper();
        // the phone store is confirmed first
        screen.findViewById(R.id.phoneMode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();

        SharedPreferences file = app.getSharedPreferences("reader_settings", 0);
        assertTrue(file.getBoolean("wlan_first", false));
        assertFalse(file.getBoolean("offline_download", true));
        assertFalse(file.getBoolean("auto_play_next", true));
        assertFalse(file.getBoolean("recent_play_prompt", true));
        assertTrue(file.getBoolean("memory_resident", false));
        assertEquals(600000, file.getInt("screen_off_timeout", 0));
        assertEquals(64, file.getInt("voice_code_rate", 0));
        assertEquals("phone", file.getString("store_location", null));

        // the screen opened again shows what was stored
        AppSettings.refresh();
        SettingCustomer again = Robolectric.buildActivity(SettingCustomer.class).setup().get();
        assertTrue(again.wlanFirstEnabled);
        assertFalse(again.offlineDownloadEnabled);
        assertEquals(5, ((Spinner) again.findViewById(R.id.screen_off_timeout)).getSelectedItemPosition());
        assertEquals(app.getString(R.string.settingqulity_download_item2), again.downloadQualityResult.getText().toString());
    }
}
