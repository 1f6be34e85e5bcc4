/*
 * Checks the shopping cart against both the server's store and the phone's cart table. A book
 * added from its page lands in the signed-in account's cart, the plus button raises its count, and
 * delete removes it and closes the emptied screen. A cp with nothing in the phone's cart closes
 * its cart screen. The cart tab prices each cp's books from the phone's table and opens the chosen
 * cp's cart.
 */
package com.obletec.bplusc.reader.physicalbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melderio.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest extends ShopTestSupport {

    /**
     * Renders the server's cart items as contentId:count pairs joined by spaces. One item of count
     * 1 reads 500000003:1, and an empty store gives an empty string.
     */
    private String serverCart() {
        StringBuilder cart = new StringBuilder();
        for (org.w3c.dom.Element item : server.getStore().all("cartitem")) {
            cart.append(item.getAttribute("contentId")).append(':').append(item.getAttribute("count")).append(' ');
        }
        return cart.toString().trim();
    }

    @Test
    public void aBookGoesIntoTheAccountsCartWhoseCountChangesAndWhichDeletesIt() throws Exception {
        signIn();
        final PhysicalBookAbstract page = start(PhysicalBookAbstract.class,
                new Intent().putExtra("CONTENT_ID_TAG", "500000003"));
        // bookInfo is set once the book's reply has arrived, so the cart button is clicked on a
        // loaded page.
        waitFor("book shown", () -> page.bookInfo != null);
        click(page.findViewById(R.id.price_block_cart_button));
        waitFor("in the cart", () -> "500000003:1".equals(serverCart()));

        ActivityController<ShoppingCartDetail> controller = Robolectric.buildActivity(ShoppingCartDetail.class,
                new Intent(app, ShoppingCartDetail.class).putExtra("cpId", "2001")).setup();
        final ShoppingCartDetail cart = controller.get();
        // the list is in the screen once the cart has come (a loading view until then)
        waitFor("cart shown", () -> cart.findViewById(R.id.shoppingcart_content_item_listview) != null);
        final ListView list = (ListView) cart.findViewById(R.id.shoppingcart_content_item_listview);
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView builds a fresh row from the adapter's current data; that
        // row is not the one attached to the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("园林设计基础", text(row, R.id.shoppingcart_item_name));
        // 42.00 plus 5.00 delivery below the cp's 99.00
        assertEquals("合计：47.00元", text(cart.getWindow().getDecorView(), R.id.shoppingcart_content_totalprice));

        click(row.findViewById(R.id.shoppingcart_item_plus));
        waitFor("count raised", () -> "500000003:2".equals(serverCart()));
        // The earlier row is detached and is not rebound when the data changes, so a fresh row is
        // built on each poll to read the current count.
        waitFor("count shown", () -> "2".equals(text(list.getAdapter().getView(0, null, list), R.id.shoppingcart_item_count)));
        // Two copies come to 84.00, still below 99.00, so the 5.00 delivery stays: 84.00 + 5.00 =
        // 89.00.
        assertEquals("合计：89.00元", text(cart.getWindow().getDecorView(), R.id.shoppingcart_content_totalprice));

        // Delete is clicked on a row built from the current data rather than on the detached row
        // taken earlier.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.shoppingcart_item_delete));
        waitFor("deleted", () -> serverCart().isEmpty());
        // an emptied cart closes its screen
        waitFor("closed", cart::isFinishing);
    }

    @Test
    public void aCpWithNothingInThePhonesCartClosesItsCartScreenInsteadOfLoadingForever() throws Exception {
        // the phone's cart holds a book of cp 2001 only
        new com.obletec.bplusc.database.ShoppingCartDb("500000003", "1").add();
        // The only row in the phone's cart belongs to cp 2001. Asking for cp 2002 therefore leaves
        // nothing to load, and the screen is expected to finish.
        final ShoppingCartDetail cart = Robolectric.buildActivity(ShoppingCartDetail.class,
                new Intent(app, ShoppingCartDetail.class).putExtra("cpId", "2002")).setup().get();
        waitFor("closed", cart::isFinishing);
    }

    @Test
    public void theCartTabPricesThePhonesCartPerCpAndOpensACart() throws Exception {
        // Puts two rows in the phone's cart table, one copy of one book and two of another, which
        // the page is expected to group under two cps.
        new com.obletec.bplusc.database.ShoppingCartDb("500000001", "1").add();
        new com.obletec.bplusc.database.ShoppingCartDb("500000006", "2").add();
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        final ShoppingCartPage page = new ShoppingCartPage(host);
        host.setContentView(page);
        page.onResume();
        // The cp rows sit in the second child of the scroll view's only child.
        final android.view.ViewGroup carts = (android.view.ViewGroup) ((android.view.ViewGroup) ((android.widget.ScrollView) page
                .getChildAt(0)).getChildAt(0)).getChildAt(1);
        waitFor("carts", () -> carts.getChildCount() == 2);
        // 38.00 + 5.00 delivery at the first cp, 2 x 28.00 + 6.00 at the second
        assertEquals("春风书店　共1件　合计43.00元\n食光书坊　共2件　合计62.00元\n", allText(carts));
        // The started intent is read right after the click, with no waitFor, so the click must
        // start the cart screen at once with that cp's id.
        click(carts.getChildAt(1));
        Intent intent = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(ShoppingCartDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals("2002", intent.getStringExtra("cpId"));
    }
}
