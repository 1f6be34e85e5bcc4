/*
 * Content server stand-in op (see contentserver.ContentServer): the cart of a signed-in account.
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
 * Account from x-obletec-msisdn; cpId (optional): 0 with CartList (one Cart per cp, only cpId's
 * when given); 2006 unknown account.
 */
public class getCartInfo extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String account = Shop.account(call, store);
        if (account == null) {
            return Reply.error("2006");
        }
        List<String[]> rows = new ArrayList<String[]>();
        for (Element item : Shop.cart(store, account)) {
            rows.add(new String[] { item.getAttribute("contentId"), item.getAttribute("count") });
        }
        String cpId = call.param("cpId");
        return Reply.ok().addXml(Shop.cartListXml(store, rows, cpId == null || cpId.length() == 0 ? null : cpId));
    }
}
