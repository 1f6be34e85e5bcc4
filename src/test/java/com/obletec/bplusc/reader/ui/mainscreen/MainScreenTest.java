/*
 * Starts MainScreen with the channel extra CHANNEL_TAG_KEY set to "47" and checks two things: the
 * channel strip holds eight entries with "47" selected, and the page shown for that channel sits
 * in the screen's content container. The activity is set up first and its posted work is run. The
 * page's catalog blocks are then awaited through waitFor from ShopTestSupport, and the layout
 * checks come only after that.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.reader.physicalbook.ShopTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The older copy of the main shell, started by its intent (extra CHANNEL_TAG_KEY). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ShopTestSupport {

    @Test
    public void theShellShowsItsChannelsAndTheChosenChannelsPageFromTheServer() throws Exception {
        Intent intent = new Intent(app, MainScreen.class).putExtra("CHANNEL_TAG_KEY", "47");
        MainScreen screen = Robolectric.buildActivity(MainScreen.class, intent).setup().get();
        // Runs the work the screen posted during setup; the navigation checks below read its
        // results.
        ShadowLooper.idleMainLooper();
        assertEquals(8, screen.channelNavigationView.getChildCount());
        // Index 6 is the seventh of the eight children, and it is read as a TextView.
        assertEquals("实体书", ((TextView) screen.channelNavigationView.getChildAt(6)).getText().toString());
        assertEquals("47", screen.channelNavigationView.getCurrentChannel());

        PhysicalBookPage page = (PhysicalBookPage) screen.currentPage;
        LinearLayout content = (LinearLayout) ((ScrollView) page.getChildAt(0)).getChildAt(0);
        final ViewGroup blocks = (ViewGroup) content.getChildAt(1);
        // The blocks fill after the page has been attached, so their count is polled rather than
        // read once.
        waitFor("catalog", () -> blocks.getChildCount() == 3);
        assertEquals(screen.getContentContainer(), page.getParent());
        assertFalse(screen.getCancelButton().isShown());
    }
}
