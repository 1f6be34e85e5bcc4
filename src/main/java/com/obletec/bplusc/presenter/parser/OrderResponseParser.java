/*
 * Three independent reads of the same reply, each finding its Order element again: the CartContent
 * books through OrderItems, the order's own fields as an OrderDetail, and its receiver as a
 * ReceiverInfo. Missing children become null fields.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.OrderDetail;
import com.obletec.bplusc.presenter.model.ReceiverInfo;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;

import java.util.ArrayList;

/**
 * Reads an order being created (Response.CreatePaperOrderRsp.Order): its books, the order itself
 * and its receiver. Each read gives null when the reply holds no order.
 */
public class OrderResponseParser
{
    public static ArrayList parseCartItems(ResponseTree tree)
    {
        ResponseNode order = OrderItems.first(ResponseValues.nodes(tree, "Order"));
        // Unlike OrderInfoParser.parseCartContents, a reply with no Order gives null here rather
        // than an empty list.
        return order == null ? null : OrderItems.read(order);
    }

    public static OrderDetail parseOrderDetail(ResponseTree tree)
    {
        ResponseNode order = OrderItems.first(ResponseValues.nodes(tree, "Order"));
        if (order == null)
        {
            return null;
        }
        // The arguments follow OrderDetail's constructor order, and needReceipt and the fees are
        // passed as text.
        return new OrderDetail(ResponseValues.value(order, "orderId"), ResponseValues.value(order, "orderMode"),
                ResponseValues.value(order, "receiverType"), ResponseValues.value(order, "cpName"),
                ResponseValues.value(order, "totalFee"), ResponseValues.value(order, "deliverFee"),
                ResponseValues.value(order, "needReceipt"), ResponseValues.value(order, "receiptName"));
    }

    public static ReceiverInfo parseReceiverInfo(ResponseTree tree)
    {
        // The dotted path gathers ReceiverInfo elements under every Order, so when the first Order
        // has none, the receiver found can belong to a later Order.
        ResponseNode receiver = OrderItems.first(ResponseValues.nodes(tree, "Order.ReceiverInfo"));
        if (receiver == null)
        {
            return null;
        }
        return new ReceiverInfo(ResponseValues.value(receiver, "name"), ResponseValues.value(receiver, "phone"),
                ResponseValues.value(receiver, "provinceName"), ResponseValues.value(receiver, "cityName"),
                ResponseValues.value(receiver, "areaName"), ResponseValues.value(receiver, "address"),
                ResponseValues.value(receiver, "zipCode"));
    }
}
