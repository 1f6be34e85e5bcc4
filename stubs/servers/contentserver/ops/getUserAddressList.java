/*
 * Content server stand-in op (see contentserver.ContentServer): the recipient addresses of an account.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;
import contentserver.shop.Shop;

import org.w3c.dom.Element;

/**
 * Account from x-obletec-msisdn: 0 with CpAddressInfoList.CpAddressInfo (cpId).RecepterInfoList.
 * RecepterInfo, the default address first; 2006 unknown account.
 */
public class getUserAddressList extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String account = Shop.account(call, store);
        if (account == null) {
            return Reply.error("2006");
        }
        StringBuilder list = new StringBuilder();
        for (Element address : Shop.addresses(store, account)) {
            list.append(Shop.recepterXml(store, address));
        }
        return Reply.ok().addXml(Shop.wrap("CpAddressInfoList", Shop.wrap("CpAddressInfo",
                new Shop.Xml().add("cpId", call.param("cpId")).toString() + Shop.wrap("RecepterInfoList", list.toString()))));
    }
}
