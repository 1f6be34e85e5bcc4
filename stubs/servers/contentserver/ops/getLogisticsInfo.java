/*
 * Content server stand-in op (see contentserver.ContentServer): the delivery records of one order.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;
import contentserver.shop.Shop;

import org.w3c.dom.Element;

/**
 * Account from x-obletec-msisdn; orderId: 0 with orderId, cpName and LogisticsList.Logistics (time,
 * info): submitted, then waiting for payment (unpaid) or handed to the courier (paid); 2006 unknown
 * account; 3007 no such order (or one not yet confirmed).
 */
public class getLogisticsInfo extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String account = Shop.account(call, store);
        if (account == null) {
            return Reply.error("2006");
        }
        Element order = Shop.order(store, account, call.param("orderId"));
        if (order == null || "0".equals(order.getAttribute("status"))) {
            return Reply.error("3007");
        }
        String time = order.getAttribute("time");
        boolean paid = store.isPaid(account, order.getAttribute("id"));
        String records = Shop.wrap("Logistics", new Shop.Xml().add("time", time).add("info", "订单已提交").toString())
                + Shop.wrap("Logistics", new Shop.Xml().add("time", time)
                        .add("info", paid ? "商家已发货，等待快递揽收" : "等待付款，付款后商家发货").toString());
        return Reply.ok().add("orderId", order.getAttribute("id"))
                .add("cpName", Shop.cp(store, order.getAttribute("cpId")).getAttribute("name"))
                .addXml(Shop.wrap("LogisticsList", records));
    }
}
