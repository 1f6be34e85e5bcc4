/*
 * Content server stand-in op (see contentserver.ContentServer): takes a book out of the cart of a signed-in account.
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
 * Account from x-obletec-msisdn; contentId: 0 (resultCode 0); 2006 unknown account; 3005 the book
 * is not in the cart.
 */
public class deleteCartItem extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String account = Shop.account(call, store);
        if (account == null) {
            return Reply.error("2006");
        }
        for (Element item : Shop.cart(store, account)) {
            if (item.getAttribute("contentId").equals(call.param("contentId"))) {
                item.getParentNode().removeChild(item);
                return Reply.ok().add("resultCode", "0");
            }
        }
        return Reply.error("3005");
    }
}
