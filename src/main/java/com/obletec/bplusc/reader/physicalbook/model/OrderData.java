/*
 * Reads the first order of an order-detail reply into flat string fields, a Receiver filled from
 * the order's Receiver children, and a list of OrderBook items built from its cart entries. parse
 * creates and fills everything in one pass, and the getters only return what it stored. Status,
 * fees and prices stay as the reply's strings; only each item's count is converted to a number.
 */
package com.obletec.bplusc.reader.physicalbook.model;

import com.obletec.bplusc.presenter.entity.OrderBook;
import com.obletec.bplusc.presenter.parser.ResponseValues;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.util.UrlChecker;

import java.util.ArrayList;

/**
 * One order as its detail page shows it (Response.GetPaperOrderDetailRsp.Order): status ("1" in
 * trade, "2" not completed, "3" completed), the bound number, the cp, how it is paid, the receipt,
 * fees in fen, the receiver and the books.
 */
public class OrderData
{
    private String orderId;

    private String status;

    private String bindId;

    private String cpName;

    private String cpPhone;

    private String payMode;

    private String invoice;

    private String totalFee;

    private String deliverFee;

    private String deliverFeeRemark;

    /**
     * Created together with the object, so getReceiver never returns null, even when the reply
     * carries no Receiver fields.
     */
    private Receiver receiver = new Receiver();

    private final ArrayList<OrderBook> orderItems = new ArrayList<OrderBook>();

    /** The order of a reply; null when it holds none. */
    public static OrderData parse(ResponseTree tree)
    {
        // Only the first Order node is read; any further ones are ignored.
        ArrayList<ResponseNode> orders = ResponseValues.nodes(tree, "Order");
        if (orders.isEmpty())
        {
            return null;
        }
        ResponseNode order = orders.get(0);
        OrderData data = new OrderData();
        data.orderId = ResponseValues.value(order, "orderId");
        data.status = ResponseValues.value(order, "status");
        data.bindId = ResponseValues.value(order, "bindId");
        data.cpName = ResponseValues.value(order, "cpName");
        data.cpPhone = ResponseValues.value(order, "cpPhone");
        data.payMode = ResponseValues.value(order, "payMode");
        data.invoice = ResponseValues.value(order, "invoice");
        data.totalFee = ResponseValues.value(order, "totalFee");
        data.deliverFee = ResponseValues.value(order, "deliverFee");
        data.deliverFeeRemark = ResponseValues.value(order, "deliverFeeRemark");
        data.receiver.name = ResponseValues.value(order, "Receiver.name");
        data.receiver.province = ResponseValues.value(order, "Receiver.province");
        data.receiver.city = ResponseValues.value(order, "Receiver.city");
        data.receiver.district = ResponseValues.value(order, "Receiver.district");
        data.receiver.street = ResponseValues.value(order, "Receiver.street");
        data.receiver.phone = ResponseValues.value(order, "Receiver.phone");
        data.receiver.postalCode = ResponseValues.value(order, "Receiver.postalCode");
        // Each cart entry becomes one OrderBook, in reply order. Its count goes through
        // UrlChecker.parseInt with 0 as the fallback passed, while its price is kept as a string.
        for (ResponseNode node : order.getChildren("CartContentList.CartContent"))
        {
            OrderBook book = new OrderBook();
            book.contentId = ResponseValues.value(node, "contentId");
            book.name = ResponseValues.value(node, "contentName");
            book.count = UrlChecker.parseInt(ResponseValues.value(node, "count"), 0);
            book.price = ResponseValues.value(node, "price");
            data.orderItems.add(book);
        }
        return data;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public String getStatus()
    {
        return status;
    }

    public String getBindId()
    {
        return bindId;
    }

    public String getCpName()
    {
        return cpName;
    }

    public String getCpPhone()
    {
        return cpPhone;
    }

    public String getPayMode()
    {
        return payMode;
    }

    public String getInvoice()
    {
        return invoice;
    }

    public String getTotalFee()
    {
        return totalFee;
    }

    public String getDeliverFee()
    {
        return deliverFee;
    }

    public String getDeliverFeeRemark()
    {
        return deliverFeeRemark;
    }

    public Receiver getReceiver()
    {
        return receiver;
    }

    /**
     * Returns the object's own list of OrderBook items, raw-typed, so callers see and change the
     * same list.
     */
    public ArrayList getOrderItems()
    {
        return orderItems;
    }

    /** Who receives the order, and where. */
    public static class Receiver
    {
        /**
         * Package-private, so parse fills them directly, while other packages can only read them
         * through the getters.
         */
        String name;

        String province;

        String city;

        String district;

        String street;

        String phone;

        String postalCode;

        public String getName()
        {
            return name;
        }

        public String getProvince()
        {
            return province;
        }

        public String getCity()
        {
            return city;
        }

        public String getDistrict()
        {
            return district;
        }

        public String getStreet()
        {
            return street;
        }

        public String getPhone()
        {
            return phone;
        }

        public String getPostalCode()
        {
            return postalCode;
        }
    }
}
