/*
 * Content server stand-in op (see contentserver.ContentServer): puts a book into the cart of a signed-in account or sets its count.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;
import contentserver.shop.Shop;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Account from x-obletec-msisdn; contentId, count, type (1 add count copies, 2 set the count; a
 * count of 0 takes the book out): 0 (resultCode 0, count now held); 2006 unknown account; 3003 no
 * such book; 3004 sold out; 9002 count not a number.
 */
public class modifyCartItem extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String account = Shop.account(call, store);
        if (account == null) {
            return Reply.error("2006");
        }
        Element book = Shop.book(store, call.param("contentId"));
        if (book == null) {
            return Reply.error("3003");
        }
        String count = call.param("count");
        if (count == null || !count.matches("[0-9]+")) {
            return Reply.error("9002");
        }
        Element held = null;
        for (Element item : Shop.cart(store, account)) {
            if (item.getAttribute("contentId").equals(book.getAttribute("id"))) {
                held = item;
            }
        }
        int now = Integer.parseInt(count);
        if ("1".equals(call.param("type"))) {
            if ("0".equals(Shop.saleStatus(book))) {
                return Reply.error("3004");
            }
            now += held == null ? 0 : Integer.parseInt(held.getAttribute("count"));
        }
        if (held == null && now > 0) {
            held = store.catalog().createElement("cartitem");
            held.setAttribute("msisdn", account);
            held.setAttribute("contentId", book.getAttribute("id"));
            store.catalog().getDocumentElement().appendChild(held);
        }
        if (held != null && now == 0) {
            held.getParentNode().removeChild(held);
        } else if (held != null) {
            held.setAttribute("count", String.valueOf(now));
        }
        return Reply.ok().add("resultCode", "0").add("count", String.valueOf(now));
    }
}
