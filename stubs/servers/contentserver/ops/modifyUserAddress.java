/*
 * Content server stand-in op (see contentserver.ContentServer): changes a recipient address of an account.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;
import contentserver.shop.Shop;

import org.w3c.dom.Element;

/**
 * Account from x-obletec-msisdn; addressId and the fields of addUserAddress: 0; 2006 unknown
 * account; 3010 no such address; 3011 a field missing or a region unknown.
 */
public class modifyUserAddress extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String account = Shop.account(call, store);
        if (account == null) {
            return Reply.error("2006");
        }
        Element address = Shop.address(store, account, call.param("addressId"));
        if (address == null) {
            return Reply.error("3010");
        }
        if (!addUserAddress.valid(call, store)) {
            return Reply.error("3011");
        }
        for (String field : addUserAddress.FIELDS) {
            address.setAttribute(field, call.param(field));
        }
        return Reply.ok();
    }
}
