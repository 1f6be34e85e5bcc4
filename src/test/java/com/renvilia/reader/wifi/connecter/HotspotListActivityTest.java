/*
 * Feeds the WifiManager shadow two scan results and starts HotspotListActivity. It checks that the
 * list shows both hotspots ordered by signal, not by the order they were scanned. AppGlobals.init
 * runs first, because the activity's start path depends on the state it sets up. The activity is
 * destroyed at the end through its controller.
 */
package com.renvilia.reader.wifi.connecter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.melderio.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HotspotListActivityTest {

    @Test
    public void theListShowsTheScannedHotspotsStrongestFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // the start path registers the connecter's shared state (LocalMainActivity)
        AppGlobals.init(app);
        // CafeNet at -80 dBm is listed first and CMCC at -45 dBm second. The stronger CMCC must
        // come out on top, so the test checks sorting and not insertion order.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("CafeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -80, 2437),
                ShadowScanResult.newInstance("CMCC", "00:11:22:33:44:66", "[ESS]", -45, 2412)));

        ActivityController<HotspotListActivity> controller = Robolectric.buildActivity(HotspotListActivity.class).setup();
        HotspotListActivity hotspots = controller.get();
        // Runs the work the activity posted while starting, before the list is read.
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) hotspots.findViewById(R.id.hotspot_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("CMCC", ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText());
        assertEquals("CafeNet", ((TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1)).getText());
        // Runs the activity's teardown through the controller before the test ends.
        controller.destroy();
    }
}
