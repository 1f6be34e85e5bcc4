/*
 * Builds a PhysicalBookPage by hand inside a plain activity, with the channel, bottom and top tabs
 * given as a map. It waits until its catalog area holds three blocks: the search bar and two book
 * lists. It then taps a book and checks the intent that opens PhysicalBookAbstract. The page is a
 * view and not an activity, so the test calls onResume itself before waiting.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melderio.client.R;
import com.obletec.bplusc.reader.physicalbook.PhysicalBookAbstract;
import com.obletec.bplusc.reader.physicalbook.ShopTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PhysicalBookPageTest extends ShopTestSupport {

    @Test
    public void theChannelsRecommendTabShowsItsCatalogBlocksAndABookOpens() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> tabs = new HashMap<String, String>();
        // The channel and top tabs both carry "47"; that value comes back below as the
        // SpecialArea_ID extra.
        tabs.put("CHANNEL_NAVIGATION_VIEW", "47");
        tabs.put("BOTTOM_NAVIGATION_VIEW", "TAB_TAG_RECOMMEND");
        tabs.put("TOP_NAVIGATION_VIEW", "47");
        final PhysicalBookPage page = new PhysicalBookPage(host, tabs);
        host.setContentView(page);
        // Nothing else calls onResume for a view built this way; the blocks are only awaited after
        // this call.
        page.onResume();
        // The layout path is fixed: the page's first child is a ScrollView, its only child is a
        // LinearLayout, and that layout's second child holds the blocks.
        LinearLayout content = (LinearLayout) ((ScrollView) page.getChildAt(0)).getChildAt(0);
        final ViewGroup blocks = (ViewGroup) content.getChildAt(1);
        waitFor("catalog", () -> blocks.getChildCount() == 3);
        // the search bar, then the two lists of books
        assertTrue(blocks.getChildAt(0).findViewById(R.id.search_header_input) != null);
        String lists = allText(blocks.getChildAt(1)) + allText(blocks.getChildAt(2));
        // The joined text is passed as the failure message, so a mismatch shows what the lists
        // actually held.
        assertTrue(lists, lists.startsWith("新书上架\n山水之间") && lists.contains("编辑推荐\n园艺入门  许青  38.00元"));

        // Clicks the second child of the third block, that is, the second list.
        click(((ViewGroup) blocks.getChildAt(2)).getChildAt(1));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PhysicalBookAbstract.class.getName(), intent.getComponent().getClassName());
        assertEquals("500000001", intent.getStringExtra("CONTENT_ID_TAG"));
        assertEquals("47", intent.getStringExtra("SpecialArea_ID"));
        // The block id travels as a string, as the content id and area id do.
        assertEquals("470103", intent.getStringExtra("BLOCK_ID_TAG"));
    }
}
