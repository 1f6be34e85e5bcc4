/*
 * Content server stand-in op (see contentserver.ContentServer): makes one address the default of an account.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;
import contentserver.shop.Shop;

import org.w3c.dom.Element;

/**
 * Account from x-obletec-msisdn; addressId: 0; 2006 unknown account; 3010 no such address.
 */
public class setDefaultUserAddress extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String account = Shop.account(call, store);
        if (account == null) {
            return Reply.error("2006");
        }
        Element chosen = Shop.address(store, account, call.param("addressId"));
        if (chosen == null) {
            return Reply.error("3010");
        }
        for (Element address : Shop.addresses(store, account)) {
            address.setAttribute("isDefault", address == chosen ? "1" : "0");
        }
        return Reply.ok();
    }
}
