/*
 * Walks the paper-book shop end to end against the server from ShopTestSupport. In the first test
 * a signed-in buyer orders a book and adds a first address from an empty list, then picks it. The
 * order is confirmed, shows as unpaid phone-bill payment with a delivery button, and appears in
 * the trading list with delivery waiting for payment. The second test plants an order directly in
 * the server's catalog and checks that changing its status drops it from the trading list when the
 * list screen returns to the front. Each screen is built from the intent the previous one started.
 */
package com.obletec.bplusc.reader.physicalbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melderio.client.R;
import com.obletec.bplusc.reader.ui.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class PaperOrderTest extends ShopTestSupport {

    @Test
    public void anOrderGetsANewAddressIsConfirmedUnpaidAndIsListedWithItsDelivery() throws Exception {
        signIn();
        final PhysicalBookAbstract book = start(PhysicalBookAbstract.class,
                new Intent().putExtra("CONTENT_ID_TAG", "500000009"));
        waitFor("book shown", () -> book.bookInfo != null);
        click(book.findViewById(R.id.price_block_buy_button));
        final PaperBookCreatOrder order = next(book, PaperBookCreatOrder.class);
        // responseOrderId is filled once the server has created the order; the id is kept for the
        // server-side checks.
        waitFor("order created", () -> order.responseOrderId != null);
        String orderId = order.responseOrderId;
        assertEquals(View.VISIBLE, order.orderLayout.getVisibility());
        // With no address yet, the receiver line ends in the app's no-receiver message.
        assertTrue(order.nameText.getText().toString().endsWith(order.getString(R.string.paperbookprice_user_errormessage)));

        // change the receiver: the address list is empty, a new address is added and chosen
        click(order.findViewById(R.id.creat_order_moduser_button));
        // The address screen is started for a result; its intent is kept so the result can be
        // delivered back against the same request.
        Intent pick = shadowOf(order).getNextStartedActivityForResult().intent;
        // Removes the same start from the plain started-activities queue, so a later lookup of
        // this order's next started screen does not return it again.
        shadowOf(order).getNextStartedActivity();
        ActivityController<AddressManagement> addresses = Robolectric.buildActivity(AddressManagement.class, pick).setup();
        final AddressManagement list = addresses.get();
        waitFor("no address", () -> list.emptyView.getVisibility() == View.VISIBLE);
        click(list.findViewById(R.id.address_management_add));
        final RecipientInfo editor = next(list, RecipientInfo.class);
        waitFor("regions", () -> editor.loaded);
        ((EditText) editor.findViewById(R.id.recipient_info_name)).setText("张三");
        ((EditText) editor.findViewById(R.id.recipient_info_phone)).setText("13900000000");
        ((EditText) editor.findViewById(R.id.recipient_info_detailadd)).setText("长安街1号");
        ((EditText) editor.findViewById(R.id.recipient_info_zipcode)).setText("100010");
        click(editor.findViewById(R.id.recipient_info_save_button));
        waitFor("saved", editor::isFinishing);
        // Pausing and resuming the list makes it load again and pick up the address the editor
        // saved.
        addresses.pause().resume();
        final ListView rows = (ListView) list.findViewById(R.id.address_list);
        waitFor("address listed", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // Only name, phone, street and zip code were typed, so the region part of the row comes
        // from what the editor had loaded.
        assertTrue(allText(rows.getAdapter().getView(0, null, rows)).contains("北京北京市东城区长安街1号"));
        // Tapping the row picks it: the list finishes with RESULT_OK, and that result is handed to
        // the order here.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        waitFor("receiver shown", () -> order.nameText.getText().toString().endsWith("张三"));

        // the order goes to the confirm screen, which commits it
        click(order.findViewById(R.id.creat_order_commit_button));
        final PaperBookConfirmOrder confirm = next(order, PaperBookConfirmOrder.class);
        waitFor("confirmation shown", () -> confirm.orderInfo != null);
        assertEquals("张三", confirm.orderInfo.getName());
        click(confirm.findViewById(R.id.confirm_order_commit_button));
        // Committing asks for confirmation in a ConfirmDialog; its positive button sends the order
        // on to the details screen.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.confirm_dialog_positive));
        final OrderInfo info = next(confirm, OrderInfo.class);
        waitFor("order details", () -> info.orderData != null);
        Element stored = server.getStore().find("paperorder", "id", orderId);
        // On the server the order has status "1" and no payment recorded under the signed-in
        // number.
        assertEquals("1", stored.getAttribute("status"));
        assertFalse(server.getStore().isPaid(MSISDN, orderId));
        assertEquals("话费支付（未支付）", info.payModeText.getText().toString());
        assertEquals(View.VISIBLE, info.logisticsButton.getVisibility());

        // the trading orders list it, and its delivery waits for the payment
        final OrderMore more = start(OrderMore.class, new Intent().putExtra("orderType", "1"));
        // orderType "1" selects the trading list, which must hold exactly the order just placed.
        waitFor("order listed", () -> more.orderItems != null && more.orderItems.size() == 1);
        assertTrue(allText(more.adapter.getView(0, null, more.blockList)).contains(orderId));
        // The delivery screen is opened from the order details' logistics button.
        click(info.logisticsButton);
        final LogisticsInfo delivery = next(info, LogisticsInfo.class);
        waitFor("delivery shown", () -> delivery.logisticsData != null);
        // The order is unpaid, so the delivery list shows the waiting-for-payment state.
        assertTrue(allText(delivery.listLayout).contains("等待付款"));
    }

    @Test
    public void anOrderThatLeftTradeLeavesTheTradingListOnTheNextLoad() throws Exception {
        signIn();
        // The catalog is the server's live XML document, so elements appended to it are served on
        // the next request.
        org.w3c.dom.Document catalog = server.getStore().catalog();
        Element order = catalog.createElement("paperorder");
        Element item = catalog.createElement("orderitem");
        item.setAttribute("contentId", "500000009");
        item.setAttribute("count", "1");
        item.setAttribute("price", "3900");
        order.appendChild(item);
        order.setAttribute("id", "2014099901");
        order.setAttribute("msisdn", MSISDN);
        order.setAttribute("cpId", "2001");
        order.setAttribute("time", "2014-05-01 10:00:00");
        // Status "1" is what places the order in the trading list on the first load.
        order.setAttribute("status", "1");
        catalog.getDocumentElement().appendChild(order);

        ActivityController<OrderMore> controller = Robolectric.buildActivity(OrderMore.class,
                new Intent(app, OrderMore.class).putExtra("orderType", "1")).setup();
        final OrderMore more = controller.get();
        waitFor("order listed", () -> more.orderItems.size() == 1);
        // the order is finished; the trading list is loaded again on return
        order.setAttribute("status", "3");
        controller.pause().resume();
        // pause then resume starts the reload, and the loading dialog closing marks its end.
        waitFor("reloaded", () -> !more.loadingDialog.isShowing());
        // With status "3" the order is no longer trading, so the reloaded list is empty.
        assertEquals(0, more.orderItems.size());
    }
}
