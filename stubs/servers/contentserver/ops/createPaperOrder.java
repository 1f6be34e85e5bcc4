/*
 * Content server stand-in op (see contentserver.ContentServer): creates or changes a paper book order.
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
 * Account from x-obletec-msisdn. type 1: a new order of one book (contentId); 2: a new order of the
 * account's cart at cpId; 3: the count of contentId in order orderId changes by contentCntDelta
 * ("+1", "-1"; a book at 0 leaves the order); 4: a new receiver, for order orderId or, without one,
 * for a new order built as type 1 (contentId) or 2 (cpId). The receiver is the address addrId, or
 * the fields name, phone, provinceId, cityId, areaId, address, zipCode, or else the account's
 * default address. Replies 0 with Order (orderId, orderMode 1 = confirm on the next screen,
 * receiverType, cpName, totalFee (goods), deliverFee, needReceipt, receiptName, ReceiverInfo,
 * CartContentList); 2006 unknown account; 3003 no such book; 3004 sold out; 3006 empty cart; 3007
 * no such order.
 */
public class createPaperOrder extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String account = Shop.account(call, store);
        if (account == null) {
            return Reply.error("2006");
        }
        String type = call.param("type");
        Element order = null;
        if ("3".equals(type) || ("4".equals(type) && present(call.param("orderId")))) {
            order = Shop.order(store, account, call.param("orderId"));
            if (order == null) {
                return Reply.error("3007");
            }
            if ("3".equals(type)) {
                String refused = changeCount(order, call);
                if (refused != null) {
                    return Reply.error(refused);
                }
            }
        } else {
            List<String[]> rows = new ArrayList<String[]>();
            if (present(call.param("contentId"))) {
                rows.add(new String[] { call.param("contentId"), "1" });
            } else {
                for (Element item : Shop.cart(store, account)) {
                    Element book = Shop.book(store, item.getAttribute("contentId"));
                    if (book != null && Shop.cpId(store, book).equals(call.param("cpId"))) {
                        rows.add(new String[] { item.getAttribute("contentId"), item.getAttribute("count") });
                    }
                }
                if (rows.isEmpty()) {
                    return Reply.error("3006");
                }
            }
            order = store.catalog().createElement("paperorder");
            for (String[] row : rows) {
                Element book = Shop.book(store, row[0]);
                if (book == null) {
                    return Reply.error("3003");
                }
                if ("0".equals(Shop.saleStatus(book))) {
                    return Reply.error("3004");
                }
                Element item = store.catalog().createElement("orderitem");
                item.setAttribute("contentId", row[0]);
                item.setAttribute("count", row[1]);
                item.setAttribute("price", book.getAttribute("price"));
                order.appendChild(item);
                order.setAttribute("cpId", Shop.cpId(store, book));
            }
            order.setAttribute("id", Shop.newId(store, "paperorder", "2014"));
            order.setAttribute("msisdn", account);
            order.setAttribute("status", "0");
            order.setAttribute("fromCart", present(call.param("contentId")) ? "0" : "1");
            setReceiver(order, Shop.addresses(store, account).isEmpty() ? null : Shop.addresses(store, account).get(0));
            store.catalog().getDocumentElement().appendChild(order);
        }
        if ("4".equals(type)) {
            Element address = Shop.address(store, account, call.param("addrId"));
            if (address != null) {
                setReceiver(order, address);
            } else if (present(call.param("name"))) {
                for (String field : addUserAddress.FIELDS) {
                    order.setAttribute(field, call.param(field) == null ? "" : call.param(field));
                }
            }
        }
        return Reply.ok().addXml(orderXml(store, order));
    }

    private static boolean present(String value) {
        return value != null && value.length() > 0 && !"-1".equals(value) && !"-2".equals(value);
    }

    private static String changeCount(Element order, Call call) {
        String delta = call.param("contentCntDelta");
        if (delta == null || !delta.matches("[+-]?[0-9]+")) {
            return "9002";
        }
        for (Element item : Shop.children(order, "orderitem")) {
            if (item.getAttribute("contentId").equals(call.param("contentId"))) {
                int count = Integer.parseInt(item.getAttribute("count")) + Integer.parseInt(delta.replace("+", ""));
                if (count <= 0) {
                    order.removeChild(item);
                } else {
                    item.setAttribute("count", String.valueOf(count));
                }
                return null;
            }
        }
        return "3003";
    }

    private static void setReceiver(Element order, Element address) {
        for (String field : addUserAddress.FIELDS) {
            order.setAttribute(field, address == null ? "" : address.getAttribute(field));
        }
    }

    static String orderXml(Store store, Element order) {
        Element cp = Shop.cp(store, order.getAttribute("cpId"));
        int goods = Shop.goodsTotal(order);
        return Shop.wrap("Order", new Shop.Xml().add("orderId", order.getAttribute("id")).add("orderMode", "1")
                .add("receiverType", "工作日、双休日与假日均可送货").add("cpName", cp.getAttribute("name"))
                .add("totalFee", String.valueOf(goods)).add("deliverFee", String.valueOf(Shop.deliveryFee(cp, goods)))
                .add("needReceipt", order.getAttribute("needReceipt")).add("receiptName", order.getAttribute("receiptName"))
                .addXml(Shop.receiverXml(store, order)).addXml(Shop.orderItemsXml(store, order)).toString());
    }
}
