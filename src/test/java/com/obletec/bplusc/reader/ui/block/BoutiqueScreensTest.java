/*
 * Robolectric tests that press the menu key on the boutique sales detail and newsletter activities
 * and check the options panel each one attaches, then check that a BlockListAdapter bound to a
 * ListView hands back each block's own view. Each test builds its own activity with setup(), so no
 * state passes between tests.
 */
package com.obletec.bplusc.reader.ui.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.view.BlockView;
import com.obletec.bplusc.view.CenterMenuPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The boutique sales detail and newsletter screens' menu key, and the block list a page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BoutiqueScreensTest {

    /**
     * A single key-down event that both menu tests reuse; no matching key-up is ever dispatched.
     */
    private static final KeyEvent MENU = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);

    @Test
    public void theMenuKeyOnTheSalesDetailShowsThePanel() {
        BoutiqueSalesDetail sales = Robolectric.buildActivity(BoutiqueSalesDetail.class).setup().get();
        sales.dispatchKeyEvent(MENU);
        // A non-null parent means the panel was attached to the view hierarchy; the test then
        // expects three entries and that clicking the first one starts an activity.
        assertNotNull(sales.optionsPopup.getParent());
        assertEquals(3, sales.optionsPopup.getChildCount());
        sales.optionsPopup.getChildAt(0).performClick();
        assertNotNull(shadowOf(sales).getNextStartedActivity());
    }

    @Test
    public void theMenuKeyOnTheNewsletterShowsOnePanelAtATime() {
        BoutiqueNewsletter news = Robolectric.buildActivity(BoutiqueNewsletter.class).setup().get();
        news.dispatchKeyEvent(MENU);
        // The first panel is kept so that, after the second press, the test can show it was
        // detached while the panel now held in the field is attached. That makes the two panels
        // distinct objects.
        CenterMenuPanel first = news.optionsPopup;
        news.dispatchKeyEvent(MENU);
        assertNull(first.getParent());
        assertNotNull(news.optionsPopup.getParent());
        assertEquals(3, news.optionsPopup.getChildCount());
    }

    @Test
    public void aListShowsTheBlocksGivenToItsAdapter() {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An anonymous subclass whose initializer sets the inherited view field to a plain
        // TextView, so the block has a known view without inflating any layout.
        BlockView block = new BlockView(host) {
            {
                view = new TextView(host);
            }
        };
        // A raw list, handed straight to addBlocks.
        ArrayList blocks = new ArrayList();
        blocks.add(block);
        BlockListAdapter adapter = new BlockListAdapter();
        adapter.addBlocks(blocks);
        ListView list = new ListView(host);
        list.setAdapter(adapter);
        assertEquals(1, list.getCount());
        // assertSame requires the adapter to return the block's own view instance, even when given
        // a null convertView.
        assertSame(block.getView(), list.getAdapter().getView(0, null, list));
    }
}
