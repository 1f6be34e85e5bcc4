/*
 * Content server stand-in op (see contentserver.ContentServer): confirms a created order (payment is billing: it stays unpaid).
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;
import contentserver.shop.Shop;

import org.w3c.dom.Element;

/**
 * Account from x-obletec-msisdn; orderId, isNeedReceipt ("1" wants a receipt), receiptName: the
 * order goes into trade (status 1, unpaid) and the books of a cart order leave the cart. Replies 0
 * with Order (the fields of createPaperOrder plus lastItemId and extraInfo); 2006 unknown account;
 * 3007 no such order; 3012 the order has no receiver; 3006 the order has no books.
 */
public class confirmPaperOrder extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String account = Shop.account(call, store);
        if (account == null) {
            return Reply.error("2006");
        }
        Element order = Shop.order(store, account, call.param("orderId"));
        if (order == null) {
            return Reply.error("3007");
        }
        if (order.getAttribute("name").length() == 0 || order.getAttribute("address").length() == 0) {
            return Reply.error("3012");
        }
        java.util.List<Element> items = Shop.children(order, "orderitem");
        if (items.isEmpty()) {
            return Reply.error("3006");
        }
        boolean receipt = "1".equals(call.param("isNeedReceipt"));
        order.setAttribute("needReceipt", receipt ? "1" : "0");
        order.setAttribute("receiptName", receipt && call.param("receiptName") != null ? call.param("receiptName") : "");
        if ("0".equals(order.getAttribute("status"))) {
            order.setAttribute("status", "1");
            order.setAttribute("time", Shop.now());
            if ("1".equals(order.getAttribute("fromCart"))) {
                for (Element cartItem : Shop.cart(store, account)) {
                    for (Element item : items) {
                        if (item.getAttribute("contentId").equals(cartItem.getAttribute("contentId"))) {
                            cartItem.getParentNode().removeChild(cartItem);
                        }
                    }
                }
            }
        }
        String xml = createPaperOrder.orderXml(store, order);
        String more = new Shop.Xml().add("lastItemId", items.get(items.size() - 1).getAttribute("contentId"))
                .add("extraInfo", Shop.payMode(store, order)).toString();
        return Reply.ok().addXml(xml.substring(0, xml.length() - "</Order>".length()) + more + "</Order>");
    }
}
