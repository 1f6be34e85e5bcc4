/*
 * Exercises the rank tab of channel 47 and the RankMore list it opens. The tab loads three rank
 * entries, and clicking the first starts RankMore for catalog 4701. Its first page holds 20 of 24
 * items, with a footer that loads the rest. It also checks that a page arriving after its loading
 * dialog was cancelled is appended, and that the menu key shows the panel. openTheFirstRank
 * repeats the tab steps for the tests that need a started RankMore.
 */
package com.obletec.bplusc.reader.physicalbook.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.reader.physicalbook.ShopTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RankMoreTest extends ShopTestSupport {

    @Test
    public void theChannelsRankTabOpensARankWhoseListPages() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> tabs = new HashMap<String, String>();
        // The two keys choose the channel and the bottom tab the page is built for.
        tabs.put("CHANNEL_NAVIGATION_VIEW", "47");
        tabs.put("BOTTOM_NAVIGATION_VIEW", "TAB_TAG_RANK");
        final RankPage ranks = new RankPage(host, tabs);
        host.setContentView(ranks);
        ranks.onResume();
        // The scroll view's only child holds the page's rows; its second child is the list of rank
        // entries.
        final LinearLayout rows = (LinearLayout) ((ScrollView) ranks.getChildAt(0)).getChildAt(0);
        waitFor("ranks", () -> ((ViewGroup) rows.getChildAt(1)).getChildCount() == 3);
        // the two ranks and the rank group; categories stay for RankMore's right spinner
        assertEquals("销量排行\n新书排行\n好评排行\n", allText(rows.getChildAt(1)));
        click(((ViewGroup) rows.getChildAt(1)).getChildAt(0));

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("4701", intent.getStringExtra("catalogId"));
        final RankMore rank = Robolectric.buildActivity(RankMore.class, intent).setup().get();
        waitFor("first page", () -> rank.rankItems != null);
        // There are 24 items in all and 20 on the first page, so one page of 4 is left and the
        // footer that loads it is shown.
        assertEquals(24, rank.totalCount);
        assertEquals(20, rank.rankItems.size());
        // best sold first
        assertEquals("1. 园艺入门", allText(rank.listAdapter.getView(0, null, rank.rankListView)).split("\n")[0]);
        assertEquals(1, rank.rankListView.getFooterViewsCount());

        click(rank.moreFooterView);
        // A count of 20 + 4 = 24 means the second page was appended, not put in place of the
        // first.
        waitFor("second page", () -> rank.rankItems.size() == 24);
        assertEquals(2, rank.pageIndex);
        // With every item loaded, the footer is removed.
        assertEquals(0, rank.rankListView.getFooterViewsCount());
        // The list's own adapter can include header and footer views, so its count is only bounded
        // below.
        assertTrue(rank.rankListView.getAdapter().getCount() >= 24);
    }

    @Test
    public void aNextPageWhoseWaitWasCancelledJoinsTheListInsteadOfReplacingIt() throws Exception {
        final RankMore rank = openTheFirstRank();
        waitFor("first page", () -> rank.rankItems != null);

        click(rank.moreFooterView);
        // the user backs out of the wait; the page still comes
        rank.loadingView.cancel();
        // Waits for any change from 20, then requires 24; a list replaced by the second page would
        // hold 4.
        waitFor("second page", () -> rank.rankItems.size() != 20);
        assertEquals(24, rank.rankItems.size());
        // The first row still being the best seller shows that page one was kept.
        assertEquals("1. 园艺入门", allText(rank.listAdapter.getView(0, null, rank.rankListView)).split("\n")[0]);
    }

    @Test
    public void theMenuKeyShowsThePanelWithItsIconsAndLabels() throws Exception {
        final RankMore rank = openTheFirstRank();

        // Only the key down is sent, and the panel is expected to be attached after it.
        rank.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // A parent means the panel view has been added to the screen.
        assertNotNull(rank.menuPopup.getParent());
        ViewGroup first = (ViewGroup) rank.menuPopup.getChildAt(0);
        assertNotNull(((ImageView) first.getChildAt(0)).getDrawable());
        assertTrue(((TextView) first.getChildAt(1)).getText().length() > 0);
    }

    /** The channel's rank tab, then its first rank. */
    private RankMore openTheFirstRank() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> tabs = new HashMap<String, String>();
        tabs.put("CHANNEL_NAVIGATION_VIEW", "47");
        tabs.put("BOTTOM_NAVIGATION_VIEW", "TAB_TAG_RANK");
        final RankPage ranks = new RankPage(host, tabs);
        host.setContentView(ranks);
        ranks.onResume();
        final LinearLayout rows = (LinearLayout) ((ScrollView) ranks.getChildAt(0)).getChildAt(0);
        waitFor("ranks", () -> ((ViewGroup) rows.getChildAt(1)).getChildCount() == 3);
        click(((ViewGroup) rows.getChildAt(1)).getChildAt(0));
        // Takes the host's next started intent without checking it. Callers wait for the first
        // page themselves if they need it.
        return Robolectric.buildActivity(RankMore.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
    }
}
