/*
 * Robolectric tests for the customer settings activity: clicking its switches, picking spinner
 * items and confirming its dialogs must write each value into the "reader_settings" shared
 * preferences, and a freshly built screen must show those values again. The second test marks
 * external storage as unmounted, makes one change and only presses back, yet still expects the
 * store location "phone" to be saved and the screen to finish. findSeekBar walks a dialog's view
 * tree to reach the brightness slider.
 */
package com.obletec.bplusc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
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

    /**
     * Depth-first search that returns the first SeekBar in child order, or null if there is none;
     * a nested group is searched completely before its later siblings.
     */
    private static SeekBar findSeekBar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Any leaf view that is not a SeekBar yields null, so the loop moves on to the next
            // child.
            SeekBar found = child instanceof SeekBar ? (SeekBar) child
                    : child instanceof ViewGroup ? findSeekBar((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void eachSettingIsWrittenToTheSettingsFileAsItChanges() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is marked mounted before the activity is built, so the screen starts with the
        // card present.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingCustomer screen = Robolectric.buildActivity(SettingCustomer.class).setup().get();

        screen.findViewById(R.id.setting_wlan_first_on).performClick();
        screen.findViewById(R.id.offline_download_off).performClick();
        screen.findViewById(R.id.continueplay_off).performClick();
        screen.findViewById(R.id.listeningbook_recently_status_off).performClick();
        screen.findViewById(R.id.memory_resident_status_on).performClick();
        ((Spinner) screen.findViewById(R.id.screen_off_timeout)).setSelection(5);
        ((Spinner) screen.findViewById(R.id.listen_book_download_quility)).setSelection(1);
        // Runs pending main-looper tasks, so anything queued by the clicks and spinner selections
        // happens before the dialogs are opened.
        ShadowLooper.idleMainLooper();
        // the phone store is confirmed first
        screen.findViewById(R.id.phoneMode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();

        screen.findViewById(R.id.screen_light_Setting).performClick();
        // The slider is found by walking the brightness dialog's decor view rather than by id; 200
        // is the value later expected under "brightness".
        findSeekBar((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView()).setProgress(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences file = app.getSharedPreferences("reader_settings", 0);
        assertEquals(200, file.getInt("brightness", 0));
        assertTrue(file.getBoolean("wlan_first", false));
        assertFalse(file.getBoolean("offline_download", true));
        assertFalse(file.getBoolean("auto_play_next", true));
        assertFalse(file.getBoolean("recent_play_prompt", true));
        assertTrue(file.getBoolean("memory_resident", false));
        // Selection 5 of the timeout spinner must be stored as 600000, and selection 1 of the
        // quality spinner as 64 under "voice_code_rate".
        assertEquals(600000, file.getInt("screen_off_timeout", 0));
        assertEquals(64, file.getInt("voice_code_rate", 0));
        assertEquals("phone", file.getString("store_location", null));

        // the screen opened again shows what was stored
        AppSettings.refresh();
        // A second instance is built after the refresh, so its switch fields, spinner position and
        // quality label come from the stored file rather than from the first screen.
        SettingCustomer again = Robolectric.buildActivity(SettingCustomer.class).setup().get();
        assertTrue(again.wlanFirstEnabled);
        assertFalse(again.offlineDownloadEnabled);
        assertEquals(5, ((Spinner) again.findViewById(R.id.screen_off_timeout)).getSelectedItemPosition());
        // Quality selection 1 is expected to show the text of settingqulity_download_item2.
        assertEquals(app.getString(R.string.settingqulity_download_item2), again.downloadQualityResult.getText().toString());
    }

    @Test
    public void backWithTheCardGoneAndAnotherChangeSavesThePhoneStoreAndCloses() {
        // Storage is marked unmounted before the activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        SettingCustomer screen = Robolectric.buildActivity(SettingCustomer.class).setup().get();
        // One change is made, so the screen has something unsaved when back is pressed.
        screen.findViewById(R.id.setting_wlan_first_on).performClick();

        // Back is sent as a down then up pair, like a real key press.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        // The phone store is expected even though no store dialog was confirmed in this test.
        assertEquals("phone", RuntimeEnvironment.getApplication()
                .getSharedPreferences("reader_settings", 0).getString("store_location", null));
    }
}
