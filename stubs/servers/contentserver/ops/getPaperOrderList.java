/*
 * Content server stand-in op (see contentserver.ContentServer): the paper book orders of an account.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;
import contentserver.shop.Shop;

import org.w3c.dom.Element;

/**
 * Account from x-obletec-msisdn; status ("1" orders in trade, "3" the finished ones, else all):
 * 0 with OrderList.Order (orderId, orderPrice (goods and delivery), orderTime, status,
 * BookList.Book.name), newest first; orders not yet confirmed are left out; 2006 unknown account.
 */
public class getPaperOrderList extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String account = Shop.account(call, store);
        if (account == null) {
            return Reply.error("2006");
        }
        String wanted = call.param("status");
        StringBuilder orders = new StringBuilder();
        for (Element order : store.all("paperorder")) {
            String status = order.getAttribute("status");
            if (!order.getAttribute("msisdn").equals(account) || "0".equals(status)
                    || ("1".equals(wanted) && !"1".equals(status)) || ("3".equals(wanted) && "1".equals(status))) {
                continue;
            }
            StringBuilder books = new StringBuilder();
            for (Element item : Shop.children(order, "orderitem")) {
                books.append(Shop.wrap("Book", new Shop.Xml().add("name",
                        Shop.book(store, item.getAttribute("contentId")).getAttribute("name")).toString()));
            }
            int goods = Shop.goodsTotal(order);
            orders.insert(0, Shop.wrap("Order", new Shop.Xml().add("orderId", order.getAttribute("id"))
                    .add("orderPrice", String.valueOf(goods + Shop.deliveryFee(Shop.cp(store, order.getAttribute("cpId")), goods)))
                    .add("orderTime", order.getAttribute("time")).add("status", status)
                    .addXml(Shop.wrap("BookList", books.toString())).toString()));
        }
        return Reply.ok().addXml(Shop.wrap("OrderList", orders.toString()));
    }
}
