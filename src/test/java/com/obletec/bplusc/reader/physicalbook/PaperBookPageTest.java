/*
 * Opens the physical-book detail page for one book using ShopTestSupport's helpers. It checks the
 * title, list price, sale price, shop and contents text on the page. It then taps the cart button
 * twice and checks what the phone's shopping cart holds.
 */
package com.obletec.bplusc.reader.physicalbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;

import com.melderio.client.R;
import com.obletec.bplusc.database.ShoppingCartDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaperBookPageTest extends ShopTestSupport {

    @Test
    public void detailShowsTheBookAndItsPricesAndAddsItToThePhonesCart() throws Exception {
        final PhysicalBookAbstract page = start(PhysicalBookAbstract.class,
                new Intent().putExtra("CONTENT_ID_TAG", "500000001"));
        // bookInfo is set once the detail has loaded; the view checks below depend on it.
        waitFor("book shown", () -> page.bookInfo != null);
        assertEquals("园艺入门", text(page.getWindow().getDecorView(), R.id.secondary_title_text));
        LinearLayout blocks = (LinearLayout) page.findViewById(R.id.book_main_page_layout);
        String shown = allText(blocks);
        // The collected text is the failure message, so a miss shows everything the page
        // displayed.
        assertTrue(shown, shown.contains("定价：42.00元") && shown.contains("售价：38.00元"));
        assertTrue(shown, shown.contains("春风书店") && shown.contains("浇水与施肥"));

        click(page.findViewById(R.id.price_block_cart_button));
        click(page.findViewById(R.id.price_block_cart_button));
        // Two taps on the same book must give one entry with count 2, not two separate entries.
        assertEquals("500000001:2", ShoppingCartDb.toContent(ShoppingCartDb.queryAll()));
    }
}
