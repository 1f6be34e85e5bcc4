/*
 * Content server stand-in op (see contentserver.ContentServer): the details of one order.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;
import contentserver.shop.Shop;

import org.w3c.dom.Element;

/**
 * Account from x-obletec-msisdn; orderId: 0 with Order (orderId, status, bindId, cpName, cpPhone,
 * payMode, invoice, totalFee (goods), deliverFee, deliverFeeRemark, Receiver (name, province, city,
 * district, street, phone, postalCode), CartContentList); 2006 unknown account; 3007 no such order.
 */
public class getPaperOrderDetail extends Op {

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
        Element cp = Shop.cp(store, order.getAttribute("cpId"));
        int goods = Shop.goodsTotal(order);
        String receiver = Shop.wrap("Receiver", new Shop.Xml().add("name", order.getAttribute("name"))
                .add("province", Shop.regionName(store, "province", order.getAttribute("provinceId")))
                .add("city", Shop.regionName(store, "city", order.getAttribute("cityId")))
                .add("district", Shop.regionName(store, "area", order.getAttribute("areaId")))
                .add("street", order.getAttribute("address")).add("phone", order.getAttribute("phone"))
                .add("postalCode", order.getAttribute("zipCode")).toString());
        return Reply.ok().addXml(Shop.wrap("Order", new Shop.Xml().add("orderId", order.getAttribute("id"))
                .add("status", order.getAttribute("status")).add("bindId", account)
                .add("cpName", cp.getAttribute("name")).add("cpPhone", cp.getAttribute("phone"))
                .add("payMode", Shop.payMode(store, order))
                .add("invoice", "1".equals(order.getAttribute("needReceipt")) ? order.getAttribute("receiptName") : "")
                .add("totalFee", String.valueOf(goods)).add("deliverFee", String.valueOf(Shop.deliveryFee(cp, goods)))
                .add("deliverFeeRemark", Shop.deliveryTip(cp)).addXml(receiver)
                .addXml(Shop.orderItemsXml(store, order)).toString()));
    }
}
