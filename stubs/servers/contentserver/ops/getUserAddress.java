/*
 * Content server stand-in op (see contentserver.ContentServer): one recipient address of an account.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;
import contentserver.shop.Shop;

import org.w3c.dom.Element;

/**
 * Account from x-obletec-msisdn; addressId: 0 with RecepterInfo; 2006 unknown account; 3010 no
 * such address of the account.
 */
public class getUserAddress extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String account = Shop.account(call, store);
        if (account == null) {
            return Reply.error("2006");
        }
        Element address = Shop.address(store, account, call.param("addressId"));
        return address == null ? Reply.error("3010") : Reply.ok().addXml(Shop.recepterXml(store, address));
    }
}
