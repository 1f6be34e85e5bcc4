/*
 * Runs a keyword search from the search home and follows it to PhySearchResult. It checks the
 * count line and the first result's name, price and stock text. It then opens the result screen
 * directly with an empty keyword and checks that only the empty hint shows.
 */
package com.obletec.bplusc.reader.ui.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melderio.client.R;
import com.obletec.bplusc.reader.physicalbook.ShopTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhySearchResultTest extends ShopTestSupport {

    @Test
    public void theSearchHomeFindsBooksByKeywordAndAnEmptyKeywordShowsTheEmptyHint() throws Exception {
        SearchMainActivity home = start(SearchMainActivity.class, new Intent());
        // the search bar shows without the host's loading overlay over it
        assertTrue(!home.getCancelButton().isShown());
        ((EditText) home.findViewById(R.id.search_header_input)).setText("摄影");
        click(home.findViewById(R.id.search_header_button));
        // next waits for the home to start PhySearchResult, checks the class and builds the screen
        // from that intent with its keyword.
        final PhySearchResult found = next(home, PhySearchResult.class);
        waitFor("results", () -> found.dataLoaded);
        assertEquals(2, found.resultList.getAdapter().getCount());
        assertEquals("共找到2条结果", found.countText.getText().toString());
        String first = allText(found.resultList.getAdapter().getView(0, null, found.resultList));
        assertTrue(first, first.contains("手机摄影") && first.contains("30.00元") && first.contains("有货"));

        // Started directly rather than from the search home, so the empty keyword reaches the
        // screen unchanged.
        final PhySearchResult empty = start(PhySearchResult.class, new Intent().putExtra("KEYWORD", "")
                .putExtra("SEARCHTYPE", 3));
        waitFor("answer", () -> empty.dataLoaded);
        assertEquals(View.VISIBLE, empty.emptyText.getVisibility());
        assertEquals(empty.getString(R.string.search_result_none), empty.emptyText.getText().toString());
        assertEquals(View.GONE, empty.resultList.getVisibility());
        assertEquals("共找到0条结果", empty.countText.getText().toString());
    }
}
